/*
 * A Serializable holder for one bid, with string fields for the numbers, game, date, type and
 * open/close choice plus a double points value. Its three filling constructors set different
 * subsets of fields. Only the two-argument form sets NUMBER, which is what the panel adapters
 * display, while the others fill the open, mid and close numbers instead. Fields a constructor
 * does not set stay null, or 0.0 for POINTS, until a setter is called.
 */
package com.brinorix.games2.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets a bid or a list of them be written with Java serialization, so
 * every field type must stay serializable.
 */
public class BidModel implements Serializable {

    /**
     * Package-private, so classes in the model package can read these directly, bypassing the
     * getters.
     */
    String OPEN_NUMBERS, MID_NUMBERS, CLOSE_NUMBERS, GAME_NAME, DATE, TYPE, OPEN_CLOSE, NUMBER;
    double POINTS;

    public BidModel() {
    }

    /**
     * Leaves all numbers, game, date, type and open/close fields null; getNUMBER and getPOINTS are
     * the only getters with meaningful values.
     */
    public BidModel(String NUMBER, double POINTS) {
        this.POINTS = POINTS;
        this.NUMBER = NUMBER;
    }

    /**
     * Sets the three number groups, type and points, leaving GAME_NAME, DATE, OPEN_CLOSE and
     * NUMBER null.
     */
    public BidModel(String OPEN_NUMBERS,
                    String MID_NUMBERS,
                    String CLOSE_NUMBERS,
                    String TYPE,
                    double POINTS) {
        this.OPEN_NUMBERS = OPEN_NUMBERS;
        this.MID_NUMBERS = MID_NUMBERS;
        this.CLOSE_NUMBERS = CLOSE_NUMBERS;
        this.TYPE = TYPE;
        this.POINTS = POINTS;
    }
    
    /**
     * Fills every field except NUMBER, so getNUMBER returns null for bids built this way.
     */
    public BidModel(String OPEN_NUMBERS,
                    String MID_NUMBERS,
                    String CLOSE_NUMBERS,
                    String GAME_NAME,
                    String DATE,
                    String TYPE,
                    String OPEN_CLOSE,
                    double POINTS) {
        this.OPEN_NUMBERS = OPEN_NUMBERS;
        this.MID_NUMBERS = MID_NUMBERS;
        this.CLOSE_NUMBERS = CLOSE_NUMBERS;
        this.GAME_NAME = GAME_NAME;
        this.DATE = DATE;
        this.TYPE = TYPE;
        this.OPEN_CLOSE = OPEN_CLOSE;
        this.POINTS = POINTS;
    }

    public String getOPEN_NUMBERS() {
        return OPEN_NUMBERS;
    }

    public void setOPEN_NUMBERS(String OPEN_NUMBERS) {
        this.OPEN_NUMBERS = OPEN_NUMBERS;
    }

    public String getMID_NUMBERS() {
        return MID_NUMBERS;
    }

    public void setMID_NUMBERS(String MID_NUMBERS) {
        this.MID_NUMBERS = MID_NUMBERS;
    }

    public String getCLOSE_NUMBERS() {
        return CLOSE_NUMBERS;
    }

    public void setCLOSE_NUMBERS(String CLOSE_NUMBERS) {
        this.CLOSE_NUMBERS = CLOSE_NUMBERS;
    }

    public double getPOINTS() {
        return POINTS;
    }

    public void setPOINTS(double POINTS) {
        this.POINTS = POINTS;
    }

    public String getGAME_NAME() {
        return GAME_NAME;
    }

    public void setGAME_NAME(String GAME_NAME) {
        this.GAME_NAME = GAME_NAME;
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

    public String getOPEN_CLOSE() {
        return OPEN_CLOSE;
    }

    public void setOPEN_CLOSE(String OPEN_CLOSE) {
        this.OPEN_CLOSE = OPEN_CLOSE;
    }

    public String getNUMBER() {
        return NUMBER;
    }

    public void setNUMBER(String NUMBER) {
        this.NUMBER = NUMBER;
    }
}
