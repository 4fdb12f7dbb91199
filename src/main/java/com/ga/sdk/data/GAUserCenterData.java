/*
 * Holds the user center's contact settings taken from a server reply; the class offers setters
 * only, and contactOpen is kept as the raw int without being turned into a boolean.
 */
package com.ga.sdk.data;

/**
 * Contact settings of the user center (/user/center).
 */
public class GAUserCenterData {
    private int contactOpen;
    private String email;
    private String facebook;
    private String twitter;

    public void setContactOpen(int contactOpen) {
        this.contactOpen = contactOpen;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }
}
