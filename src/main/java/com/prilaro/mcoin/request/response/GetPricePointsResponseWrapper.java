package com.prilaro.mcoin.request.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a price-point listing into a version string and a list of PricePoint entries. When the
 * response is a known error code, both stay null. All parsing happens once in the constructor, and
 * the getters return its results.
 */
public class GetPricePointsResponseWrapper extends ResponseWrapper {

    private String mVersion;
    private List<PricePoint> mPricePoints;

    public String getVersion() {
        return this.mVersion;
    }

    public List<PricePoint> getPricePoints() {
        return this.mPricePoints;
    }

    public GetPricePointsResponseWrapper(String response) {
        super(response);

        if (!this.hasErrorCode()) {
            // Splits on runs of CR and LF, so blank lines disappear. The first line holds the
            // version as key=value, and each later line holds one price point.
            String[] response_lines = response.split("[\\r\\n]+");
            // Takes the segment after the first '=' and before any second one; for example "v=12"
            // gives "12". A first line with no '=' throws ArrayIndexOutOfBoundsException.
            this.mVersion = response_lines[0].split("=")[1];
            this.mPricePoints = new ArrayList<PricePoint>();
            for (int i = 1; i < response_lines.length; i++) {
                PricePoint pricePoint = new PricePoint();
                // Each entry has the form country.price.operator=account. For example,
                // "55.199.3=4321" gives country "55", price "199", operator "3" and large account
                // "4321". A key with fewer than three dot-separated parts, or a line with no '=',
                // throws ArrayIndexOutOfBoundsException.
                pricePoint.setCountryId(response_lines[i].split("=")[0].split("\\.")[0]);
                pricePoint.setPriceValue(response_lines[i].split("=")[0].split("\\.")[1]);
                pricePoint.setOperatorId(response_lines[i].split("=")[0].split("\\.")[2]);
                pricePoint.setLargeAccount(response_lines[i].split("=")[1]);
                this.mPricePoints.add(pricePoint);
            }
        }
    }

    /**
     * Non-static inner class, so each instance refers to its enclosing wrapper. All values are
     * kept as the raw strings taken from the response.
     */
    public class PricePoint {

        private String mCountryId;
        private String mPriceValue;
        private String mOperatorId;
        private String mLargeAccount;

        public String getCountryId() {
            return this.mCountryId;
        }

        public void setCountryId(String mCountryId) {
            this.mCountryId = mCountryId;
        }

        public String getPriceValue() {
            return this.mPriceValue;
        }

        public void setPriceValue(String mPriceValue) {
            this.mPriceValue = mPriceValue;
        }

        public String getOperatorId() {
            return this.mOperatorId;
        }

        public void setOperatorId(String mOperatorId) {
            this.mOperatorId = mOperatorId;
        }

        public String getLargeAccount() {
            return this.mLargeAccount;
        }

        public void setLargeAccount(String mLargeAccount) {
            this.mLargeAccount = mLargeAccount;
        }

    }

}
