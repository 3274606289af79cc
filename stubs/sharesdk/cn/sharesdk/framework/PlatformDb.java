/*
 * Stand-in for the ShareSDK third-party sign-in service (not served by any registry): a platform
 * signs in when asked, with a user id kept on this device, and reports it on a thread of its own.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private final String userId;

    PlatformDb(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
