/*
 * Holds one withdrawal record whose seven values, amount, balance and date included, are all kept
 * as strings, so no parsing, rounding or date handling happens here and callers convert as needed.
 * The no-argument constructor leaves every field null; the full constructor and the setters store
 * values as given.
 */
package com.brinorix.games2.model;

public class WithdrawModel {
    String TYPE, PAYOUT_TO, AMOUNT, BALANCE, APP, DATE, PENDING;

    public WithdrawModel() {
    }

    /**
     * Arguments are seven strings in a fixed order, so a swapped pair such as AMOUNT and BALANCE
     * still compiles.
     */
    public WithdrawModel(String TYPE, String PAYOUT_TO, String AMOUNT, String BALANCE, String APP, String DATE, String PENDING) {
        this.TYPE = TYPE;
        this.PAYOUT_TO = PAYOUT_TO;
        this.AMOUNT = AMOUNT;
        this.BALANCE = BALANCE;
        this.APP = APP;
        this.DATE = DATE;
        this.PENDING = PENDING;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getPAYOUT_TO() {
        return PAYOUT_TO;
    }

    public void setPAYOUT_TO(String PAYOUT_TO) {
        this.PAYOUT_TO = PAYOUT_TO;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getBALANCE() {
        return BALANCE;
    }

    public void setBALANCE(String BALANCE) {
        this.BALANCE = BALANCE;
    }

    public String getAPP() {
        return APP;
    }

    public void setAPP(String APP) {
        this.APP = APP;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

    public String getPENDING() {
        return PENDING;
    }

    public void setPENDING(String PENDING) {
        this.PENDING = PENDING;
    }
}
