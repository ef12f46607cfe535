/*
 * Gson binds one operator's JSON object to these fields by their serialized names.
 */
package com.prilaro.mcoin.model.gson;

import com.google.gson.annotations.SerializedName;

public class Operator {

	@SerializedName("operatorId")
	public String operatorId;
	@SerializedName("mnc")
	public String mnc;
	@SerializedName("name")
	public String name;
}
