package com.bravavik.android.view.bean;

/**
 * One message of the WeChat-follow chat panel (FoxJFView): msgType true is a message from the
 * other side (left row: text, up to three tappable link lines and an image), false one the user
 * sent (right row).
 */
public class ChatMsgEntity {
    private String name;
    private String date;
    private String text;
    private boolean msgType;
    private String imageUrl;
    private String link1;
    private String link2;
    private String link3;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public String getLink3() {
        return link3;
    }

    public void setLink3(String link3) {
        this.link3 = link3;
    }
}
