/*
 * Gson maps the top-level "countries" JSON array onto Country objects.
 */
package com.prilaro.mcoin.model.gson;

import com.google.gson.annotations.SerializedName;

public class CountriesWrapper {

	@SerializedName("countries")
	public Country[] countries;
}
