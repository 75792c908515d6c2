/*
 * A record of a placed bid, holding name, type, numbers, open/close, date and game as strings plus
 * three doubles for points, previous points and bid amount. Two constructors differ only in
 * whether BID_AMOUNT is given. The eight-argument form leaves it at 0.0, so readers cannot tell an
 * unset amount from a zero one.
 */
package com.brinorix.games2.model;

public class MainBidModel {

    String NAME, TYPE, OPEN_CLOSE, DATE, GAME, NUMBERS;

    /**
     * Doubles default to 0.0, which is also what the no-argument constructor leaves in all three.
     */
    double POINTS, PREVIOUS_POINTS, BID_AMOUNT;

    public MainBidModel() {
    }

    /**
     * NUMBERS is the third argument, ahead of OPEN_CLOSE, DATE and GAME, which reverses the field
     * declaration order for those strings.
     */
    public MainBidModel(String NAME, String TYPE, String NUMBERS, String OPEN_CLOSE, String DATE, String GAME, double POINTS, double PREVIOUS_POINTS) {
        this.NAME = NAME;
        this.TYPE = TYPE;
        this.NUMBERS = NUMBERS;
        this.OPEN_CLOSE = OPEN_CLOSE;
        this.DATE = DATE;
        this.GAME = GAME;
        this.POINTS = POINTS;
        this.PREVIOUS_POINTS = PREVIOUS_POINTS;
    }

    /**
     * Same order as the eight-argument form, with BID_AMOUNT appended as the final argument.
     */
    public MainBidModel(String NAME, String TYPE, String NUMBERS, String OPEN_CLOSE, String DATE, String GAME, double POINTS, double PREVIOUS_POINTS, double BID_AMOUNT) {
        this.NAME = NAME;
        this.TYPE = TYPE;
        this.NUMBERS = NUMBERS;
        this.OPEN_CLOSE = OPEN_CLOSE;
        this.DATE = DATE;
        this.GAME = GAME;
        this.POINTS = POINTS;
        this.PREVIOUS_POINTS = PREVIOUS_POINTS;
        this.BID_AMOUNT = BID_AMOUNT;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getNUMBERS() {
        return NUMBERS;
    }

    public void setNUMBERS(String NUMBERS) {
        this.NUMBERS = NUMBERS;
    }

    public String getOPEN_CLOSE() {
        return OPEN_CLOSE;
    }

    public void setOPEN_CLOSE(String OPEN_CLOSE) {
        this.OPEN_CLOSE = OPEN_CLOSE;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

    public double getPOINTS() {
        return POINTS;
    }

    public void setPOINTS(double POINTS) {
        this.POINTS = POINTS;
    }

    public double getPREVIOUS_POINTS() {
        return PREVIOUS_POINTS;
    }

    public void setPREVIOUS_POINTS(double PREVIOUS_POINTS) {
        this.PREVIOUS_POINTS = PREVIOUS_POINTS;
    }

    public double getBID_AMOUNT() {
        return BID_AMOUNT;
    }

    public void setBID_AMOUNT(double BID_AMOUNT) {
        this.BID_AMOUNT = BID_AMOUNT;
    }

    public String getGAME() {
        return GAME;
    }

    public void setGAME(String GAME) {
        this.GAME = GAME;
    }
}
