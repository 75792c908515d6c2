/*
 * Holds one chat message: its time, text, image url, type and g_id, plus flags for own, unread and
 * broadcast messages. The constructor sets every field; only unRead can change afterwards, through
 * setUnRead.
 */
package com.brinorix.games2.model;

public class ChatModel {

    long time;
    String msg, img_url, type, g_id;
    boolean sentByMe, unRead, isBroadcast;

    public ChatModel(long time, String msg, String img_url, String type, String g_id, boolean sentByMe, boolean unRead, boolean isBroadcast) {
        this.time = time;
        this.msg = msg;
        this.img_url = img_url;
        this.type = type;
        this.g_id = g_id;
        this.sentByMe = sentByMe;
        this.unRead = unRead;
        this.isBroadcast = isBroadcast;
    }

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getType() {
        return type;
    }

    public String getG_id() {
        return g_id;
    }

    public boolean isSentByMe() {
        return sentByMe;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public boolean isBroadcast() {
        return isBroadcast;
    }
}
