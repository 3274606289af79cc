/*
 * Holds one head image URL string, written and read through its accessors.
 */
package com.galnelin.wrist.model;

public class HeadUrlEvent {
    private String headUrl;

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
