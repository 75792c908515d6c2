/*
 * Holds one passbook row as plain mutable fields, and each of the five argument constructors fills
 * a different subset: a credit entry, a bid-and-win entry, a request entry with status and payout
 * target, a market entry carrying a nested list of further rows, and a bare played-number/total
 * pair. Fields a constructor does not touch keep Java defaults, 0 for numbers and null for strings
 * and the list, so a reader must know which constructor built a row before trusting a getter.
 * Getters and setters read and write the fields directly with no checks or conversion.
 */
package com.brinorix.games2.model;

import java.util.List;

public class PassbookModel {
    /**
     * Set by four of the five argument constructors; rows made with the played-number/total
     * constructor or the empty one keep 0 here.
     */
    long MILLI_TIME;
    double CREDITED_POINTS;
    double NEW_POINTS;
    String CREDITED_BY;
    String REASON;
    String TYPE;
    double REQUEST_POINTS;
    double RE_POINTS;
    String STATUS;
    String PAYOUT_TO;
    String MARKET;
    long NUMBERS;
    /**
     * PREVIOUS_POINTS is shared by the bid-and-win and market constructors, while POINTS is set
     * only by the market constructor.
     */
    double PREVIOUS_POINTS, POINTS;
    String GAME_TYPE;
    /**
     * Holds rows of this same type; the market constructor and the setter keep the caller's list
     * object itself, so later changes to that list show through here.
     */
    List<PassbookModel> PLAYED_NUMBER_LIST;
     /**
      * Separate from MARKET: the bid-and-win constructor fills MARKET_NAME and the market
      * constructor fills MARKET, and neither sets the other.
      */
     String MARKET_NAME;

    double WIN_POINTS;
    double CURRENT_POINTS;

    double BID_POINTS;
    /**
     * PLAYED_NUMBER pairs with TOTAL, and both are set only by the two-argument constructor or
     * their setters; BID_NUMBER comes from the bid-and-win constructor.
     */
    String BID_NUMBER, PLAYED_NUMBER;
    double TOTAL;

    /**
     * Leaves every field at its default, so a row built this way only carries data once setters
     * have run.
     */
    public PassbookModel() {
    }

    public PassbookModel(long MILLI_TIME, double CREDITED_POINTS, double NEW_POINTS, String CREDITED_BY, String REASON, String TYPE) {
        this.MILLI_TIME = MILLI_TIME;
        this.CREDITED_POINTS = CREDITED_POINTS;
        this.NEW_POINTS = NEW_POINTS;
        this.CREDITED_BY = CREDITED_BY;
        this.REASON = REASON;
        this.TYPE = TYPE;
    }

    /**
     * Arguments are positional and GAME_TYPE is the fourth, though it is assigned last; swapping
     * MARKET_NAME and GAME_TYPE at a call site still compiles because both are strings.
     */
    public PassbookModel(long MILLI_TIME, String TYPE, String MARKET_NAME, String GAME_TYPE, double PREVIOUS_POINTS, double WIN_POINTS, double CURRENT_POINTS, double BID_POINTS, String BID_NUMBER) {
        this.MILLI_TIME = MILLI_TIME;
        this.TYPE = TYPE;
        this.MARKET_NAME = MARKET_NAME;
        this.PREVIOUS_POINTS = PREVIOUS_POINTS;
        this.WIN_POINTS = WIN_POINTS;
        this.CURRENT_POINTS = CURRENT_POINTS;
        this.BID_POINTS = BID_POINTS;
        this.BID_NUMBER = BID_NUMBER;
        this.GAME_TYPE = GAME_TYPE;
    }

    /**
     * Leaves all credit, bid and market fields at their defaults; only time, type, the two point
     * amounts, status and payout target are filled.
     */
    public PassbookModel(long MILLI_TIME, String TYPE, double REQUEST_POINTS, double RE_POINTS, String STATUS, String PAYOUT_TO) {
        this.MILLI_TIME = MILLI_TIME;
        this.TYPE = TYPE;
        this.REQUEST_POINTS = REQUEST_POINTS;
        this.RE_POINTS = RE_POINTS;
        this.STATUS = STATUS;
        this.PAYOUT_TO = PAYOUT_TO;
    }

    public PassbookModel(long MILLI_TIME, String TYPE, String MARKET, long NUMBERS, double PREVIOUS_POINTS, double POINTS, String GAME_TYPE, List<PassbookModel> PLAYED_NUMBER_LIST) {
        this.MILLI_TIME = MILLI_TIME;
        this.TYPE = TYPE;
        this.MARKET = MARKET;
        this.NUMBERS = NUMBERS;
        this.PREVIOUS_POINTS = PREVIOUS_POINTS;
        this.POINTS = POINTS;
        this.GAME_TYPE = GAME_TYPE;
        this.PLAYED_NUMBER_LIST = PLAYED_NUMBER_LIST;
    }

    /**
     * Sets neither MILLI_TIME nor TYPE, so such rows carry a zero time and a null type.
     */
    public PassbookModel(String PLAYED_NUMBER, double TOTAL) {
        this.PLAYED_NUMBER = PLAYED_NUMBER;
        this.TOTAL = TOTAL;
    }

    public long getMILLI_TIME() {
        return MILLI_TIME;
    }

    public void setMILLI_TIME(long MILLI_TIME) {
        this.MILLI_TIME = MILLI_TIME;
    }

    public double getCREDITED_POINTS() {
        return CREDITED_POINTS;
    }

    public void setCREDITED_POINTS(double CREDITED_POINTS) {
        this.CREDITED_POINTS = CREDITED_POINTS;
    }

    public double getNEW_POINTS() {
        return NEW_POINTS;
    }

    public void setNEW_POINTS(double NEW_POINTS) {
        this.NEW_POINTS = NEW_POINTS;
    }

    public String getCREDITED_BY() {
        return CREDITED_BY;
    }

    public void setCREDITED_BY(String CREDITED_BY) {
        this.CREDITED_BY = CREDITED_BY;
    }

    public String getREASON() {
        return REASON;
    }

    public void setREASON(String REASON) {
        this.REASON = REASON;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public double getREQUEST_POINTS() {
        return REQUEST_POINTS;
    }

    public void setREQUEST_POINTS(double REQUEST_POINTS) {
        this.REQUEST_POINTS = REQUEST_POINTS;
    }

    public double getRE_POINTS() {
        return RE_POINTS;
    }

    public void setRE_POINTS(double RE_POINTS) {
        this.RE_POINTS = RE_POINTS;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getPAYOUT_TO() {
        return PAYOUT_TO;
    }

    public void setPAYOUT_TO(String PAYOUT_TO) {
        this.PAYOUT_TO = PAYOUT_TO;
    }

    public String getMARKET() {
        return MARKET;
    }

    public void setMARKET(String MARKET) {
        this.MARKET = MARKET;
    }

    public long getNUMBERS() {
        return NUMBERS;
    }

    public void setNUMBERS(long NUMBERS) {
        this.NUMBERS = NUMBERS;
    }

    public double getPOINTS() {
        return POINTS;
    }

    public void setPOINTS(double POINTS) {
        this.POINTS = POINTS;
    }

    public String getGAME_TYPE() {
        return GAME_TYPE;
    }

    public void setGAME_TYPE(String GAME_TYPE) {
        this.GAME_TYPE = GAME_TYPE;
    }

    public String getPLAYED_NUMBER() {
        return PLAYED_NUMBER;
    }

    public void setPLAYED_NUMBER(String PLAYED_NUMBER) {
        this.PLAYED_NUMBER = PLAYED_NUMBER;
    }

    public double getTOTAL() {
        return TOTAL;
    }

    public void setTOTAL(double TOTAL) {
        this.TOTAL = TOTAL;
    }

    /**
     * Returns the stored list itself, not a copy, and null when no list was ever given.
     */
    public List<PassbookModel> getPLAYED_NUMBER_LIST() {
        return PLAYED_NUMBER_LIST;
    }

    public void setPLAYED_NUMBER_LIST(List<PassbookModel> PLAYED_NUMBER_LIST) {
        this.PLAYED_NUMBER_LIST = PLAYED_NUMBER_LIST;
    }

    public String getMARKET_NAME() {
        return MARKET_NAME;
    }

    public void setMARKET_NAME(String MARKET_NAME) {
        this.MARKET_NAME = MARKET_NAME;
    }

    public double getPREVIOUS_POINTS() {
        return PREVIOUS_POINTS;
    }

    public void setPREVIOUS_POINTS(double PREVIOUS_POINTS) {
        this.PREVIOUS_POINTS = PREVIOUS_POINTS;
    }

    public double getWIN_POINTS() {
        return WIN_POINTS;
    }

    public void setWIN_POINTS(double WIN_POINTS) {
        this.WIN_POINTS = WIN_POINTS;
    }

    public double getCURRENT_POINTS() {
        return CURRENT_POINTS;
    }

    public void setCURRENT_POINTS(double CURRENT_POINTS) {
        this.CURRENT_POINTS = CURRENT_POINTS;
    }

    public double getBID_POINTS() {
        return BID_POINTS;
    }

    public void setBID_POINTS(double BID_POINTS) {
        this.BID_POINTS = BID_POINTS;
    }

    public String getBID_NUMBER() {
        return BID_NUMBER;
    }

    public void setBID_NUMBER(String BID_NUMBER) {
        this.BID_NUMBER = BID_NUMBER;
    }
}
