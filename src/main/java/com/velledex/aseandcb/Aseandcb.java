/*
 * Runs a carrier-billing checkout. A caller passes a country and price, or one price per country
 * so the SIM can choose. The price is checked against that country's table, the game title is
 * fetched from a server, and code-built dialogs let the user pick a service type and then an
 * operator before a per-operator pay object takes over. Control normally runs reqAppsName, then
 * CallWebPageTask0, then AppsName, then AseandcbProceed, which picks a dialog from COUNTRY and
 * DETECT; one Malaysian branch instead runs GetAppName, then idResult, then initTuneDCB. The
 * public fields AMOUNT, ITEM, MESSAGE, COUNTRY, APP_ID, APP_SECRET, TELCO and img are shared
 * state: entry methods write them before a network call, and dialogs and click handlers read them
 * later. Every view, dialog, toast and system service in the shown code comes from CONTEXT, never
 * from the Activity itself.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Aseandcb extends Activity {

	/**
	 * Price point as a digit string whose unit depends on the country: Malaysian dialogs treat it
	 * as hundredths ("150" shows as RM 1.5), Singapore values are whole dollars, and the other
	 * countries show it unchanged after a currency prefix.
	 */
	public String AMOUNT;
	/**
	 * Free text passed unchanged to several per-operator pay calls; nothing in this class reads or
	 * checks it.
	 */
	public String MESSAGE;
	/**
	 * Item name shown in every purchase dialog title as ITEM (APPS_NAME) and passed to most pay
	 * calls.
	 */
	public String ITEM;
	/**
	 * Title taken from the second ';' field of the title response. It stays null until AppsName
	 * first succeeds, and that null would then appear in dialog titles.
	 */
	public String APPS_NAME;
	/**
	 * A country name, or one of the pseudo-countries IndoVoucher and IndoATM. AseandcbProceed
	 * routes on it with contains, so the order of its checks decides which branch wins.
	 */
	public String COUNTRY;
	protected Bitmap bitmap;
	/**
	 * Target view for the next logo download. Each dialog assigns it just before starting
	 * LoadImage, and onPostExecute reads the field when the download ends, so the view assigned
	 * most recently receives the bitmap.
	 */
	protected ImageView img;
	/**
	 * Sent URL-encoded with APP_SECRET to the title endpoint. APP_ID alone also goes to several
	 * pay calls and to the credential lookup in GetAppName.
	 */
	public String APP_ID;
	public String APP_SECRET;
	/**
	 * Label of the operator or service picked in an operator spinner. Only onItemSelected
	 * listeners set it, and Continue handlers read it with contains or equalsIgnoreCase, so the
	 * strings in both places must match. It is shared across dialogs and keeps its last value.
	 */
	public String TELCO;
	/**
	 * Used for every dialog, toast, system-service lookup and density lookup. Several entry
	 * methods replace it with their ctx argument, so later dialogs use whichever context was set
	 * last.
	 */
	public Context CONTEXT;
	/**
	 * When true, AseandcbProceed first shows a service-type dialog (the *Detect methods) whose
	 * Continue opens the operator dialog. The Sri Lanka, IndoVoucher and IndoATM routes ignore it.
	 */
	protected boolean DETECT = false;
	/**
	 * Supplies logging and the operator price tables, and is passed to most pay objects;
	 * detectTest replaces it with a new instance.
	 */
	private AdcbHelper helper;

	TelephonyManager tManager;
	TelephonyManager tManagers;

	/**
	 * Stores the credentials and builds a helper. Nothing is validated until a pay method runs
	 * checkParams.
	 */
	public Aseandcb(Context ctx, String ForestID, String ForestKey) {
		CONTEXT = ctx;
		APP_ID = ForestID;
		APP_SECRET = ForestKey;
		helper = new AdcbHelper(CONTEXT);
	}

	/**
	 * Same as the three-argument constructor, but toLog is forwarded to the AdcbHelper
	 * constructor. detectTest later replaces this helper with one built without the flag.
	 */
	public Aseandcb(Context ctx, String ForestID, String ForestKey, boolean toLog) {
		CONTEXT = ctx;
		APP_ID = ForestID;
		APP_SECRET = ForestKey;
		helper = new AdcbHelper(CONTEXT, toLog);
	}

	protected void testNew(Context ctx) {
	}

	/**
	 * Shows the context's package name in a popup. It also replaces CONTEXT, so later dialogs use
	 * ctx.
	 */
	protected void popUpTest(Context ctx) {

		CONTEXT = ctx;
		String message = "Package Name is:\n" + CONTEXT.getPackageName();
		popup("Package Name", message);

	}

	/**
	 * Single-country entry point. checkParams throws AseandcbException before any UI appears if
	 * CONTEXT is null or the price or country is malformed. DETECT is set so AseandcbProceed later
	 * shows a service-type step for countries that have one. The purchase proceeds only when
	 * helper.getImsi returns a non-empty value; otherwise a SIM error popup appears and nothing is
	 * fetched.
	 */
	public void AseandcbPay(String Country, String Price, String Message, String Item) {

		checkParams(Price, Country);
		DETECT = true;
		if (isImsiAvailable()) {
			// Argument order matters: the seven-argument overload takes Message before Price,
			// while this method's own parameters put Price before Message.
			AseandcbPay(CONTEXT, Country, Message, Price, Item, APP_ID, APP_SECRET);
			// Logged after the overload returns, that is, after the title request has been queued.
			// The key is masked and only the ID is logged in clear.
			helper.logger("Country: " + Country + "\nPrice: " + Price + "\nItem Name: " + Item + "\nForestID: " + APP_ID + "\nForestKey: ****");
		} else {
			popup("Error", "SIM Card Not Supported");
			helper.logger("Unsupported SIM Card");
		}
	}

	/**
	 * Multi-country entry point. Price holds one price per country at a fixed index (0 Malaysia, 1
	 * Indonesia, 2 Philippines, 3 Singapore, 4 Sri Lanka, 5 Thailand), and the SIM country picks
	 * which entry is used. checkParams first rejects a null CONTEXT, an empty array, or any entry
	 * that is not all digits.
	 */
	public void AseandcbPay(String Messages, String[] Price, String Item) {
		checkParams(Price);
		AseandcbPayDetect(CONTEXT, Messages, Price, Item, APP_ID, APP_SECRET);
	}

	/**
	 * Fills the purchase fields and starts the title request directly, with no price or SIM check;
	 * the later dialogs use AMOUNT as given.
	 */
	protected void AseandcbCountryPay(String Country, String Messages, String Price, String Item) {

		MESSAGE = Messages;
		ITEM = Item;
		AMOUNT = Price;
		COUNTRY = Country;
		DETECT = true;
		reqAppsName();
	}

	/**
	 * Like AseandcbCountryPay, but takes the price from Price[index], so an index past the array
	 * end throws before any request. The helper is replaced after reqAppsName has started:
	 * onPreExecute runs inside execute and logs to the old helper, while the task's later
	 * callbacks and the dialogs use the new one.
	 */
	private void detectTest(String Country, int index, String Messages, String[] Price, String Item) {

		MESSAGE = Messages;
		ITEM = Item;
		AMOUNT = Price[index];
		COUNTRY = Country;
		DETECT = true;
		reqAppsName();
		helper = new AdcbHelper(CONTEXT);

	}

	/**
	 * Resolves COUNTRY from the SIM through getCountry and checks only the array entry for that
	 * country. A valid entry is copied into AMOUNT and the title request starts; an invalid one
	 * shows "Unavailable price" with that entry. For example, Price = {"100","5000","50"} on a
	 * Singapore SIM reads Price[3], throws ArrayIndexOutOfBoundsException, and ends in the "Please
	 * specify prices" popup.
	 */
	protected void AseandcbPayDetect(Context ctx, String Messages, String[] Price, String Item, String ForestID, String ForestKey) {
		CONTEXT = ctx;
		MESSAGE = Messages;
		ITEM = Item;
		APP_ID = ForestID;
		APP_SECRET = ForestKey;
		COUNTRY = getCountry(CONTEXT);
		try {

			if (COUNTRY != null && !COUNTRY.isEmpty()) {
				{
					// Country Malaysia
					if (COUNTRY.equalsIgnoreCase("Malaysia")) {
						helper.logger("Country Malaysia Detected");
						TuneDCB tuneDCB = new TuneDCB(CONTEXT, helper);
						// The first Malaysian branch needs both the first helper price check and
						// CheckSim returning the exact string "1". It skips the title request and
						// the dialogs entirely and goes through GetAppName, idResult and
						// initTuneDCB instead.
						if (helper.isTuneTalkPricePoint(Price[0]) && tuneDCB.CheckSim(CONTEXT).equals("1")) {
							helper.logger("TuneTalk SIM Detected, Price Point Available\nInitializing TuneTalk");
							AMOUNT = Price[0];
							GetAppName(APP_ID);
						}

						else if (helper.isMaxisPricePoint(Price[0]) || helper.isDigiPricePoint(Price[0]) || helper.isUmobilePricePoint(Price[0])) {
							helper.logger("Maxis or Digi Price Point Available");
							DETECT = true;
							AMOUNT = Price[0];
							reqAppsName();
						}

						else {
							popup("Sorry!", "Unavailable price for : " + Price[0]);
						}

					}

					// Country Indonesia
					else if (COUNTRY.equalsIgnoreCase("Indonesia")) {
						helper.logger("Country Indonesia Detected");
						// Indonesia reads index 1. Each later country repeats this pattern with
						// its own index and price check.
						if (helper.isIndoPricePoint(Price[1])) {
							helper.logger("Indonesian Price Point Available");
							AMOUNT = Price[1];
							DETECT = true;
							reqAppsName();
						}

						else {
							helper.logger("Indonesian Price Point Unavailable");
							popup("Sorry!", "Unavailable price for : " + Price[1]);
						}
					}

					// Country Philippines
					else if (COUNTRY.equalsIgnoreCase("Philippines") || COUNTRY.equalsIgnoreCase("Phillipines")) {

						helper.logger("Country Philippines Detected");

						if (isPhilippinesPricePoint(Price[2])) {
							helper.logger("Philippines Price Point Available");
							AMOUNT = Price[2];
							DETECT = true;
							reqAppsName();
						}

						else {
							helper.logger("Philippines Price Point Unvailable");
							popup("Sorry!", "Unavailable price for : " + Price[2]);
						}
					}

					// Country Singapore
					else if (COUNTRY.equalsIgnoreCase("Singapore")) {
						helper.logger("Country Singapore Detected");
						if (isSingaporePricePoint(Price[3])) {
							helper.logger("Singapore Price Point Available");
							AMOUNT = Price[3];
							DETECT = true;
							reqAppsName();
						} else {
							helper.logger("Singapore Price Point Unvailable");
							popup("Sorry!", "Unavailable price for : " + Price[3]);
						}
					}

					// Country Sri Lanka
					else if (COUNTRY.equalsIgnoreCase("Sri Lanka")) {
						helper.logger("Country Sri Lanka Detected");
						if (isLankaPricePoint(Price[4])) {
							helper.logger("Sri Lanka Price Point Available");
							AMOUNT = Price[4];
							DETECT = true;
							reqAppsName();
						}

						else {
							helper.logger("Sri Lanka Price Point Unavailable");
							popup("Sorry!", "Unavailable price for : " + Price[4]);
						}
					}

					// Country Thailand
					else if (COUNTRY.equalsIgnoreCase("Thailand")) {
						helper.logger("Country Thailand Detected");
						if (helper.isThailandPricePoint(Price[5])) {
							helper.logger("Thailand Price Point Available");
							AMOUNT = Price[5];
							DETECT = true;
							reqAppsName();
						}

						else {
							helper.logger("Thailand Price Point Unavailable");
							popup("Sorry!", "Unavailable price for: " + Price[5]);
						}
					}

					else {
						helper.logger("No Telcos Available");
						popup("Sorry", "No Available Telco");
					}
				}
			} else {
				// getCountry returned null: no SIM, a failed telephony lookup, or an ISO code
				// outside the six mapped ones all produce this same popup.
				helper.logger("SIM not detected");
				popup("Error", "Error detecting SIM: \nPlease ensure you have a SIM card inserted or contact your service provider");
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			helper.logger("Price Point Array length does not match");
			popup("Error", "Please specify prices");
		}

	}

	/**
	 * Price-less overload: only a COUNTRY containing IndoVoucher proceeds. The voucher dialog
	 * hides its price and none of the voucher pay calls takes an amount, so AMOUNT keeps whatever
	 * value an earlier call left.
	 */
	protected void AseandcbPay(Context ctx, String Country, String Messages, String Item, String ForestID, String ForestKey) {
		CONTEXT = ctx;
		MESSAGE = Messages;
		APP_ID = ForestID;
		APP_SECRET = ForestKey;
		COUNTRY = Country;
		ITEM = Item;

		if (COUNTRY.contains("IndoVoucher")) {
			reqAppsName();
		} else {
			popup("Sorry", "No Available Telco");
		}
	}

	/**
	 * Validates Price against the table for the named country and, if it passes, starts the title
	 * request. Unlike the detect path, this overload also accepts the pseudo-countries IndoVoucher
	 * and IndoATM. Names are matched here with equalsIgnoreCase and later with contains in
	 * AseandcbProceed, so any name accepted here also routes there.
	 */
	protected void AseandcbPay(Context ctx, String Country, String Messages, String Price, String Item, String ForestID, String ForestKey) {
		CONTEXT = ctx;
		MESSAGE = Messages;
		AMOUNT = Price;
		APP_ID = ForestID;
		APP_SECRET = ForestKey;
		COUNTRY = Country;
		ITEM = Item;

		if (COUNTRY.equalsIgnoreCase("Malaysia")) {
			helper.logger("Country Malaysia Selected");
			TuneDCB tuneDCB = new TuneDCB(CONTEXT, helper);
			// Same two-part test as in AseandcbPayDetect. Passing it sends control to GetAppName
			// instead of reqAppsName, so no title or dialog is shown on this path.
			if (helper.isTuneTalkPricePoint(Price) && tuneDCB.CheckSim(CONTEXT).equalsIgnoreCase("1")) {
				helper.logger("TuneTalk SIM Detected, Price Point Available\nInitializing TuneTalk");
				GetAppName(APP_ID);
			}

			else if (helper.isMaxisPricePoint(Price) || helper.isDigiPricePoint(Price)) {
				helper.logger("Maxis or Digi Price Point Available " + Price);
				reqAppsName();
			}

			else {
				helper.logger("Malaysia Price Point Unavailable " + Price);
				popup("Sorry!", "Unavailable price for : " + Price);
			}

		}

		else if (COUNTRY.equalsIgnoreCase("Indonesia")) {
			helper.logger("Country Indonesia selected");
			if (helper.isIndoPricePoint(Price)) {
				helper.logger("Indonesian Price Point Available " + Price);
				reqAppsName();
			}

			else {
				helper.logger("Indonesian Price Point Unavailable " + Price);
				popup("Sorry!", "Unavailable price for : " + Price);
			}
		}

		else if (COUNTRY.equalsIgnoreCase("Philippines") || COUNTRY.equalsIgnoreCase("Phillippines")) {
			helper.logger("Country Philippines Selected");
			if (isPhilippinesPricePoint(Price)) {
				helper.logger("Philippines Price Point Available " + Price);
				reqAppsName();
			} else {
				helper.logger("Philippines Price Point Unavailable " + Price);
				popup("Sorry!", "Unavailable price for : " + Price);
			}
		} else if (COUNTRY.equalsIgnoreCase("Sri Lanka") || COUNTRY.equalsIgnoreCase("Lanka")) {
			helper.logger("Country Sri Lanka Selected");
			if (isLankaPricePoint(Price)) {
				helper.logger("Sri Lanka Price Point Available " + Price);
				reqAppsName();
			} else {
				helper.logger("Sri Lanka Price Point Unavailable " + Price);
				popup("Sorry!", "Unavailable price for : " + Price);
			}
		}

		else if (COUNTRY.equalsIgnoreCase("IndoVoucher")) {
			// Voucher purchases skip price validation entirely.
			reqAppsName();
		}

		else if (COUNTRY.equalsIgnoreCase("IndoATM")) {

			// ATM purchases need a price accepted by either ATM table.
			if (helper.isAtmBcaPricePoint(Price) || helper.isAtmBersamaPricePoint(Price)) {
				reqAppsName();
			} else {
				popup("Sorry!", "Invalid Price");
			}
		}

		else if (COUNTRY.equalsIgnoreCase("Singapore")) {
			helper.logger("Country Singapore Selected");
			if (isSingaporePricePoint(Price)) {
				helper.logger("Singapore Price Point Available " + Price);
				reqAppsName();
			} else {
				helper.logger("Singapore Price Point Unavailable " + Price);
				popup("Sorry!", "Unavailable price for : " + Price);
			}
		}

		else if (COUNTRY.equalsIgnoreCase("Thailand")) {
			helper.logger("Country Thailand Selected");
			if (helper.isThailandPricePoint(Price)) {
				helper.logger("Thailand Price Point Available " + Price);
				reqAppsName();
			} else {
				helper.logger("Thailand Price Point Unavailable " + Price);
				popup("Sorry!", "Unavailable price for : " + Price);
			}
		} else {
			// Any other COUNTRY, such as "Vietnam" or a misspelled name, ends here without a
			// network call.
			helper.logger("No Telco available for given price point");
			popup("Sorry", "No Available Telco");
		}
	}

	/**
	 * Starts the title lookup. Both credentials go through Uri.encode, so reserved characters such
	 * as '&' in a key cannot split the query. applicationContext must be set before execute
	 * because onPreExecute uses it to show the progress dialog. The response reaches AppsName on
	 * the main thread.
	 */
	protected void reqAppsName() {
		CallWebPageTask0 task0 = new CallWebPageTask0();
		task0.applicationContext = CONTEXT;
		String url1 = "http://203.0.113.10/Game/API/GetTitle.aspx?forestID=" + Uri.encode(APP_ID) + "&forestKey=" + Uri.encode(APP_SECRET);
		task0.execute(new String[] { url1 });
	}

	/**
	 * Interprets the title response by testing sentinel strings with contains, in a fixed order.
	 * "Failed Connect" is getRequest's default, "Error" is request()'s fallback or a server error,
	 * and "Game not Exist" means an unknown ID. A response containing any of them anywhere stops
	 * the flow with a toast. Otherwise the second ';' field becomes APPS_NAME: "1;My Game\n" gives
	 * "My Game" once trim removes the newline request() appended. AseandcbProceed then runs.
	 */
	protected void AppsName(String app) {

		String[] splited = app.split(";");
		if (app.contains("Failed Connect")) {
			helper.logger("Server: Get Game Name\nStatus: Failed to Connect");
			Toast.makeText(CONTEXT, app, Toast.LENGTH_SHORT).show();
		} else if (app.contains("Error")) {
			helper.logger("Server: Get Game Name\nStatus: Error. Check ForestID and ForestKey");
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		} else if (app.contains("Game not Exist")) {
			helper.logger("Server: Get Game Name\nStatus: Game does not exist. Register on paygate.example");
			Toast.makeText(CONTEXT, "Game Not Exist", Toast.LENGTH_SHORT).show();
		} else {
			// Only index 1 is read. A response with a single field leaves APPS_NAME unchanged, and
			// AseandcbProceed still runs.
			for (int i = 0; i < splited.length; i++) {
				if (i == 0)
					;
				else {
					if (i == 1) {
						APPS_NAME = splited[i].trim();
						helper.logger("Server: Get Game Name\nStatus: Successful\nGame Name: " + APPS_NAME);
					}
				}
			}
			AseandcbProceed();
		}

	}

	/**
	 * Routes to a dialog by COUNTRY, using contains in this order. "IndoVoucher" does not contain
	 * "Indonesia", so it reaches its own branch. With DETECT set, most countries first show a
	 * service-type dialog; Sri Lanka and the two pseudo-countries go straight to their operator
	 * dialog.
	 */
	protected void AseandcbProceed() {
		if (COUNTRY.contains("Malaysia")) {
			if (DETECT) {
				MalaysiaDetect();
			} else {
				Malaysia();
			}
		} else if (COUNTRY.contains("Indonesia")) {
			if (DETECT) {
				IndonesiaDetect();
			} else {
				Indonesia();
			}
		} else if (COUNTRY.contains("Philippines") || COUNTRY.contains("Phillippines")) {
			if (DETECT) {
				PhilippinesDetect();
			} else {
				Philippines();
			}
		} else if (COUNTRY.contains("Sri Lanka") || COUNTRY.contains("Lanka")) {
			SriLanka();
		} else if (COUNTRY.contains("IndoVoucher")) {
			IndoVoucher();
		} else if (COUNTRY.contains("IndoATM")) {
			IndoAtm();
		} else if (COUNTRY.contains("Singapore")) {
			if (DETECT) {
				SingaporeDetect();
			} else {
				Singapore();
			}
		} else if (COUNTRY.contains("Thailand")) {
			if (DETECT) {
				ThailandDetect();
			} else {
				Thailand();
			}
		} else {
			popup("Sorry", "No Available Telco");
		}
	}

	/**
	 * Service-type step for Malaysia. Its only real option is operator billing, and Continue then
	 * opens Malaysia(). The price label comes from a fixed table of hundredths, so a value with no
	 * entry, such as "250", leaves the single space DialogLayout put there.
	 */
	protected void MalaysiaDetect() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		// Both rotation branches size the window to wrap its content. At ROTATION_180 neither
		// branch runs, and the dialog keeps the theme's default window size. The same block recurs
		// in every dialog below.
		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		// These are the IDs DialogLayout assigns (1 title, 3 price, 4 info, 5 label, 10 spinner,
		// 21 Continue, 210 logo). The casts assume the view types that method creates.
		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		TextView info = (TextView) dialog.findViewById(4);
		TextView service = (TextView) dialog.findViewById(5);
		// img must be assigned before LoadImage starts, because onPostExecute writes into whatever
		// img holds when the download ends.
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		info.setText("Select Payment Method");
		service.setText("Service - ");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");

		// AMOUNT is in hundredths of a ringgit: "50" shows RM 0.50 and "10000" shows RM 100.
		if (AMOUNT.equals("50")) {
			appPrice.setText("RM 0.50");
		} else if (AMOUNT.equals("100")) {
			appPrice.setText("RM 1");
		} else if (AMOUNT.equals("200")) {
			appPrice.setText("RM 2");
		} else if (AMOUNT.equals("300")) {
			appPrice.setText("RM 3");
		} else if (AMOUNT.equals("400")) {
			appPrice.setText("RM 4");
		} else if (AMOUNT.equals("500")) {
			appPrice.setText("RM 5");
		} else if (AMOUNT.equals("600")) {
			appPrice.setText("RM 6");
		} else if (AMOUNT.equals("700")) {
			appPrice.setText("RM 7");
		} else if (AMOUNT.equals("800")) {
			appPrice.setText("RM 8");
		} else if (AMOUNT.equals("900")) {
			appPrice.setText("RM 9");
		} else if (AMOUNT.equals("1000")) {
			appPrice.setText("RM 10");
		} else if (AMOUNT.equals("2000")) {
			appPrice.setText("RM 20");
		} else if (AMOUNT.equals("3000")) {
			appPrice.setText("RM 30");
		} else if (AMOUNT.equals("4000")) {
			appPrice.setText("RM 40");
		} else if (AMOUNT.equals("5000")) {
			appPrice.setText("RM 50");
		} else if (AMOUNT.equals("10000")) {
			appPrice.setText("RM 100");
		}

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		// The first entry is a placeholder; while it is selected, the listener below greys the
		// Continue layout and turns off its clicks.
		ArrayList<String> serviceType = new ArrayList<String>();
		serviceType.add("Select Service Type");
		serviceType.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, serviceType);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		// A Spinner reports its initial selection once laid out. This listener therefore disables
		// Continue as soon as the dialog appears and re-enables it only for a real option.
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// setOnClickListener makes the layout clickable, but the placeholder selection callback
		// fires after layout and turns clicks off again.
		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog closes before the next one opens, so only one purchase dialog is
				// visible at a time. The log line reads the spinner after dismissal, and the
				// spinner still holds its selection.
				dialog.dismiss();
				if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					Malaysia();
				}
				helper.logger("Malaysian Service Type\nSelected Service Type: " + spin.getSelectedItem().toString());
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		// Back press or an outside tap closes the dialog. No cancel listener is set, so the flow
		// ends without notifying the caller. The same holds for every dialog below.
		dialog.show();
	}

	/**
	 * Service-type step for Indonesia. The options are built from the helper tables that accept
	 * AMOUNT, so a price valid only for ATM lists just the placeholder and "ATM". If no table
	 * accepts it, only the placeholder remains and Continue never becomes clickable. Each real
	 * option opens a different next dialog: Indonesia(), IndoAtm() or IndoVoucher().
	 */
	protected void IndonesiaDetect() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		TextView info = (TextView) dialog.findViewById(4);
		TextView service = (TextView) dialog.findViewById(5);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		info.setText("Select Payment Method");
		service.setText("Service - ");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		// Indonesian amounts are shown unchanged: "5000" becomes "RP 5000".
		appPrice.setText("RP " + AMOUNT);

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		ArrayList<String> serviceType = new ArrayList<String>();
		serviceType.add("Select Service Type");

		// Operator billing is offered when either operator table accepts AMOUNT. Indonesia()
		// repeats these checks one operator at a time to build its own list.
		if (helper.isTelkomselPricePoint(AMOUNT) || helper.isXlPricePoint(AMOUNT)) {
			serviceType.add("Operator Billing");
		}

		if (helper.isAtmBcaPricePoint(AMOUNT) || helper.isAtmBersamaPricePoint(AMOUNT)) {
			serviceType.add("ATM");
		}
		if (helper.isSmartfrenPricePoint(AMOUNT) || helper.isSevelinPricePoint(AMOUNT)) {
			serviceType.add("Voucher");
		}

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, serviceType);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("ATM")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("Voucher")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					Indonesia();
				} else if (spin.getSelectedItem().toString().equals("ATM")) {
					IndoAtm();
				} else if (spin.getSelectedItem().toString().equals("Voucher")) {
					IndoVoucher();
				}
				helper.logger("Indonesian Service Type\nSelected Service Type: " + spin.getSelectedItem().toString());
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * Service-type step for the Philippines, with operator billing as its only option. setCurrency
	 * formats the price, so "50" shows as "PHP 50".
	 */
	protected void PhilippinesDetect() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		TextView info = (TextView) dialog.findViewById(4);
		TextView service = (TextView) dialog.findViewById(5);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		info.setText("Select Payment Method");
		service.setText("Service - ");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		appPrice.setText(setCurrency("PHP", AMOUNT));

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		ArrayList<String> serviceType = new ArrayList<String>();
		serviceType.add("Select Service Type");
		serviceType.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, serviceType);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					Philippines();
				}
				helper.logger("Philippines Service Type\nSelected Service Type: " + spin.getSelectedItem().toString());
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Service-type step for Singapore. The price table covers exactly the thirteen values
	 * isSingaporePricePoint accepts, so any price that passed that check gets a label: "7" shows
	 * SGD 7.00.
	 */
	protected void SingaporeDetect() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		TextView info = (TextView) dialog.findViewById(4);
		TextView service = (TextView) dialog.findViewById(5);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		info.setText("Select Payment Method");
		service.setText("Service - ");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");

		if (AMOUNT.equals("3")) {
			appPrice.setText("SGD 3.00");
		} else if (AMOUNT.equals("4")) {
			appPrice.setText("SGD 4.00");
		} else if (AMOUNT.equals("5")) {
			appPrice.setText("SGD 5.00");
		} else if (AMOUNT.equals("6")) {
			appPrice.setText("SGD 6.00");
		} else if (AMOUNT.equals("7")) {
			appPrice.setText("SGD 7.00");
		} else if (AMOUNT.equals("8")) {
			appPrice.setText("SGD 8.00");
		} else if (AMOUNT.equals("9")) {
			appPrice.setText("SGD 9.00");
		} else if (AMOUNT.equals("10")) {
			appPrice.setText("SGD 10.00");
		} else if (AMOUNT.equals("20")) {
			appPrice.setText("SGD 20.00");
		} else if (AMOUNT.equals("30")) {
			appPrice.setText("SGD 30.00");
		} else if (AMOUNT.equals("40")) {
			appPrice.setText("SGD 40.00");
		} else if (AMOUNT.equals("50")) {
			appPrice.setText("SGD 50.00");
		} else if (AMOUNT.equals("100")) {
			appPrice.setText("SGD 100.00");
		}

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		ArrayList<String> serviceType = new ArrayList<String>();
		serviceType.add("Select Service Type");
		serviceType.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, serviceType);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					Singapore();
				}
				helper.logger("Singaporean Service Type\nSelected Service Type: " + spin.getSelectedItem().toString());
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Service-type step for Thailand. AMOUNT is shown unchanged after a THB prefix, and Continue
	 * opens Thailand().
	 */
	protected void ThailandDetect() {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		TextView info = (TextView) dialog.findViewById(4);
		TextView service = (TextView) dialog.findViewById(5);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		info.setText("Select Payment Method");
		service.setText("Service - ");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		appPrice.setText("THB " + AMOUNT);

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		ArrayList<String> serviceType = new ArrayList<String>();
		serviceType.add("Select Service Type");
		serviceType.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, serviceType);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (spin.getSelectedItem().toString().equals("Operator Billing")) {
					Thailand();
				}

				helper.logger("Thailand Service Type\nSelected Service Type: " + spin.getSelectedItem().toString());
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Operator dialog for Indonesia. The Continue handler is attached before the spinner exists
	 * and reads TELCO, which the spinner listener sets. The placeholder callback keeps Continue
	 * unclickable until a real option has set TELCO.
	 */
	protected void Indonesia() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		appPrice.setText("RP " + AMOUNT);

		// All three pay objects are created up front; the Continue handler uses only the one whose
		// label matches TELCO.
		final Telkomsel tel = new Telkomsel();
		final PulsaXL pxl = new PulsaXL();
		final MifeXl xl = new MifeXl();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are separate ifs, not else-ifs, so TELCO is tested against all three. The
				// three labels do not contain one another, so at most one pay call runs.
				if (TELCO.contains("Telkomsel")) {
					// This operator's pay call is wrapped so that any exception becomes a popup
					// asking for that operator's SIM. The dialog is dismissed in both outcomes.
					try {
						tel.TelkomselPay(CONTEXT, APP_ID, APP_SECRET, AMOUNT, helper);
						helper.logger("Indonesian Service\nTelkomsel Selected");
					} catch (Exception e) {
						popup("Telkomsel", "Error\nPlease use a Telkomsel SIM Card\n"
								+ "If you are using dual SIM cards, kindly use only the Telkomsel SIM card for payment");
						helper.logger("Indonesian Service\nTelkomsel SIM Card Not Detected");
					}
					dialog.dismiss();
				}

				if (TELCO.contains("PulsaXL")) {
					pxl.PulsaXLPayment(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET);
					dialog.dismiss();
					helper.logger("Indonesian Service\nPulsaXL Selected");
				}

				if (TELCO.equalsIgnoreCase("XL Axiata")) {
					xl.MifeXlPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian Service\nXL Selected");
				}
			}
		});

		// Options come from the operator tables in helper. A price that neither table accepts
		// leaves only the placeholder, so Continue stays disabled.
		final ArrayList<String> telco = new ArrayList<String>();
		telco.add("Select Telco");

		if (helper.isTelkomselPricePoint(AMOUNT)) {
			telco.add("Telkomsel");
		}

		if (helper.isXlPricePoint(AMOUNT)) {
			telco.add("XL Axiata");
		}


		// View 77 is the hidden notification line from DialogLayout. Only the first operator
		// option makes it visible with a SIM hint, and every other choice hides it again.
		final TextView notification_tv = (TextView) dialog.findViewById(77);

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
					notification_tv.setVisibility(View.GONE);
				} else if (spin.getSelectedItem().toString().equals("Telkomsel")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Telkomsel";
					notification_tv.setText("Only Available with Telkomsel SIM\nPlease remove any other SIM card.");
					notification_tv.setVisibility(View.VISIBLE);
				} else if (spin.getSelectedItem().toString().equals("PulsaXL")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "PulsaXL";
					notification_tv.setVisibility(View.GONE);
				} else if (spin.getSelectedItem().toString().equals("XL Axiata")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "XL Axiata";
					notification_tv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Operator dialog for Malaysia. The options depend on which of three helper tables accept
	 * AMOUNT, and the price label is computed rather than looked up, so AMOUNT must be numeric or
	 * parseDouble throws.
	 */
	protected void Malaysia() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		// Divides hundredths into ringgit as a double: "150" shows "RM 1.5" and "100" shows "RM
		// 1.0", unlike the two-decimal table in MalaysiaDetect.
		double actual_amount = Double.parseDouble(AMOUNT) / 100;
		appPrice.setText("RM " + actual_amount);

		final TuneTalk tu = new TuneTalk();
		final Celcom cel = new Celcom();
		final Maxis max = new Maxis();
		final IsentricDigi digi = new IsentricDigi();
		final Umobile umobile = new Umobile();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		final ArrayList<String> telco = new ArrayList<String>();
		telco.add("Select Telco");

		if (helper.isDigiPricePoint(AMOUNT)) {
			telco.add("Digi");
		}
		if (helper.isMaxisPricePoint(AMOUNT)) {
			telco.add("Maxis");
		}
		if (helper.isUmobilePricePoint(AMOUNT)) {
			telco.add("UMobile");
		}

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("TuneTalk")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("Celcom")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("Maxis")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("Digi")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("UMobile")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Dismisses first, then calls the pay object that matches the spinner text directly.
		// Unlike the other operator dialogs, this one does not read TELCO.
		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (spin.getSelectedItem().toString().equals("TuneTalk")) {
					tu.TuneTalkPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET);
					helper.logger("Malaysian Service\nTuneTalk Selected");
				} else if (spin.getSelectedItem().toString().equals("Celcom")) {
					cel.CelcomPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET);
					helper.logger("Malaysian Service\nCelcom Selected");
				} else if (spin.getSelectedItem().toString().equals("Maxis")) {
					// This pay call takes the amount as an int parsed from AMOUNT, and APPS_NAME
					// instead of MESSAGE.
					max.MaxisPay(CONTEXT, ITEM, "12345", APPS_NAME, Integer.parseInt(AMOUNT), APP_ID, helper);
					helper.logger("Malaysian Service\nMaxis Selected");
				} else if (spin.getSelectedItem().toString().equals("Digi")) {
					digi.DigiPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET, helper);
					helper.logger("Malaysian Service\nDigi Selected");
				} else if (spin.getSelectedItem().toString().equals("UMobile")) {
					umobile.UmobilePay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET, helper);
					helper.logger("Malaysian Service\nUMobile Selected");
				}
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Operator dialog for Singapore with a single operator option; its price table repeats
	 * SingaporeDetect's.
	 */
	protected void Singapore() {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		if (AMOUNT.equals("3")) {
			appPrice.setText("SGD 3.00");
		} else if (AMOUNT.equals("4")) {
			appPrice.setText("SGD 4.00");
		} else if (AMOUNT.equals("5")) {
			appPrice.setText("SGD 5.00");
		} else if (AMOUNT.equals("6")) {
			appPrice.setText("SGD 6.00");
		} else if (AMOUNT.equals("7")) {
			appPrice.setText("SGD 7.00");
		} else if (AMOUNT.equals("8")) {
			appPrice.setText("SGD 8.00");
		} else if (AMOUNT.equals("9")) {
			appPrice.setText("SGD 9.00");
		} else if (AMOUNT.equals("10")) {
			appPrice.setText("SGD 10.00");
		} else if (AMOUNT.equals("20")) {
			appPrice.setText("SGD 20.00");
		} else if (AMOUNT.equals("30")) {
			appPrice.setText("SGD 30.00");
		} else if (AMOUNT.equals("40")) {
			appPrice.setText("SGD 40.00");
		} else if (AMOUNT.equals("50")) {
			appPrice.setText("SGD 50.00");
		} else if (AMOUNT.equals("100")) {
			appPrice.setText("SGD 100.00");
		}

		final M1 m1 = new M1();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// TELCO is matched with contains. The value stored for the one listed option
				// routes to the single pay object, which takes AMOUNT parsed as an int.
				if (TELCO.contains("StarHub")) {
					dialog.dismiss();
				}

				else if (TELCO.contains("M1 Post-Paid")) {
					m1.M1Pay(CONTEXT, ITEM, "12345", APPS_NAME, Integer.parseInt(AMOUNT), APP_ID, helper);
					dialog.dismiss();
				}
			}
		});

		// The option list is fixed and does not depend on AMOUNT.
		String[] telco = { "Select Telco", "M1 Post-Paid" };
		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("StarHub")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "StarHub";
					helper.logger("Singaporean Service\nStarHub Selected");
				} else if (spin.getSelectedItem().toString().equals("M1 Post-Paid")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "M1 Post-Paid";
					helper.logger("Singaporean Service\nM1 Selected");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Operator dialog for the Philippines. Its one real option is a combined operator label, and
	 * selecting it stores a different TELCO value, which the Continue handler routes to coda.
	 */
	protected void Philippines() {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");

		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		appPrice.setText(setCurrency("PHP", AMOUNT));

		final CodapayPhilippines coda = new CodapayPhilippines();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TELCO.contains("Globe")) {
					dialog.dismiss();
					helper.logger("Philippines Service\nGlobe Selected");
				} else if (TELCO.contains("Codapay")) {
					// This pay call takes APP_ID and AMOUNT but neither the secret nor MESSAGE.
					coda.CodapayPhilippinesPay(CONTEXT, APP_ID, AMOUNT, ITEM, helper);
					dialog.dismiss();
					helper.logger("Philippines Service\nCodapay Philippines Selected");
				}
			}
		});

		String[] telco = { "Select Telco", "Smart, Sun & Globe" };
		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Globe")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Globe";
				} else if (spin.getSelectedItem().toString().equalsIgnoreCase("Smart, Sun & Globe") ) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Codapay";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Operator dialog for Sri Lanka, reached directly from AseandcbProceed whatever DETECT holds.
	 * AMOUNT shows unchanged after an LKR prefix, and Continue acts only when TELCO contains the
	 * single option's label.
	 */
	protected void SriLanka() {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");

		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		appPrice.setText("LKR " + AMOUNT);

		final AxiataDialog axiataDialog = new AxiataDialog();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TELCO.contains("Dialog")) {
					axiataDialog.DialogPay(CONTEXT, MESSAGE, AMOUNT, ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
				}
			}
		});

		String[] telco = { "Select Telco", "Dialog" };
		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Dialog")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Dialog";
					helper.logger("Sri Lanka Service\nDialog Selected");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Operator dialog for Thailand with one operator option. Its pay call receives APPS_NAME and
	 * AMOUNT as strings, but neither MESSAGE nor the secret.
	 */
	protected void Thailand() {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");

		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		appPrice.setText("THB " + AMOUNT);

		final AIS ais = new AIS();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TELCO.contains("AIS")) {
					ais.AISPay(CONTEXT, ITEM, APPS_NAME, AMOUNT, APP_ID, helper);
					dialog.dismiss();
					helper.logger("Thailand Service\nAIS Selected");
				}
			}
		});

		ArrayList<String> telco = new ArrayList<String>();
		telco.add("Select Telco");
		telco.add("AIS");
		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("AIS")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "AIS";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Voucher dialog for Indonesia. The price view gets placeholder text and is made INVISIBLE,
	 * which keeps its space in the row while hiding it; none of the voucher pay calls here takes
	 * an amount.
	 */
	protected void IndoVoucher() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView promptMsg = (TextView) dialog.findViewById(4);
		TextView selectMsg = (TextView) dialog.findViewById(5);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		promptMsg.setText("Select Payment Method");
		selectMsg.setText("Service - ");

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		appPrice.setText("IDR PRICE");
		appPrice.setVisibility(View.INVISIBLE);

		final Smartfren smartfren = new Smartfren();
		final Sevelin sevelin = new Sevelin();
		final XLVoucher xlVoucher = new XLVoucher();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An else-if chain on TELCO, so the first contains match wins.
				if (TELCO.contains("Smartfren")) {
					smartfren.SmartfrenVoucher(CONTEXT, MESSAGE, ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian Voucher Service\nSmartfren Selected");
				}

				else if (TELCO.contains("Sevelin")) {
					sevelin.SevelinVoucherPayment(CONTEXT, MESSAGE, ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian Voucher Service\nSevelin Selected");
				}

				else if (TELCO.contains("XLVoucher")) {
					xlVoucher.XLVoucherPayment(CONTEXT, MESSAGE, ITEM, APP_ID, APP_SECRET);
					dialog.dismiss();
					helper.logger("Indonesian Voucher Service\nXLVoucher Selected");
				}
			}
		});

		// Two voucher options are listed after the placeholder entry, which keeps Continue
		// disabled while selected.
		ArrayList<String> telco = new ArrayList<String>();
		telco.add("Select Service");
		telco.add("Smartfren");
		telco.add("Sevelin");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Service")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Smartfren")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Smartfren";
				} else if (spin.getSelectedItem().toString().equals("Sevelin")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Sevelin";
				} else if (spin.getSelectedItem().toString().equals("XLVoucher")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "XLVoucher";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * ATM dialog for Indonesia. The price shows as "IDR " plus AMOUNT, for example "IDR 20000",
	 * and each ATM option passes AMOUNT, MESSAGE and both credentials to its pay object.
	 */
	protected void IndoAtm() {

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		final WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int orientation = mDisplay.getRotation();

		if (orientation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView promptMsg = (TextView) dialog.findViewById(4);
		TextView selectMsg = (TextView) dialog.findViewById(5);
		promptMsg.setText("Select Payment Method");
		selectMsg.setText("Service - ");

		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");

		appTitle.setText(ITEM + " (" + APPS_NAME + ")    ");
		String currency = "IDR ";
		String price = currency.concat(AMOUNT);
		appPrice.setText(price);

		final ATMBCA atmbca = new ATMBCA();
		final ATMBersama atmBersama = new ATMBersama();

		final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TELCO.contains("ATM BCA")) {
					atmbca.AtmBcaPayment(CONTEXT, AMOUNT, MESSAGE, ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian ATM Service\nATM BCA Selected");
				} else if (TELCO.contains("ATM Bersama")) {
					atmBersama.ATMBersamaPayment(CONTEXT, AMOUNT, MESSAGE, ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian ATM Service\nATM Bersama Selected");
				}
			}
		});

		ArrayList<String> telco = new ArrayList<String>();
		telco.add("Select Service");
		telco.add("ATM BCA");
		telco.add("ATM Bersama");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CONTEXT, android.R.layout.simple_spinner_item, telco);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerArrayAdapter);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Service")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("ATM BCA")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "ATM BCA";
				} else if (spin.getSelectedItem().toString().equals("ATM Bersama")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "ATM Bersama";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Setting Dialog
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Blocking GET called from the tasks' doInBackground; Android forbids network access on the
	 * main thread. The URL first goes through AdcbHelper.serverUrl. If execute throws, the result
	 * stays "Failed Connect to server!", the sentinel AppsName and idResult test for. The
	 * connection manager is shut down in every case, so each call builds a fresh client.
	 */
	protected String getRequest(String Url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
		String sret = "Failed Connect to server!";

		try {
			HttpResponse response = client.execute(request);
			sret = request(response);
		} catch (Exception e) {
		} finally {
			client.getConnectionManager().shutdown();
		}

		return sret;
	}

	/**
	 * Reads the whole entity line by line and appends a newline after each line, so a one-line
	 * body "a;b" comes back as "a;b\n". That trailing newline is why callers trim the last field.
	 * Any read failure yields "Error", which callers treat like a server error.
	 */
	protected static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {
			result = "Error";
		}

		return result;
	}

	/**
	 * Builds the shared dialog tree in code and tags the views callers look up later: 1 title, 3
	 * price, 4 info text, 5 telco label, 10 spinner, 77 hidden notification, 210 logo, 21 Continue
	 * layout, 140 root. Every dialog calls this afresh, so changing an ID or a view's type here
	 * breaks the findViewById casts elsewhere. Margins are raw pixels; only the logo size and
	 * right margin are converted from dp.
	 */
	protected LinearLayout DialogLayout() {

		// Title
		TextView appTitle = new TextView(CONTEXT);
		appTitle.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		appTitle.setLayoutParams(lparams);
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		appTitle.setText("Apps Name");
		appTitle.setTextColor(Color.BLACK);

		// Layout container for applications name
		LinearLayout layout1 = new LinearLayout(CONTEXT);
		layout1.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the title column take the row's spare width, which pushes the price to the
		// right edge.
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		lparams1.setMargins(30, 20, 0, 0);
		layout1.setLayoutParams(lparams1);
		layout1.addView(appTitle);

		// Item Price TextView
		TextView itemPrice = new TextView(CONTEXT);
		itemPrice.setId(3);
		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lparams2.setMargins(5, 20, 30, 0);
		itemPrice.setLayoutParams(lparams2);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		itemPrice.setText(" ");
		itemPrice.setTextColor(Color.parseColor("#47ae33"));

		// Layout for title and price
		LinearLayout layout2 = new LinearLayout(CONTEXT);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams3.setMargins(0, 0, 0, 10);
		layout2.setLayoutParams(lparams3);
		layout2.addView(layout1);
		layout2.addView(itemPrice);

		// Textview used to Display Information
		TextView txtinfo = new TextView(CONTEXT);
		txtinfo.setId(4);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(30, 10, 30, 0);
		txtinfo.setLayoutParams(txtParam);
		txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtinfo.setText("Please Select Telco to Continue");
		txtinfo.setTextColor(Color.GRAY);

		// TexView used to display service and telco
		TextView txtTelco = new TextView(CONTEXT);
		txtTelco.setId(5);
		LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		txtTelco.setLayoutParams(lparams4);
		txtTelco.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtTelco.setText("Telco - ");
		txtTelco.setGravity(Gravity.CENTER);
		txtTelco.setTextColor(Color.BLACK);

		// Spinner for list of telco
		Spinner spin = new Spinner(CONTEXT);
		spin.setId(10);
		// Width 0 with weight 1 makes the spinner fill whatever space the label leaves in its row.
		LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		spin.setLayoutParams(lparams5);
		spin.setPrompt("Select Payment Method");

		// Layout for service and telco spinner
		LinearLayout layout3 = new LinearLayout(CONTEXT);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams6.setMargins(30, 0, 30, 50);
		layout3.setLayoutParams(lparams6);
		layout3.addView(txtTelco);
		layout3.addView(spin);

		final TextView notification_tv = new TextView(CONTEXT);
		notification_tv.setId(77);
		LinearLayout.LayoutParams notifParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		notifParams.setMargins(30, 10, 30, 10);
		notification_tv.setLayoutParams(notifParams);
		notification_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		notification_tv.setText("Testing 123");
		notification_tv.setTextColor(Color.GRAY);
		// Starts out GONE; only Indonesia() makes it visible.
		notification_tv.setVisibility(View.GONE);

		// Logo
		ImageView aseanLogo = new ImageView(CONTEXT);
		aseanLogo.setId(210);
		// Converts dp to pixels with rounding: at density 2.0, 38 dp gives (int)(76 + 0.5) = 76 px
		// wide and 30 dp gives 60 px high.
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		int widthpix = (int) ((38 * scale) + 0.5f);
		int heightpix = (int) ((30 * scale) + 0.5f);

		LinearLayout.LayoutParams aseanLogoParam = new LinearLayout.LayoutParams(widthpix, heightpix, 1);
		aseanLogoParam.setMargins(30, 0, (int) ((25 * scale) + 0.5f), 0);
		aseanLogo.setLayoutParams(aseanLogoParam);

		// Continue Text
		TextView btContinue = new TextView(CONTEXT);

		LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btConParam.setMargins(5, 10, 5, 10);
		btContinue.setLayoutParams(btConParam);

		btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btContinue.setText("CONTINUE");
		btContinue.setTextColor(Color.WHITE);

		// Continue is a LinearLayout wrapping a TextView, not a Button. Callers enable or disable
		// it by toggling its clickability and background color.
		LinearLayout btn_continue = new LinearLayout(CONTEXT);
		btn_continue.setId(21);
		btn_continue.setOrientation(LinearLayout.VERTICAL);
		btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		btnParams.setMargins(5, 0, 30, 0);
		btn_continue.setLayoutParams(btnParams);
		btn_continue.setGravity(Gravity.CENTER);
		btn_continue.addView(btContinue);

		// Bottom Layout for logo and Button Continue
		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, 50, 0, 30);
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(aseanLogo);
		layoutBot.addView(btn_continue);

		// Main Layout Container
		LinearLayout layout4 = new LinearLayout(CONTEXT);
		layout4.setId(140);
		layout4.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout4.setLayoutParams(lparams7);

		layout4.addView(layout2);
		layout4.addView(txtinfo);
		layout4.addView(layout3);
		layout4.addView(notification_tv);
		layout4.addView(layoutBot);

		return layout4;

	}

	 /**
	  * Parses an int and returns 0 for anything Integer.parseInt rejects: "12" gives 12, while
	  * "1.5", "abc" or "3000000000" (beyond int range) give 0, which looks the same as a real
	  * zero.
	  */
	 protected int convertStringInt(String value){

	        String iniValue = value;
	        int ConvertedValue = 0;
	        try {
	            ConvertedValue = Integer.parseInt(iniValue);
	        }

	        catch(Exception e){

	        }

	        return ConvertedValue;
	    }

	/**
	 * Returns the SIM's ISO country code upper-cased, so "my" becomes "MY". Any exception from the
	 * telephony lookup shows an error popup and returns null.
	 */
	protected String getCountryID() {
		String CountryID = null;
		try {

			TelephonyManager manager = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);

			CountryID = manager.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			popup("Error", "No Sim :" + e.toString());
		}

		return CountryID;
	}

	/**
	 * Same as above with an explicit context, plus logging. getCountry calls it up to seven times
	 * per lookup, so the "Detected CountryID" line can repeat.
	 */
	protected String getCountryID(Context ctx) {
		String CountryID = null;
		try {

			TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			CountryID = manager.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			popup("Error", "No Sim :" + e.toString());
			helper.logger("SIM Not Detected");
		}
		helper.logger("Detected CountryID: " + CountryID);
		return CountryID;
	}

	/**
	 * Maps the ISO codes MY, ID, PH, SG, LK and TH to the country names the pay methods test, and
	 * returns null for a failed lookup or any other code. The code is fetched again for each
	 * comparison rather than stored, so one call can query telephony and log several times.
	 */
	protected String getCountry() {
		String Country;
		if (getCountryID(CONTEXT) == null) {
			Country = null;
		}

		else if (getCountryID(CONTEXT).equalsIgnoreCase("MY")) {
			Country = "Malaysia";
		} else if (getCountryID(CONTEXT).equalsIgnoreCase("ID")) {
			Country = "Indonesia";
		} else if (getCountryID(CONTEXT).equalsIgnoreCase("PH")) {
			Country = "Philippines";
		} else if (getCountryID(CONTEXT).equalsIgnoreCase("SG")) {
			Country = "Singapore";
		} else if (getCountryID(CONTEXT).equalsIgnoreCase("LK")) {
			Country = "Sri Lanka";
		}

		else if (getCountryID(CONTEXT).equalsIgnoreCase("TH")) {
			Country = "Thailand";
		}

		else {
			Country = null;
		}
		helper.logger("Detected Country: " + Country);
		return Country;
	}

	/**
	 * Context-taking version of getCountry(); AseandcbPayDetect and isCountryAvailable use this
	 * one.
	 */
	protected String getCountry(Context ctx) {
		String Country;
		if (getCountryID(ctx) == null) {
			Country = null;
		}

		else if (getCountryID(ctx).equalsIgnoreCase("MY")) {
			Country = "Malaysia";
		} else if (getCountryID(ctx).equalsIgnoreCase("ID")) {
			Country = "Indonesia";
		} else if (getCountryID(ctx).equalsIgnoreCase("PH")) {
			Country = "Philippines";
		} else if (getCountryID(ctx).equalsIgnoreCase("SG")) {
			Country = "Singapore";
		} else if (getCountryID(ctx).equalsIgnoreCase("LK")) {
			Country = "Sri Lanka";
		}

		else if (getCountryID(ctx).equalsIgnoreCase("TH")) {
			Country = "Thailand";
		}

		else {
			Country = null;
		}
		helper.logger("Detected Country: " + Country);
		return Country;
	}

	/**
	 * Message dialog built from DialogLayout. The title view holds the title and the info view the
	 * message, while the telco label and spinner are hidden; Continue just dismisses. The logo is
	 * fetched only when a network is connected, and img is pointed at this dialog's logo before
	 * the task starts.
	 */
	protected void popup(String title, String message) {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		TextView title_tv = (TextView) dialog.findViewById(1);
		title_tv.setText(title);

		TextView message_tv = (TextView) dialog.findViewById(4);
		message_tv.setText(message);

		TextView spec_message_tv = (TextView) dialog.findViewById(5);
		spec_message_tv.setVisibility(View.GONE);

		Spinner spin = (Spinner) dialog.findViewById(10);
		spin.setVisibility(View.GONE);

		LinearLayout continue_btn = (LinearLayout) dialog.findViewById(21);
		// Adds 10 dp of side padding, converted to pixels, around the CONTINUE text.
		continue_btn.setPadding(convertDpToPixels(10), 0, convertDpToPixels(10), 0);

		continue_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		if (isNetworkAvailable()) {
			ImageView logo = (ImageView) dialog.findViewById(210);
			logo.setScaleType(ImageView.ScaleType.FIT_START);

			// Logo
			img = logo;
			new LoadImage().execute("http://paygate.example/wp-content/uploads/2015/04/Logo.png");
		}

		LinearLayout layout = (LinearLayout) dialog.findViewById(140);

		dialog.show();
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives (int)(15 + 0.5) = 15, and at 1.75
	 * gives (int)(17.5 + 0.5) = 18.
	 */
	private int convertDpToPixels(int dps) {
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		int pixels = (int) (dps * scale + 0.5f);
		return pixels;
	}

	/**
	 * Shorter message dialog that sets only the title and info text. The telco label, spinner and
	 * logo stay as DialogLayout built them, and Continue has no listener.
	 */
	protected void popupT(String title, String message) {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		TextView title_tv = (TextView) dialog.findViewById(1);
		title_tv.setText(title);

		TextView message_tv = (TextView) dialog.findViewById(4);
		message_tv.setText(message);

		dialog.show();
	}

	/**
	 * Builds a separate centered layout with its own ID scheme: 1 title, 2 message, 3 a real
	 * Button. In DialogLayout ID 3 is the price TextView, so a caller must know which builder
	 * produced a view before casting. All sizes here are dp converted with the +0.5f rounding.
	 */
	protected LinearLayout popUpBuilder() {

		// Scale for converting dp to pixels
		float scale = CONTEXT.getResources().getDisplayMetrics().density;

		// Title
		TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		title_tv.setLayoutParams(lparams);
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);

		// Message TexView
		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParam.setMargins((int) ((30 * scale) + 0.5f), (int) ((20 * scale) + 0.5f), (int) ((30 * scale) + 0.5f), (int) ((30 * scale) + 0.5f));
		txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);

		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(0, (int) ((10 * scale) + 0.5f), 0, (int) ((10 * scale) + 0.5f));
		btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
		continue_btn.setPadding((int) ((3 * scale) + 0.5f), 0, (int) ((3 * scale) + 0.5f), 0);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
		continue_btn.setText("CONTINUE");
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		continue_btn.setTextColor(Color.WHITE);

		// Bottom Layout for title, message and Button Continue
		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, (int) ((30 * scale) + 0.5f), 0, (int) ((30 * scale) + 0.5f));
		lparamz.gravity = Gravity.CENTER_HORIZONTAL;
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
		layoutBot.addView(continue_btn);

		// Main Layout Container
		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(lparams7);
		mainLayout.addView(layoutBot);

		return mainLayout;
	}

	/**
	 * True only for the sixteen Malaysian amounts in hundredths from "50" to "10000". Matching is
	 * exact string comparison, so "150" and "050" are rejected.
	 */
	protected boolean isMalayPricePoint(String AMOUNT) {
		if (AMOUNT.equalsIgnoreCase("50") || AMOUNT.equalsIgnoreCase("100") || AMOUNT.equalsIgnoreCase("200") || AMOUNT.equalsIgnoreCase("300")
				|| AMOUNT.equalsIgnoreCase("400") || AMOUNT.equalsIgnoreCase("500") || AMOUNT.equalsIgnoreCase("600") || AMOUNT.equalsIgnoreCase("700")
				|| AMOUNT.equalsIgnoreCase("800") || AMOUNT.equalsIgnoreCase("900") || AMOUNT.equalsIgnoreCase("1000") || AMOUNT.equalsIgnoreCase("2000")
				|| AMOUNT.equalsIgnoreCase("3000") || AMOUNT.equalsIgnoreCase("4000") || AMOUNT.equalsIgnoreCase("5000") || AMOUNT.equalsIgnoreCase("10000"))
			return true;

		else {
			return false;
		}
	}

	/**
	 * True for exactly the thirteen whole-dollar amounts listed. "3.00" and "03" fail because the
	 * comparison is on the string.
	 */
	protected boolean isSingaporePricePoint(String Price) {

		if (Price.equals("3") || Price.equals("4") || Price.equals("5") || Price.equals("6") || Price.equals("7") || Price.equals("8") || Price.equals("9")
				|| Price.equals("10") || Price.equals("20") || Price.equals("30") || Price.equals("40") || Price.equals("50") || Price.equals("100")) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * True for the nineteen amounts listed, from "50" to "2500"; "250" is not among them and
	 * returns false.
	 */
	protected boolean isLankaPricePoint(String Price) {

		if (Price.equalsIgnoreCase("50") || Price.equalsIgnoreCase("60") || Price.equalsIgnoreCase("70") || Price.equalsIgnoreCase("80")
				|| Price.equalsIgnoreCase("90") || Price.equalsIgnoreCase("100") || Price.equalsIgnoreCase("150") || Price.equalsIgnoreCase("200")
				|| Price.equalsIgnoreCase("300") || Price.equalsIgnoreCase("400") || Price.equalsIgnoreCase("500") || Price.equalsIgnoreCase("600")
				|| Price.equalsIgnoreCase("700") || Price.equalsIgnoreCase("800") || Price.equalsIgnoreCase("900") || Price.equalsIgnoreCase("1000")
				|| Price.equalsIgnoreCase("1500") || Price.equalsIgnoreCase("2000") || Price.equalsIgnoreCase("2500")) {
			return true;
		}

		else {
			return false;
		}
	}

	/**
	 * True only when the SIM maps to one of the five names listed. A Thailand SIM, which
	 * getCountry does map, returns false here.
	 */
	protected boolean isCountryAvailable() {
		String Country = getCountry(CONTEXT);
		if ((Country != null) && (Country.equalsIgnoreCase("Malaysia") || Country.equalsIgnoreCase("Indonesia") || Country.equalsIgnoreCase("Philippines")
				|| Country.equalsIgnoreCase("Singapore") || Country.equalsIgnoreCase("Sri Lanka")))
			return true;
		else {
			return false;
		}
	}

	/**
	 * Same test with an explicit context, which also replaces CONTEXT for later dialogs.
	 */
	protected boolean isCountryAvailable(Context ctx) {
		CONTEXT = ctx;
		String Country = getCountry(ctx);
		if ((Country != null) && (Country.equalsIgnoreCase("Malaysia") || Country.equalsIgnoreCase("Indonesia") || Country.equalsIgnoreCase("Philippines")
				|| Country.equalsIgnoreCase("Singapore") || Country.equalsIgnoreCase("Sri Lanka")))
			return true;
		else {
			return false;
		}
	}

	/**
	 * Joins with one space, so ("PHP", "50") gives "PHP 50"; the number itself is not formatted.
	 */
	protected String setCurrency(String currency, String price) {

		String append = currency + " " + price;

		return append;
	}

	/**
	 * Exact-match set of amounts from "10" to "2000"; "40" and "2500" are absent and return false.
	 */
	protected boolean isPhilippinesPricePoint(String p) {
		if (p.equalsIgnoreCase("10") || p.equalsIgnoreCase("20") || p.equalsIgnoreCase("30") || p.equalsIgnoreCase("50") || p.equalsIgnoreCase("60")
				|| p.equalsIgnoreCase("70") || p.equalsIgnoreCase("70") || p.equalsIgnoreCase("80") || p.equalsIgnoreCase("90") || p.equalsIgnoreCase("100")
				|| p.equalsIgnoreCase("150") || p.equalsIgnoreCase("200") || p.equalsIgnoreCase("250") || p.equalsIgnoreCase("300")
				|| p.equalsIgnoreCase("400") || p.equalsIgnoreCase("500") || p.equalsIgnoreCase("600") || p.equalsIgnoreCase("700")
				|| p.equalsIgnoreCase("800") || p.equalsIgnoreCase("900") || p.equalsIgnoreCase("1000") || p.equalsIgnoreCase("1500")
				|| p.equalsIgnoreCase("2000"))
			return true;
		else {
			return false;
		}

	}

	/**
	 * Fetches per-game credentials with the loopj AsyncHttpClient instead of an AsyncTask. A
	 * progress dialog opens in onStart and is cancelled in both outcomes. On success the response
	 * goes through the same sentinel checks as idResult, and fields 1 and 2 go to initTuneDCB,
	 * here without trimming the key. When offline no request is made and a popup says so.
	 */
	private void getTuneCred(String id) {
		String url = "http://203.0.113.10/Game/API/GetInfo.aspx?telco=tunetalk&forestID=" + id;
		AsyncHttpClient client = new AsyncHttpClient();
		if (isNetworkAvailable()) {
			client.get(CONTEXT, url, new TextHttpResponseHandler() {
				private ProgressDialog dialog;

				@Override
				public void onStart() {
					super.onStart();
					dialog = ProgressDialog.show(CONTEXT, "Initializing", "Please Wait...", true);
				}

				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					dialog.cancel();
				}

				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					dialog.cancel();
					String[] split = responseString.split(";");
					if (responseString.contains("Failed Connect")) {
						popup("Error!", responseString);
					} else if (responseString.contains("Error")) {
						popup("Error!", responseString);
					} else if (responseString.contains("Game not Exist")) {
						popup("Service Unavailable", "Invalid ForestID and ForestKey");
					} else {
						initTuneDCB(split[1], split[2]);
					}
				}
			});
		} else {
			popup("Error!", "No Internet");
		}
	}

	/**
	 * Downloads and decodes the logo on a background thread; any failure is printed and yields
	 * null. onPostExecute runs on the main thread and writes into img as it stands at that moment,
	 * or logs when there is no bitmap.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... args) {
			bitmap = null;
			// try-with-resources closes the stream whether or not decoding succeeds.
			try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
				bitmap = BitmapFactory.decodeStream(in);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				img.setImageBitmap(image);
			} else {
				helper.logger("Error Getting Image");
			}
		}
	}

	/**
	 * Runs the title request. Its progress dialog needs applicationContext, which reqAppsName sets
	 * before execute. After the fetch, the progress dialog is cancelled before AppsName runs, so
	 * the next dialog does not open on top of it.
	 */
	private class CallWebPageTask0 extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			helper.logger("Server: Get Game Name Initialized");
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			AppsName(result);
			helper.logger("Server: Get Game Name Completed\n Result: " + result);
		}

	}

	/**
	 * Requests per-game credentials for the first Malaysian path, sending only the ID, URL-encoded
	 * as UTF-8. The response reaches idResult through CallWebPageTas.
	 */
	public void GetAppName(String id) {
		CallWebPageTas tas = new CallWebPageTas();
		tas.applicationContext = CONTEXT;
		String url = null;
		try {
			url = "http://203.0.113.10/Game/API/GetInfo.aspx?telco=tunetalk&forestID=" + URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		tas.execute(new String[] { url });
	}

	/**
	 * Same shape as CallWebPageTask0, but hands the response to idResult.
	 */
	private class CallWebPageTas extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger("Get TuneTalk Game ID and Key Initialized");
		}

		@Override
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			idResult(result);
			helper.logger("Get TuneTalk Game ID and Key Completed\nResult: " + result);
		}

	}

	/**
	 * Applies the same sentinel checks as AppsName but reports failures through popups. On
	 * success, fields 1 and 2 become the ID and key: "x;A;B\n" gives "A" and "B" once the trailing
	 * newline from request() is trimmed off the key.
	 */
	private void idResult(String app) {

		String[] split = app.split(";");
		helper.logger("Get TuneTalk Game ID and KeyStatus: " + app);
		if (app.contains("Failed Connect")) {
			popup("Error!", app);
		} else if (app.contains("Error")) {
			popup("Error!", app);
		} else if (app.contains("Game not Exist")) {
			popup("Service Unavailable", "Invalid ForestID and ForestKey");
		} else {
			initTuneDCB(split[1], split[2].trim());
			helper.logger("Get TuneTalk Game ID and Key Succesful");
		}
	}

	/**
	 * Starts the operator payment with the fetched ID and key in place of APP_ID and APP_SECRET,
	 * together with AMOUNT and ITEM.
	 */
	private void initTuneDCB(String id, String key) {

		TuneDCB tuneDCB = new TuneDCB(CONTEXT, helper);

		tuneDCB.TuneDCBPay(CONTEXT, AMOUNT, ITEM, id, key,helper);

	}

	/**
	 * Throws AseandcbException for a null CONTEXT, an empty array, or any entry that is not one or
	 * more ASCII digits. {"100","5000"} passes; {"100","1.50"} fails on the second entry.
	 */
	private void checkParams(String[] price) {
		if (CONTEXT == null) {
			throw new AseandcbException("Null Context\n" + "Please provide correct application context");
		} else if (price.length == 0) {
			throw new AseandcbException("No Price Points\n" + "Please provide Price Points");
		} else {
			for (int i = 0; i < price.length; i++) {
				String numeric = "[0-9]+";

				if (price[i].matches(numeric)) {
					continue;
				} else {
					throw new AseandcbException("Invalid Price Point\n" + "Price Points cannot contain Alphabetic characters");
				}
			}
		}

	}

	/**
	 * Checks run in order and the first failure throws: null CONTEXT, empty price, a price with
	 * any non-digit, a country made only of digits, then an empty country. A country such as "MY1"
	 * passes, because only an all-digit country is rejected.
	 */
	private void checkParams(String price, String country) {
		if (CONTEXT == null) {
			throw new AseandcbException("Null Context\n" + "Please provide correct application context");
		} else if (price.equalsIgnoreCase("")) {
			throw new AseandcbException("No Price Points\n" + "Please provide Price Point");
		} else if (!price.matches("[0-9]+")) {
			throw new AseandcbException("Invalid Price Point\n" + "Price Points cannot contain Alphabetic characters");
		} else if (country.matches("[0-9]+")) {
			throw new AseandcbException("Invalid Country\n" + "Country variable cannot contain numeric characters");
		} else if (country.equalsIgnoreCase("")) {
			throw new AseandcbException("Invalid Country\n" + "Country variable cannot be null");
		}

	}

	/**
	 * Compares the SIM-derived country name with countryReq, ignoring case.
	 */
	private boolean checkCountry(String countryReq) {
		if (getCountry(CONTEXT).equalsIgnoreCase(countryReq)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * True when helper.getImsi returns a non-empty string. An exception from that call is logged
	 * and counts as unavailable.
	 */
	private boolean isImsiAvailable() {
		boolean av = false;
		try {
			if (!helper.getImsi().isEmpty()) {
				helper.logger("TuneTalk Available");
				av = true;
			} else {
				helper.logger("TuneTalk Unavailable");
			}
		} catch (Exception e) {
			helper.logger("Error Detecting SIM\n"+e.toString());
		}
		return av;
	}

	/**
	 * True only when an active network exists and reports itself connected. It gates the logo
	 * fetch in popup and the request in getTuneCred.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Returns the current helper; once detectTest has run, this is the replacement instance.
	 */
	public AdcbHelper getHelper() {
		return this.helper;
	}

}
