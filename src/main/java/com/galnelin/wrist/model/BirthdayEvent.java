package com.galnelin.wrist.model;

public class BirthdayEvent {
    private String birthday;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }
}
