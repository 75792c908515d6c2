/*
 * A record of one game: its id and name, two results and a mid result, open and close times as
 * longs, and disable, hidden and today markers kept as strings. Comparing the times needs only the
 * long fields; the string markers are stored exactly as given, without interpretation.
 */
package com.brinorix.games2.model;

/**
 * Every string field is package-private and starts null unless the ten-argument constructor or a
 * setter assigns it.
 */
public class GameModel {

    String GAME_ID, GAME_NAME, DISABLE, HIDDEN, GAME_RESULT_1, GAME_RESULT_2, TODAY, MID_RESULT;
    /**
     * Numeric, so with the no-argument constructor both times are 0 rather than null.
     */
    long OPEN_TIME, CLOSE_TIME;

    public GameModel() {
    }

    /**
     * The argument order differs from the field declarations: the three results come before the
     * two times, and DISABLE, HIDDEN and TODAY come last, so swapping two string arguments
     * compiles silently.
     */
    public GameModel(String GAME_ID, String GAME_NAME, String GAME_RESULT_1, String GAME_RESULT_2, String MID_RESULT, long OPEN_TIME, long CLOSE_TIME, String DISABLE, String HIDDEN, String TODAY) {
        this.GAME_ID = GAME_ID;
        this.GAME_NAME = GAME_NAME;
        this.GAME_RESULT_1 = GAME_RESULT_1;
        this.GAME_RESULT_2 = GAME_RESULT_2;
        this.MID_RESULT = MID_RESULT;
        this.OPEN_TIME = OPEN_TIME;
        this.CLOSE_TIME = CLOSE_TIME;
        this.DISABLE = DISABLE;
        this.HIDDEN = HIDDEN;
        this.TODAY = TODAY;
    }

    public String getGAME_ID() {
        return GAME_ID;
    }

    public void setGAME_ID(String GAME_ID) {
        this.GAME_ID = GAME_ID;
    }

    public String getGAME_NAME() {
        return GAME_NAME;
    }

    public void setGAME_NAME(String GAME_NAME) {
        this.GAME_NAME = GAME_NAME;
    }

    public long getOPEN_TIME() {
        return OPEN_TIME;
    }

    public void setOPEN_TIME(long OPEN_TIME) {
        this.OPEN_TIME = OPEN_TIME;
    }

    public long getCLOSE_TIME() {
        return CLOSE_TIME;
    }

    public void setCLOSE_TIME(long CLOSE_TIME) {
        this.CLOSE_TIME = CLOSE_TIME;
    }

    public String getGAME_RESULT_1() {
        return GAME_RESULT_1;
    }

    public void setGAME_RESULT_1(String GAME_RESULT_1) {
        this.GAME_RESULT_1 = GAME_RESULT_1;
    }

    public String getGAME_RESULT_2() {
        return GAME_RESULT_2;
    }

    public void setGAME_RESULT_2(String GAME_RESULT_2) {
        this.GAME_RESULT_2 = GAME_RESULT_2;
    }

    public String getDISABLE() {
        return DISABLE;
    }

    public void setDISABLE(String DISABLE) {
        this.DISABLE = DISABLE;
    }

    public String getHIDDEN() {
        return HIDDEN;
    }

    public void setHIDDEN(String HIDDEN) {
        this.HIDDEN = HIDDEN;
    }

    public String getTODAY() {
        return TODAY;
    }

    public void setTODAY(String TODAY) {
        this.TODAY = TODAY;
    }

    public String getMID_RESULT() {
        return MID_RESULT;
    }

    public void setMID_RESULT(String MID_RESULT) {
        this.MID_RESULT = MID_RESULT;
    }
}
