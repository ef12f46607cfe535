/*
 * STAND-IN for the mCoin billing server (the in-app billing gateway that ServerApi.EndPoint
 * names). It is not that service: a plain HTTP server on 127.0.0.1, port chosen at start, that
 * answers the five servlets the SDK calls in the formats its response wrappers parse. It answers
 * UNPAID: a transaction's status is never 4 unless a test's own call to markPaid sets it.
 */
package com.prilaro.mcoin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class McoinBillingServer {

    private static final String BASE_PATH = "/mcoin";

    private static McoinBillingServer sShared;

    /** "country.price.operator" to large account; price 0 is the operator's any-price entry. */
    private final Map<String, String> mPricePoints = new LinkedHashMap<>();
    /** Operator ids that bill by MO (the phone sends an SMS); all others bill by MT. */
    private final Set<String> mMoOperators = new HashSet<>();
    private final Map<String, Transaction> mTransactions = new ConcurrentHashMap<>();
    private final Map<String, String> mPasswordsSent = new ConcurrentHashMap<>();
    private final AtomicInteger mNextTransactionId = new AtomicInteger(1000);
    private final SecureRandom mRandom = new SecureRandom();

    private HttpServer mServer;
    private int mPort;

    private static class Transaction {
        boolean mo;
        String password;
        boolean passwordChecked;
        String keyword;
        String largeAccount;
        volatile boolean paid;
    }

    /** The one server of this JVM, started on first use. */
    public static synchronized McoinBillingServer shared() throws IOException {
        if (sShared == null) {
            sShared = new McoinBillingServer();
            sShared.start();
        }
        return sShared;
    }

    public McoinBillingServer() {
        // Malaysia (country 1): Maxis 11 any price by MT, Celcom 12 by MO, Digi 13 by MT
        mPricePoints.put("1.0.11", "32311");
        mPricePoints.put("1.100.12", "32312");
        mPricePoints.put("1.100.13", "32313");
        mPricePoints.put("1.500.13", "32314");
        mMoOperators.add("12");
    }

    /** Starts listening, on a free port the first time and on the same port after stop. */
    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mPort = mServer.getAddress().getPort();
        mServer.createContext(BASE_PATH, this::handle);
        mServer.start();
    }

    /** Stops listening: the server is down until start is called again. */
    public synchronized void stop() {
        mServer.stop(0);
    }

    /** The value for the system property mcoin.server. */
    public String getUrl() {
        return "http://127.0.0.1:" + mPort + BASE_PATH;
    }

    /** The password the operator sent by SMS to this phone number for its last MT transaction. */
    public String passwordSentTo(String phoneNumber) {
        return mPasswordsSent.get(phoneNumber);
    }

    /** For a test's own call only: the user has paid this transaction. */
    public void markPaid(String transactionId) {
        mTransactions.get(transactionId).paid = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        String answer = answer(exchange.getRequestURI().getPath().substring(BASE_PATH.length()), query);
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String servlet, Map<String, String> query) {
        switch (servlet) {
            case "/inAppGetPricePointsServlet":
                return pricePoints(query.get("CountryId"));
            case "/inAppTransactionMechanicServlet":
                return transactionMechanic(query.get("CountryId"), query.get("PurchaseValue"), query.get("OpId"));
            case "/inAppOpenTransactionServlet":
                return openTransaction(query);
            case "/inAppCheckPasswordServlet":
                return checkPassword(mTransactions.get(String.valueOf(query.get("TxId"))), query.get("ClientPass"));
            case "/inAppGetStatusServlet":
                return status(mTransactions.get(String.valueOf(query.get("TxId"))));
            default:
                return null;
        }
    }

    private String pricePoints(String countryId) {
        StringBuilder lines = new StringBuilder("VersionId=1");
        for (Map.Entry<String, String> pricePoint : mPricePoints.entrySet()) {
            if (pricePoint.getKey().startsWith(countryId + ".")) {
                lines.append('\n').append(pricePoint.getKey()).append('=').append(pricePoint.getValue());
            }
        }
        return lines.indexOf("\n") < 0 ? "-7" : lines.toString();
    }

    /** The large account of the operator's price point for this price, else of its any-price one. */
    private String largeAccount(String countryId, String price, String operatorId) {
        String largeAccount = mPricePoints.get(countryId + "." + price + "." + operatorId);
        return largeAccount != null ? largeAccount : mPricePoints.get(countryId + ".0." + operatorId);
    }

    private String transactionMechanic(String countryId, String price, String operatorId) {
        if (largeAccount(countryId, price, operatorId) == null) {
            return "-4";
        }
        return (mMoOperators.contains(operatorId) ? "0," : "1,") + operatorId;
    }

    private String openTransaction(Map<String, String> query) {
        Transaction transaction = new Transaction();
        String transactionId = String.valueOf(mNextTransactionId.getAndIncrement());
        if ("1".equals(query.get("Direction"))) {
            String destination = query.get("Destination");
            if (destination == null || destination.isEmpty() || largeAccount(query.get("CountryId"),
                    query.get("PurchaseValue"), query.get("OpId")) == null) {
                return "-1";
            }
            transaction.password = String.format("%06d", mRandom.nextInt(1000000));
            mPasswordsSent.put(destination, transaction.password);
        } else if ("0".equals(query.get("Direction"))) {
            // the request names no operator: the large account is that of an MO operator
            for (String operatorId : mMoOperators) {
                if (transaction.largeAccount == null) {
                    transaction.largeAccount = largeAccount(query.get("CountryId"), query.get("PurchaseValue"), operatorId);
                }
            }
            if (transaction.largeAccount == null) {
                return "-4";
            }
            transaction.mo = true;
            transaction.keyword = "MC" + transactionId;
        } else {
            return "-8";
        }
        mTransactions.put(transactionId, transaction);
        return transactionId;
    }

    private String checkPassword(Transaction transaction, String clientPassword) {
        if (transaction == null || transaction.mo) {
            return "-10";
        }
        if (!transaction.password.equals(clientPassword)) {
            return "-9";
        }
        transaction.passwordChecked = true;
        return "1";
    }

    /** 4 when paid; else the phase: MO 200 (waiting for the SMS), MT 201 (password sent) or 202. */
    private String status(Transaction transaction) {
        if (transaction == null) {
            return "-10";
        }
        if (transaction.paid) {
            return "4";
        }
        if (transaction.mo) {
            return "200," + transaction.keyword + "," + transaction.largeAccount;
        }
        return transaction.passwordChecked ? "202" : "201";
    }
}
