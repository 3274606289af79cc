/*
 * Holds one nickname string, with the same shape as CommNicknameEvent.
 */
package com.galnelin.wrist.model;

public class NicknameEvent {
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
