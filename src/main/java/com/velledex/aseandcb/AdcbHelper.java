/*
 * Holds the client-side rules for direct carrier billing across six Southeast and South Asian
 * countries, plus small dialogs built in code. Price strings are checked against fixed per-telco
 * lists or numeric ranges, and a status string returned for a telco is judged as paid or not by
 * that telco's rule. The SIM's ISO country code decides which country applies. Dialogs are built
 * as view trees with fixed numeric ids, then looked up by those ids. A background task loads a
 * logo bitmap into the field `img`, which `popup` sets just before starting the task.
 */
package com.velledex.aseandcb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velledex.aseandcb.Utils.AdcbConstants;

import java.io.InputStream;
import java.net.URL;

/**
 * Implements AdcbConstants so the per-telco price arrays read in the loop checks below are used
 * without qualification.
 */
public class AdcbHelper implements AdcbConstants {

    /**
     * Supplies every system service, resource lookup and view this class creates, so it must stay
     * valid for as long as any dialog built here is showing.
     */
    private Context CONTEXT;
    /**
     * Shared between `popup` and LoadImage: `popup` points it at the newest dialog's logo, and the
     * task sets the bitmap on whatever it points to when the download finishes.
     */
    protected ImageView img;
    /**
     * Written by the background thread in LoadImage.doInBackground and otherwise only returned
     * from there.
     */
    protected Bitmap bitmap;
    /**
     * Public and read on every `logger` call, so switching it at runtime turns debug output on or
     * off at once.
     */
    public boolean doLog;

    public AdcbHelper(Context ctx, boolean logOption){
        this.CONTEXT = ctx;
        this.doLog = logOption;
    }

    /**
     * Same as the two-argument constructor with logging off.
     */
    public AdcbHelper(Context ctx){
        this.CONTEXT = ctx;
        this.doLog = false;
    }

    /**** AREA CHECK ****/


    protected void popupTest(String title, String msg){
        // Shows the message dialog from `popup`, with its hidden telco row, rather than the plain
        // one from `popupT`.
        popup(title,msg);
    }

    protected boolean isTelkomselPricePoint(String Price){
        // Matches whole strings only, so "2000" passes but "2,000", "2000.00" or " 2000" do not; a
        // null Price throws NullPointerException here and in the other list checks.
        return Price.equalsIgnoreCase("2000")
                || Price.equalsIgnoreCase("3000")
                || Price.equalsIgnoreCase("5000")
                || Price.equalsIgnoreCase("10000")
                || Price.equalsIgnoreCase("15000");
    }

    protected boolean isXlPricePoint(String Price){
        return Price.equalsIgnoreCase("2000")
                || Price.equalsIgnoreCase("3000")
                || Price.equalsIgnoreCase("5000")
                || Price.equalsIgnoreCase("10000")
                || Price.equalsIgnoreCase("15000")
                || Price.equalsIgnoreCase("30000")
                || Price.equalsIgnoreCase("50000")
                || Price.equalsIgnoreCase("100000");
    }

    protected boolean isSmartfrenPricePoint(String Price){
        return Price.equalsIgnoreCase("5000") || Price.equalsIgnoreCase("10000")
                || Price.equalsIgnoreCase("20000") || Price.equalsIgnoreCase("50000")
                || Price.equalsIgnoreCase("60000") || Price.equalsIgnoreCase("100000");
    }

    protected boolean isSevelinPricePoint(String Price){
        return Price.equalsIgnoreCase("10000") || Price.equalsIgnoreCase("20000")
                || Price.equalsIgnoreCase("50000") || Price.equalsIgnoreCase("100000");
    }

    protected boolean isXlVoucherPricePoint(String Price){
        return  Price.equalsIgnoreCase("10000") ||
                Price.equalsIgnoreCase("25000") ||
                Price.equalsIgnoreCase("50000");
    }

    protected boolean isAtmBcaPricePoint(String Price){
        int p;
        try {
            // Integer.parseInt throws NumberFormatException on null, empty, decimal or
            // out-of-int-range text, so all of those give false instead of an exception.
            p = Integer.parseInt(Price);
        } catch (NumberFormatException e) {
            return false;
        }
        // Bounds are inclusive: "50000" and "20000000" pass, "49999" fails, and any whole number
        // in between passes, for example "123456".
        return p >= 50000 && p <= 20000000;
    }

    protected boolean isAtmBersamaPricePoint(String Price){
        int p;
        try {
            p = Integer.parseInt(Price);
        } catch (NumberFormatException e) {
            return false;
        }
        // Same inclusive range and parsing rules as the range check above, so the two always agree
        // for the same input.
        return p >= 50000 && p <= 20000000;
    }

    protected boolean isDigiPricePoint(String Price){
        boolean check = false;
        // Linear, case-insensitive scan of the constant array that stops at the first match; an
        // empty array gives false. The three loops below work the same way on their own arrays.
        for (int i = 0; i < DigiPricePoints.length; i++){
            if (Price.equalsIgnoreCase(DigiPricePoints[i])){
                check = true;
                break;
            }
        }
        return check;
    }

    protected boolean isMaxisPricePoint(String Price){
        boolean check = false;
        for (int i = 0; i < MaxisPricePoints.length; i++){
            if (Price.equalsIgnoreCase(MaxisPricePoints[i])){
                check = true;
                break;
            }
        }
        return check;
    }

    protected boolean isTuneTalkPricePoint(String Price) {
        boolean check = false;
        for (int i = 0; i < TuneTalkPricePoints.length; i++) {
            if (Price.equalsIgnoreCase(TuneTalkPricePoints[i])) {
                check = true;
                break;
            }
        }
        return check;
    }

    protected boolean isUmobilePricePoint(String Price) {
        boolean check = false;
        for (int i = 0; i < UmobilePricePoints.length; i++) {
            if (Price.equalsIgnoreCase(UmobilePricePoints[i])) {
                check = true;
                break;
            }
        }
        return check;
    }

    public boolean isMalayPricePoint(String Price){
        // Tries the four telco lists left to right and stops at the first one that accepts. It
        // only says that some Malaysian telco accepts the price, not which one.
        return isMaxisPricePoint(Price) || isTuneTalkPricePoint(Price) ||
                isDigiPricePoint(Price) || isUmobilePricePoint(Price);
    }

    public boolean isIndoPricePoint(String Price){
        // Because the two range checks are included, any integer string from 50000 to 20000000
        // counts as an Indonesian price even when no fixed list holds it. For example "75000" is
        // true.
        return isTelkomselPricePoint(Price) || isXlPricePoint(Price) ||
                isAtmBcaPricePoint(Price) || isAtmBersamaPricePoint(Price) ||
                isSmartfrenPricePoint(Price) || isSevelinPricePoint(Price) ||
                isXlVoucherPricePoint(Price);
    }

    public boolean isSingaporePricePoint(String Price){
        // Uses case-sensitive equals; that makes no difference for digit strings, but "5.00" or
        // "05" still fail.
        return Price.equals("3") ||
                Price.equals("4") ||
                Price.equals("5") ||
                Price.equals("6") ||
                Price.equals("7") ||
                Price.equals("8") ||
                Price.equals("9") ||
                Price.equals("10") ||
                Price.equals("20") ||
                Price.equals("30") ||
                Price.equals("40") ||
                Price.equals("50") ||
                Price.equals("100");
    }

    public boolean isLankaPricePoint(String Price){
        // Plain whole-number strings from "50" to "2500"; anything with a decimal part or
        // separators fails.
        return Price.equalsIgnoreCase("50") ||
                Price.equalsIgnoreCase("60") ||
                Price.equalsIgnoreCase("70") ||
                Price.equalsIgnoreCase("80") ||
                Price.equalsIgnoreCase("90") ||
                Price.equalsIgnoreCase("100") ||
                Price.equalsIgnoreCase("150") ||
                Price.equalsIgnoreCase("200") ||
                Price.equalsIgnoreCase("300") ||
                Price.equalsIgnoreCase("400") ||
                Price.equalsIgnoreCase("500") ||
                Price.equalsIgnoreCase("600") ||
                Price.equalsIgnoreCase("700") ||
                Price.equalsIgnoreCase("800") ||
                Price.equalsIgnoreCase("900") ||
                Price.equalsIgnoreCase("1000") ||
                Price.equalsIgnoreCase("1500") ||
                Price.equalsIgnoreCase("2000") ||
                Price.equalsIgnoreCase("2500");
    }

    public boolean isPhilippinesPricePoint(String Price){
        // The list starts at "10" and ends at "2000". Like the other list checks, it compares
        // exact strings and does not parse them.
        return Price.equalsIgnoreCase("10") ||
                Price.equalsIgnoreCase("20") ||
                Price.equalsIgnoreCase("30") ||
                Price.equalsIgnoreCase("50") ||
                Price.equalsIgnoreCase("60") ||
                Price.equalsIgnoreCase("70") ||
                Price.equalsIgnoreCase("70") ||
                Price.equalsIgnoreCase("80") ||
                Price.equalsIgnoreCase("90") ||
                Price.equalsIgnoreCase("100") ||
                Price.equalsIgnoreCase("150") ||
                Price.equalsIgnoreCase("200") ||
                Price.equalsIgnoreCase("250") ||
                Price.equalsIgnoreCase("300") ||
                Price.equalsIgnoreCase("400") ||
                Price.equalsIgnoreCase("500") ||
                Price.equalsIgnoreCase("600") ||
                Price.equalsIgnoreCase("700") ||
                Price.equalsIgnoreCase("800") ||
                Price.equalsIgnoreCase("900") ||
                Price.equalsIgnoreCase("1000") ||
                Price.equalsIgnoreCase("1500") ||
                Price.equalsIgnoreCase("2000");
    }

    protected boolean isAISPricePoint(String Price){
        boolean check = false;
        // Same first-match scan as the Malaysian loops, over the AIS price array.
        for (int i = 0; i < AISPricePoints.length; i++){
            if (Price.equalsIgnoreCase(AISPricePoints[i])){
                check = true;
                break;
            }
        }
        return check;
    }

    public boolean isThailandPricePoint(String Price){
        // Thailand has only one telco list here, so this is that list's check.
        return isAISPricePoint(Price);
    }

    // adds 7% on top of the given price
    protected String convertThailandPricePoint(String Price){
        // For "100" this gives 100.0 + 7.0, and toString returns "107.0". For "99" it returns
        // roughly "105.93", subject to double rounding. Non-numeric text throws
        // NumberFormatException and null throws NullPointerException.
        Double priceIni = Double.parseDouble(Price);
        Double priceFinal = priceIni+(priceIni*0.07);
        return priceFinal.toString();
    }

    protected boolean checkMalaysianPayment(String status, String telco){
        boolean check;
        // Each telco has its own success token: some compare "OK" ignoring case, one compares "OK"
        // exactly, and one expects "0". An unknown telco string falls through to false.
        if (telco.equals("TuneTalk")){
            check = status.equalsIgnoreCase("OK");
        } else if (telco.equals("Maxis")){
            check = status.equals("0");
        } else if (telco.equals("Digi")){
            check = status.equals("OK");
        } else if (telco.equalsIgnoreCase("UMobile")){
            check = status.equals("OK");
        } else{
            check = false;
        }

        return check;
    }

    protected boolean checkIndonesianPayment(String status, String telco){
        boolean check;
        // Telco names are compared case-sensitively except the one branch using equalsIgnoreCase.
        // The first branch needs "1", while all the others need exactly "OK".
        if (telco.equals("Telkomsel")){
            check = status.equals("1");
        } else if (telco.equals("ATMBCA") || telco.equals("ATMBersama") || telco.equals("XLVoucher") || telco.equals("Sevelin") || telco.equals("Smartfren")){
            check = status.equals("OK");
        } else if (telco.equalsIgnoreCase("XL Axiata")){
            check = status.equals("OK");
        } else{
            check = false;
        }
        return check;
    }

    protected boolean checkSingaporePayment(String status, String telco){
        boolean check;
        // Success for this single telco is the exact string "0"; any other telco name is false.
        if (telco.equals("M1")){
            check = status.equals("0");
        } else{
            check = false;
        }
        return check;
    }

    protected boolean checkSriLankaPayment(String status, String telco){
        boolean check;
        // The status is compared with "OK" ignoring case, so "ok" also counts as paid.
        if (telco.equals("Dialog")){
            check = status.equalsIgnoreCase("OK");
        } else{
            check = false;
        }
        return check;
    }

    protected boolean checkPhilippinesPayment(String status, String telco){
        boolean check;
        // The status must be exactly "0"; "00" or " 0" count as not paid.
        if (telco.equals("CodapayPhilippines")){
            check = status.equals("0");
        } else{
            check = false;
        }
        return check;
    }

    protected boolean checkThailandPayment(String status, String telco){
        boolean check;
        if (telco.equals("AIS")){
            // A substring test, so "Payment Completed" or "Completed: 42" count as paid, but
            // "completed" does not because contains is case-sensitive.
            check = status.contains("Completed");
        } else{
            check = false;
        }
        return check;
    }

    public boolean checkPayment(String status, String telco){
        // Tries each country's rules in turn and stops at the first match. A status counts as paid
        // only when its telco string is known to one country and the status meets that telco's
        // token. A null telco throws NullPointerException at the first comparison.
        boolean result = checkIndonesianPayment(status, telco) || checkMalaysianPayment(status, telco) ||
                checkSingaporePayment(status, telco) || checkSriLankaPayment(status, telco) ||
                checkPhilippinesPayment(status, telco) || checkThailandPayment(status, telco);
        return result;
    }

    public boolean isCountryAvailable(){
        String Country = getCountry();
        if (Country!=null){
            // Since getCountry only ever returns one of these six names or null, this is true
            // exactly when the SIM's country code is MY, ID, PH, SG, LK or TH.
            if (Country.equalsIgnoreCase("Malaysia") || Country.equalsIgnoreCase("Indonesia") || Country.equalsIgnoreCase("Philippines")
                    || Country.equalsIgnoreCase("Singapore") || Country.equalsIgnoreCase("Sri Lanka")
                    || Country.equalsIgnoreCase("Thailand")){
                return true;
            } else{
                return false;
            }
        } else{
            return false;
        }
    }

    public String getCountry(){
        String Country;

        // Maps the upper-cased two-letter SIM code to a country name. A null ID or any code
        // outside the six gives null, which callers read as "not supported".
        if (getCountryID()==null){
            Country = null;
        } else if (getCountryID().equalsIgnoreCase("MY")) {
            Country = "Malaysia";
        } else if (getCountryID().equalsIgnoreCase("ID")) {
            Country = "Indonesia";
        } else if (getCountryID().equalsIgnoreCase("PH")) {
            Country = "Philippines";
        } else if (getCountryID().equalsIgnoreCase("SG")) {
            Country = "Singapore";
        } else if (getCountryID().equalsIgnoreCase("LK")) {
            Country = "Sri Lanka";
        } else if (getCountryID().equalsIgnoreCase("TH")){
            Country = "Thailand";
        } else{
            Country = null;
        }

        return Country;
    }

    protected String getCountryID() {
        String CountryID;
        try{
            TelephonyManager manager = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCountryIso gives the SIM's ISO code, usually lower case, so it is upper-cased
            // here. The mapping above ignores case anyway.
            CountryID = manager.getSimCountryIso().toUpperCase();
        }
        catch(Exception e){
            CountryID = null;
            // Any failure reading the SIM country shows an error dialog and returns null. A caller
            // that invokes this several times may therefore show the dialog more than once.
            popup("Error","No Sim :"+e.toString());
        }

        return CountryID;
    }

    /**** POPUP HELPER *****/

    /** dialog popup below **/
    protected void popup(String title, String message){
        // create dialog
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        // remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setting dialog design, built in code instead of an R.java layout
        dialog.setContentView(DialogLayout());
        // get title textview from built layout
        TextView title_tv=(TextView) dialog.findViewById(1);
        // Ids 1, 4, 5, 10, 21, 210 and 140 must match the setId calls in DialogLayout. If one
        // changes there, findViewById returns null and the next call throws NullPointerException.
        title_tv.setText(title);
        // get message textview from built layout
        TextView message_tv=(TextView) dialog.findViewById(4);
        message_tv.setText(message);

        TextView spinText = (TextView) dialog.findViewById(5);
        // Hiding the telco label and spinner turns the selection layout into a message-only
        // dialog.
        spinText.setVisibility(View.GONE);
        Spinner spin = (Spinner) dialog.findViewById(10);
        spin.setVisibility(View.GONE);

        // get continue button
        LinearLayout continue_btn=(LinearLayout) dialog.findViewById(21);
        // Gives 10 dp of horizontal padding in device pixels; at density 2.0 that is 20 px on each
        // side.
        continue_btn.setPadding(convertDpToPixels(10),0,convertDpToPixels(10),0);

        // set listener for continue button
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only way to close the dialog from its own content is the continue container,
                // which is a LinearLayout with a click listener, not a Button.
                dialog.dismiss();
            }
        });
        // The logo download starts only with an active, connected network. Otherwise the logo
        // ImageView stays empty but keeps its reserved size.
        if (isNetworkAvailable())
        {
            ImageView logo=(ImageView) dialog.findViewById(210);
            logo.setScaleType(ImageView.ScaleType.FIT_START);
            // Must be set before execute so onPostExecute targets this dialog's logo. If a second
            // popup opens before the first download ends, the bitmap goes to the newer dialog.
            img = logo;
            new LoadImage().execute("http://assets.example/uploads/logo.png");
        }
        LinearLayout layout=(LinearLayout)dialog.findViewById(140);
        // show dialog
        dialog.show();
    }

    /**
     * Builds a vertical root (id 140) with four rows in order: a header with title (1) and price
     * (3), the message (4), a telco row with label (5) and spinner (10), and a bottom row with
     * logo (210) and continue container (21).
     */
    protected LinearLayout DialogLayout(){
        //title
        TextView appTitle = new TextView(CONTEXT);
        appTitle.setId(1);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        appTitle.setLayoutParams(lparams);
        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        appTitle.setText("Apps Name");
        appTitle.setTextColor(Color.BLACK);

        LinearLayout layout1 = new LinearLayout(CONTEXT);
        layout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        // setMargins takes raw pixels, so these margins look smaller on denser screens, unlike the
        // logo size below, which is scaled by density.
        lparams1.setMargins(30,20,0,0);
        layout1.setLayoutParams(lparams1);
        layout1.addView(appTitle);
        //price
        TextView itemPrice = new TextView(CONTEXT);
        itemPrice.setId(3);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lparams2.setMargins(5,20,30,0);
        itemPrice.setLayoutParams(lparams2);
        itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        itemPrice.setText(" ");
        // Starts as a single space, so the price column keeps its line height even when no price
        // is set.
        itemPrice.setTextColor(Color.parseColor("#47ae33"));
        //maincontainer 1
        LinearLayout layout2 = new LinearLayout(CONTEXT);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams3.setMargins(0,0,0,10);
        layout2.setLayoutParams(lparams3);
        layout2.addView(layout1);
        layout2.addView(itemPrice);
        //text 1
        TextView txtinfo = new TextView(CONTEXT);
        txtinfo.setId(4);
        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam.setMargins(30,10,30,0);
        txtinfo.setLayoutParams(txtParam);
        txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtinfo.setText("Please Select Telco to Continue");
        txtinfo.setTextColor(Color.GRAY);
        //textViewTelco
        TextView txtTelco = new TextView(CONTEXT);
        txtTelco.setId(5);
        LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        txtTelco.setLayoutParams(lparams4);
        txtTelco.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTelco.setText("Telco - ");
        txtTelco.setGravity(Gravity.CENTER);
        txtTelco.setTextColor(Color.BLACK);

        Spinner spin = new Spinner(CONTEXT);
        spin.setId(10);
        // A zero width with weight 1 makes the spinner take all the row width left after the
        // label.
        LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        spin.setLayoutParams(lparams5);
        spin.setPrompt("Choose Telco");


        LinearLayout layout3 = new LinearLayout(CONTEXT);
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 100 px bottom margin separates the telco row from the bottom row.
        lparams6.setMargins(30, 0, 30, 100);

        layout3.setLayoutParams(lparams6);
        layout3.addView(txtTelco);
        layout3.addView(spin);


        /* bottom text and button start */

        ImageView aseanLogo = new ImageView(CONTEXT);
        aseanLogo.setId(210);
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0 the logo is
        // (int)76.5 = 76 px wide and (int)60.5 = 60 px tall.
        int widthpix = (int) ((38 * scale) + 0.5f);
        int heightpix = (int) ((30 * scale) + 0.5f);
        LinearLayout.LayoutParams aseanLogoParam = new LinearLayout.LayoutParams(
                widthpix,
                heightpix,
                1.0f);
        // Only the right margin is density-scaled: 25 dp gives 50 px at density 2.0, while the
        // left margin stays 30 raw pixels.
        aseanLogoParam.setMargins(30, 0, (int) ((25 * scale) + 0.5f), 0);
        aseanLogo.setLayoutParams(aseanLogoParam);

        TextView btContinue = new TextView(CONTEXT);
        LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        btConParam.setMargins(5, 10, 5, 10);
        btContinue.setLayoutParams(btConParam);
        btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btContinue.setText("CONTINUE");
        btContinue.setTextColor(Color.WHITE);

        LinearLayout btn_continue=new LinearLayout(CONTEXT);
        btn_continue.setId(21);
        btn_continue.setOrientation(LinearLayout.VERTICAL);
        // Matches the price text colour, so the continue bar and the price share one accent.
        btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        btnParams.setMargins(5,0,30,0);
        btn_continue.setLayoutParams(btnParams);
        btn_continue.setGravity(Gravity.CENTER);
        btn_continue.addView(btContinue);

        LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0, 0, 0, 30);
        layoutBot.setLayoutParams(lparamz);

        layoutBot.addView(aseanLogo);
        layoutBot.addView(btn_continue);

        /* bottom text and button end */

        //maincontainer 2
        LinearLayout layout4 = new LinearLayout(CONTEXT);
        // This is the id `popup` looks up as the root layout. Ids only need to be unique inside
        // one tree, because each dialog gets its own tree.
        layout4.setId(140);
        layout4.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout4.setLayoutParams(lparams7);
        // Add order sets the top-to-bottom order: header, message, telco row, then buttons.
        layout4.addView(layout2);
        layout4.addView(txtinfo);
        layout4.addView(layout3);
        layout4.addView(layoutBot);

        return layout4;
    }

    /**
     * A simpler dialog with title, message and a real Button that dismisses it. There is no
     * spinner or logo and no network use.
     */
    protected void popupT(String title, String message){
        // create dialog
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        // remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setting dialog design, built in code instead of an R.java layout
        dialog.setContentView(popUpBuilder());
        // get title textview from built layout
        TextView title_tv=(TextView) dialog.findViewById(1);
        // Ids 1, 2 and 3 come from popUpBuilder. Id 3 is a Button here but the price TextView in
        // DialogLayout, which only works because each dialog looks up ids in its own content.
        title_tv.setText(title);
        // get message textview from built layout
        TextView message_tv=(TextView) dialog.findViewById(2);
        message_tv.setText(message);
        // get continue button
        Button continue_btn=(Button) dialog.findViewById(3);
        // set listener for continue button
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show dialog
        dialog.show();
    }

    /**
     * Every margin and padding here is converted from dp with the same round-half-up formula, so
     * spacing stays proportional across screen densities, and every child is centred horizontally.
     */
    protected LinearLayout popUpBuilder(){
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;

        TextView title_tv = new TextView(CONTEXT);
        title_tv.setId(1);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_HORIZONTAL;
        title_tv.setLayoutParams(lparams);
        title_tv.setGravity(Gravity.CENTER);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title_tv.setText("Title");
        title_tv.setTextColor(Color.BLACK);

        TextView message_tv = new TextView(CONTEXT);
        message_tv.setId(2);
        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // At density 1.5 these margins are 45, 30, 45 and 45 px: 30*1.5+0.5 = 45.5, which
        // truncates to 45.
        txtParam.setMargins(
                (int) ((30 * scale) + 0.5f),
                (int) ((20 * scale) + 0.5f),
                (int) ((30 * scale) + 0.5f),
                (int) ((30 * scale) + 0.5f));
        txtParam.gravity = Gravity.CENTER_HORIZONTAL;

        message_tv.setLayoutParams(txtParam);
        message_tv.setGravity(Gravity.CENTER);
        message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_tv.setText("This is the message that is going to be displayed");
        message_tv.setTextColor(Color.GRAY);


        Button continue_btn = new Button(CONTEXT);
        // Uses the same id value as the price view in DialogLayout. The two trees are never in one
        // dialog, so the lookups do not collide.
        continue_btn.setId(3);

        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParam.setMargins(0,
                (int) ((10 * scale) + 0.5f),
                0,
                (int) ((10 * scale) + 0.5f));
        btnParam.gravity = Gravity.CENTER_HORIZONTAL;
        continue_btn.setLayoutParams(btnParam);
        continue_btn.setPadding(
                (int) ((3 * scale) + 0.5f),
                0,
                (int) ((3 * scale) + 0.5f),
                0);
        continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
        continue_btn.setText("CONTINUE");
        continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        continue_btn.setTextColor(Color.WHITE);

        LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0,
                (int) ((30 * scale) + 0.5f),
                0,
                (int) ((30 * scale) + 0.5f));
        lparamz.gravity = Gravity.CENTER_HORIZONTAL;
        layoutBot.setLayoutParams(lparamz);

        layoutBot.addView(title_tv);
        layoutBot.addView(message_tv);
        layoutBot.addView(continue_btn);

        LinearLayout mainLayout = new LinearLayout(CONTEXT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(lparams7);

        mainLayout.addView(layoutBot);

        return mainLayout;
    }

    /**
     * Truncation after adding 0.5 rounds positive values to the nearest pixel: 10 dp at density
     * 1.5 gives (int)15.5 = 15.
     */
    private int convertDpToPixels(int dps){
        float scale = CONTEXT.getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**** PRE-REQUISITES HELPER *****/
    protected boolean checkPackage(String inputPackage){
        // Compares ignoring case against the running app's own package name; a null argument
        // throws NullPointerException.
        return inputPackage.equalsIgnoreCase(CONTEXT.getPackageName());
    }

    protected String getImsi(){
        TelephonyManager manager = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getCountryID, this has no try/catch, so a SecurityException raised when the
        // phone-state permission is missing reaches the caller. The value may also be null when no
        // subscriber ID is available.
        return manager.getSubscriberId();
    }

    /**** SERVER ****/
    // When the system property aseandcb.server is set (e.g. http://127.0.0.1:8080), server requests go there:
    // it takes the place of the URL's scheme and host
    public static String serverUrl(String url){
        // Any URL, including null, is returned unchanged when the property is absent.
        String server = System.getProperty("aseandcb.server");
        if (server == null || url == null){
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/]+", java.util.regex.Matcher.quoteReplacement(server));
    }

    /**** LOGGER ****/
    protected void logger(String logString){
        // Output goes to the platform log at debug level under one fixed tag, so all messages from
        // this class can be filtered together.
        if (doLog){
            Log.d("AseanDCB",logString);
        }
    }

    /**** Async class for Image load ****/

    private class LoadImage extends AsyncTask<String, String, Bitmap> {


        @Override
        protected Bitmap doInBackground(String... args) {
            bitmap = null;
            // getContent for an HTTP image URL yields a stream, which try-with-resources closes. A
            // failed connection, cast or read throws and lands in the catch below.
            try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                // decodeStream returns null when the bytes are not a decodable image, and
                // onPostExecute ignores that case.
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                // Failures are only printed, not shown to the user, and the method returns the
                // null set above.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // Runs on the UI thread, so touching the ImageView is allowed here. A null result
            // leaves the logo blank.
            if(image != null){
                img.setImageBitmap(image);
            }

        }
    }

}
