/*
 * A plain record of one deposit, with UPI, amount, balance, app and date all kept as strings, so
 * any arithmetic needs parsing first.
 */
package com.brinorix.games2.model;

/**
 * The no-argument constructor leaves every field null until setters run.
 */
public class DepositModel {

    String AMOUNT, DATE, BALANCE, UPI, APP;

    public DepositModel() {
    }

    /**
     * The parameter order (UPI, AMOUNT, BALANCE, APP, DATE) differs from the field declaration
     * order, so callers must match this order.
     */
    public DepositModel(String UPI, String AMOUNT, String BALANCE, String APP, String DATE) {
        this.UPI = UPI;
        this.AMOUNT = AMOUNT;
        this.BALANCE = BALANCE;
        this.APP = APP;
        this.DATE = DATE;
    }

    public String getUPI() {
        return UPI;
    }

    public void setUPI(String UPI) {
        this.UPI = UPI;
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
}
