/*
 * Holds one notification's title, message and long DATE; the constructor sets them, and they are
 * exposed only through getters.
 */
package com.brinorix.games2.model;

public class NotificationModel {

    String TITLE, MSG;
    long DATE;

    public NotificationModel(String TITLE, String MSG, long DATE) {
        this.TITLE = TITLE;
        this.MSG = MSG;
        this.DATE = DATE;
    }

    public String getTITLE() {
        return TITLE;
    }

    public String getMSG() {
        return MSG;
    }

    public long getDATE() {
        return DATE;
    }
}
