/*
 * Gson binds one country's JSON object to these public fields, including its nested array of
 * Operator entries.
 */
package com.prilaro.mcoin.model.gson;

import com.google.gson.annotations.SerializedName;

public class Country {

	@SerializedName("countryId")
	public String countryId;
	@SerializedName("name")
	public String name;
	@SerializedName("mcc")
	public String mcc;
	@SerializedName("languageCode")
	public String languageCode;
	@SerializedName("currencySymbol")
	public String currencySymbol;
	@SerializedName("operators")
	public Operator[] operators;
}
