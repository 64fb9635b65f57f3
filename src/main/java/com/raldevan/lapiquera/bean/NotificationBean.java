/*
 * A mutable holder for one message's title, body, category and icon key, all as text. The getters
 * and setters keep the fields' n prefix, as in getnTitle and setnBody, and none of them checks or
 * converts a value.
 */
package com.raldevan.lapiquera.bean;

/**
 * An inbox message. nIcon holds the subcategory, which picks the icon.
 */
public class NotificationBean {

    private String nTitle;
    private String nBody;
    private String nCategory;
    private String nIcon;

    public String getnTitle() {
        return nTitle;
    }

    public void setnTitle(String nTitle) {
        this.nTitle = nTitle;
    }

    public String getnBody() {
        return nBody;
    }

    public void setnBody(String nBody) {
        this.nBody = nBody;
    }

    public String getnCategory() {
        return nCategory;
    }

    public void setnCategory(String nCategory) {
        this.nCategory = nCategory;
    }

    public String getnIcon() {
        return nIcon;
    }

    public void setnIcon(String nIcon) {
        this.nIcon = nIcon;
    }
}
