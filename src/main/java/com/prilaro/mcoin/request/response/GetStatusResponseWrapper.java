package com.prilaro.mcoin.request.response;

import com.prilaro.mcoin.exception.MOBillingPhaseInvalidCodeException;
import com.prilaro.mcoin.exception.MTBillingPhaseInvalidCodeException;

/**
 * Interprets a status response in one of two ways, chosen by the BillingType the caller passes in.
 * For MO, the comma-separated response gives a phase code, a keyword and a large account. For MT,
 * only the phase code is read. Phase codes map to MOBillingPhase or MTBillingPhase through their
 * fromString lookups, and an unknown code leaves the phase null instead of failing construction.
 * An error response leaves every parsed field null.
 */
public class GetStatusResponseWrapper extends ResponseWrapper {

    /**
     * Set before the error check, so it holds the caller's value even for an error response.
     */
    private BillingType mBillingType;
    private MOBillingPhase mMOBillingPhase;
    private MTBillingPhase mMTBillingPhase;
    private String mKeyword;
    private String mLargeAcccount;
	private String mDigit1;
	private String mDigit2;

    public BillingType getBillingType() {
        return this.mBillingType;
    }

    public MOBillingPhase getMOBillingPhase() {
        return this.mMOBillingPhase;
    }

    public MTBillingPhase getMTBillingPhase() {
        return this.mMTBillingPhase;
    }

    public String getKeyword() {
        return this.mKeyword;
    }

    public String getLargeAccount() {
        return this.mLargeAcccount;
    }
	
	
    public GetStatusResponseWrapper(String response, BillingType billingType) {
        super(response);
        this.mBillingType = billingType;

        if (!this.hasErrorCode()) {
            switch (billingType) {
                case MO:
                    try {
                        // The first field is the phase code. An unknown code is swallowed and
                        // leaves mMOBillingPhase null, but parsing continues. For example,
                        // "200,KEY,4321" gives WAITING_MESSAGE, "KEY" and "4321".
                        this.mMOBillingPhase = MOBillingPhase.fromString(response.split(",")[0]);
                    } catch (MOBillingPhaseInvalidCodeException e) {
                    }
                    // Requires at least three non-empty-trailing fields, because split drops
                    // trailing empty strings. "200,KEY," therefore has only two fields, and index
                    // 2 throws ArrayIndexOutOfBoundsException out of the constructor.
                    this.mKeyword = response.split(",")[1];
                    this.mLargeAcccount = response.split(",")[2];
                    break;
                case MT:
                    try {
                        // For MT, only the phase is read and any further fields are ignored. An
                        // unknown code leaves mMTBillingPhase null.
                        this.mMTBillingPhase = MTBillingPhase.fromString(response.split(",")[0]);
                    } catch (MTBillingPhaseInvalidCodeException e) {
                    }
                    break;
                default:
                    break;
            }

        }
    }

    ;

    public enum BillingType {

        MO, MT

    }

    /**
     * Codes are matched as exact strings, so "0200" or "200 " match nothing. Code 203 also appears
     * in MTBillingPhase, so the caller's BillingType decides which enum it maps to.
     */
    public enum MOBillingPhase {

        WAITING_MESSAGE("200"),
        NOTIFYING_PARTNER("203");

        private final String mPhaseCode;

        MOBillingPhase(String phaseCode) {
            this.mPhaseCode = phaseCode;
        }

        public final String getPhaseCode() {
            return this.mPhaseCode;
        }

        /**
         * Linear scan that calls equals on phaseCode, so phaseCode must not be null. An unmatched
         * code throws the checked exception.
         */
        public static MOBillingPhase fromString(final String phaseCode) throws MOBillingPhaseInvalidCodeException {
            for (MOBillingPhase phaseResponse : MOBillingPhase.values()) {
                if (phaseCode.equals(phaseResponse.mPhaseCode)) {
                    return phaseResponse;
                }
            }
            throw new MOBillingPhaseInvalidCodeException("Invalid phase code");
        }

    }

    public enum MTBillingPhase {

        PASSWORD_SENT("201"),
        MESSAGE_SENT("202"),
        NOTIFYING_PARTNER("203"),
        WAITING_CONFIRMATION("204");

        private final String mPhaseCode;

        MTBillingPhase(String phaseCode) {
            this.mPhaseCode = phaseCode;
        }

        public final String getPhaseCode() {
            return this.mPhaseCode;
        }

        /**
         * Same lookup as MOBillingPhase.fromString, applied to the four MT codes 201 through 204.
         */
        public static MTBillingPhase fromString(final String phaseCode) throws MTBillingPhaseInvalidCodeException {
            for (MTBillingPhase phaseResponse : MTBillingPhase.values()) {
                if (phaseCode.equals(phaseResponse.mPhaseCode)) {
                    return phaseResponse;
                }
            }
            throw new MTBillingPhaseInvalidCodeException("Invalid phase code");
        }

    }

}
