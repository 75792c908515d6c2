/*
 * A per-market summary with name, id, type and date strings and two double totals for open and
 * close. The six-argument constructor takes DATE before TYPE. The no-argument form leaves the
 * strings null and both totals at 0.0.
 */
package com.brinorix.games2.model;

public class MarketModel {

    String MARKET_NAME, MARKET_ID, TYPE, DATE;
    /**
     * Kept as doubles, so summing many bids into them can pick up floating-point rounding, for
     * example 0.1 + 0.2 giving 0.30000000000000004.
     */
    double OPEN_TOTAL, CLOSE_TOTAL;

    public MarketModel() {
    }

    /**
     * Both totals are passed in already computed; the class only stores them and does no adding
     * itself.
     */
    public MarketModel(String MARKET_NAME, String MARKET_ID, String DATE, String TYPE, double OPEN_TOTAL, double CLOSE_TOTAL) {
        this.MARKET_NAME = MARKET_NAME;
        this.MARKET_ID = MARKET_ID;
        this.DATE = DATE;
        this.TYPE = TYPE;
        this.OPEN_TOTAL = OPEN_TOTAL;
        this.CLOSE_TOTAL = CLOSE_TOTAL;
    }

    public String getMARKET_NAME() {
        return MARKET_NAME;
    }

    public void setMARKET_NAME(String MARKET_NAME) {
        this.MARKET_NAME = MARKET_NAME;
    }

    public String getMARKET_ID() {
        return MARKET_ID;
    }

    public void setMARKET_ID(String MARKET_ID) {
        this.MARKET_ID = MARKET_ID;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public double getOPEN_TOTAL() {
        return OPEN_TOTAL;
    }

    public void setOPEN_TOTAL(double OPEN_TOTAL) {
        this.OPEN_TOTAL = OPEN_TOTAL;
    }

    public double getCLOSE_TOTAL() {
        return CLOSE_TOTAL;
    }

    public void setCLOSE_TOTAL(double CLOSE_TOTAL) {
        this.CLOSE_TOTAL = CLOSE_TOTAL;
    }
}
