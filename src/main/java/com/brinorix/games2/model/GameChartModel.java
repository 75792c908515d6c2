/*
 * Holds one chart row of a date with open, mid and close values, all as strings.
 */
package com.brinorix.games2.model;

/**
 * The only constructor takes DATE first, followed by OPEN, MID and CLOSE; there is no no-argument
 * constructor.
 */
public class GameChartModel {

    String OPEN, MID, CLOSE, DATE;

    public GameChartModel(String DATE, String OPEN, String MID, String CLOSE) {
        this.DATE = DATE;
        this.OPEN = OPEN;
        this.MID = MID;
        this.CLOSE = CLOSE;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

    public String getOPEN() {
        return OPEN;
    }

    public void setOPEN(String OPEN) {
        this.OPEN = OPEN;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getCLOSE() {
        return CLOSE;
    }

    public void setCLOSE(String CLOSE) {
        this.CLOSE = CLOSE;
    }
}
