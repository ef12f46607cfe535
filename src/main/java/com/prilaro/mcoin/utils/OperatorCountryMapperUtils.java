/*
 * Answers operator and country questions from a JSON table in a raw resource, keyed by mobile
 * country code (MCC) and mobile network code (MNC). Each public lookup reads the whole resource
 * and parses it with Gson into countries with nested operators. It then returns the matching field
 * of the first match, or null when nothing matches. getPrice combines two of these lookups with a
 * locale currency format.
 */
package com.prilaro.mcoin.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.model.gson.CountriesWrapper;
import com.prilaro.mcoin.model.gson.Country;
import com.prilaro.mcoin.model.gson.Operator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;

public class OperatorCountryMapperUtils {

	private static final int OPERATOR_MAPPING_RESOURCE_IDENTIFIER = R.raw.operator_mapping;

	/**
	 * Lines are joined without separators, which is harmless for JSON. Returns null if reading
	 * fails.
	 */
	private static String readRawResource(Context context, int resourceId) {
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				// Nothing is left to release
			}
		}

		return sb.toString();
	}

	public static String getOperatorId(Context context, String mcc, String mnc) {
		// The resource is read and parsed again on every call; no result is cached.
		String jsonString = readRawResource(context, OPERATOR_MAPPING_RESOURCE_IDENTIFIER);

		Gson gson = new Gson();
		CountriesWrapper cw = gson.fromJson(jsonString, CountriesWrapper.class);

		for (Country country : cw.countries) {
			for (Operator operator : country.operators) {
				// Both codes must match, and the first matching operator wins. The mcc is checked
				// for each operator, so a country with a different mcc is scanned to the end
				// without a hit.
				if (country.mcc.equals(mcc) && operator.mnc.equals(mnc)) {
					return operator.operatorId;
				}
			}
		}

		return null;
	}

	public static String getCountryId(Context context, String mcc) {
		String jsonString = readRawResource(context, OPERATOR_MAPPING_RESOURCE_IDENTIFIER);

		Gson gson = new Gson();
		CountriesWrapper cw = gson.fromJson(jsonString, CountriesWrapper.class);

		for (Country country : cw.countries) {
			if (country.mcc.equals(mcc)) {
				return country.countryId;
			}
		}
		return null;
	}

	public static String getCurrencySymbol(Context context, String mcc) {
		String jsonString = readRawResource(context, OPERATOR_MAPPING_RESOURCE_IDENTIFIER);

		Gson gson = new Gson();
		CountriesWrapper cw = gson.fromJson(jsonString, CountriesWrapper.class);

		for (Country country : cw.countries) {
			if (country.mcc.equals(mcc)) {
				return country.currencySymbol;
			}
		}
		return null;
	}

	public static String getLanguageCode(Context context, String mcc) {
		String jsonString = readRawResource(context, OPERATOR_MAPPING_RESOURCE_IDENTIFIER);

		Gson gson = new Gson();
		CountriesWrapper cw = gson.fromJson(jsonString, CountriesWrapper.class);

		for (Country country : cw.countries) {
			if (country.mcc.equals(mcc)) {
				return country.languageCode;
			}
		}
		return null;
	}
	
	public static String getPrice(Context context, String mcc, String price) {
		String languageCode = getLanguageCode(context, mcc);
		String currencySymbol =  getCurrencySymbol(context, mcc);
		
		// languageCode must have the form language-country, as in "en-US"; a code without a hyphen
		// makes index [1] throw. An unknown mcc leaves languageCode null, which throws here too.
		NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale(languageCode.split("-")[0], languageCode.split("-")[1]));
		// price is in hundredths of the unit: "250" becomes 2.5 and formats as "$2.50" for en-US.
		String formattedPrice = numberFormat.format(Double.valueOf(price) / 100);
		// Each run of characters other than digits, comma, dot and space is replaced by the
		// table's symbol. So "$2.50" becomes the symbol followed by "2.50", and quoteReplacement
		// keeps any '$' or '\' in the symbol literal.
		return formattedPrice.replaceAll("[^0-9,. ]+", Matcher.quoteReplacement(currencySymbol));
	}

}
