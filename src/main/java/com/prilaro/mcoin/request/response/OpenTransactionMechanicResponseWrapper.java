package com.prilaro.mcoin.request.response;

/**
 * Treats the whole response as the new transaction id unless it parses to a known error code, in
 * which case getTransactionId returns null.
 */
public class OpenTransactionMechanicResponseWrapper extends ResponseWrapper {

	private String mTransactionId;
	
	public String getTransactionId() {
		return this.mTransactionId;
	}
	
	public OpenTransactionMechanicResponseWrapper(String response) {
		super(response);
		if (!this.hasErrorCode()) {
			this.mTransactionId = response;
		}
	}
}
