package com.galnelin.wrist.model;

public class GenderEvent {
    private String gender;

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }
}
