/*
 * Holds a height kept as a String, not parsed to a number.
 */
package com.galnelin.wrist.model;

public class HeightEvent {
    private String height;

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return height;
    }
}
