package com.prilaro.mcoin.request.response;

/**
 * Splits a comma-separated non-error response into a direction and an operator id; for example,
 * "1,3" gives "1" and "3". Both fields stay null for an error code.
 */
public class TransactionMechanicResponseWrapper extends ResponseWrapper {

    private String mDirection;
    private String mOperatorId;
	private String mLastValue;

    public String getDirection() {
        return this.mDirection;
    }

    public String getOperatorId() {
        return this.mOperatorId;
    }

    public TransactionMechanicResponseWrapper(String response) {
        super(response);
        if (!this.hasErrorCode()) {
            this.mDirection = response.split(",")[0];
            // A response with no comma throws ArrayIndexOutOfBoundsException here.
            this.mOperatorId = response.split(",")[1];
        }
    }

}
