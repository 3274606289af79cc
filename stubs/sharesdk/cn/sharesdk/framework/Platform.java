/*
 * Stand-in for the ShareSDK third-party sign-in service (not served by any registry): a platform
 * signs in when asked, with a user id kept on this device, and reports it on a thread of its own.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final SharedPreferences store;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        store = context.getApplicationContext().getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
    }

    public abstract String getName();

    /** Whether a user is signed in on this platform. */
    public boolean isValid() {
        return store.contains(getName());
    }

    public void removeAccount() {
        store.edit().remove(getName()).commit();
    }

    public PlatformDb getDb() {
        return new PlatformDb(store.getString(getName(), ""));
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /** Signs the user in (a new id the first time) and reports the user's info. */
    public void showUser(String account) {
        if (!isValid()) {
            store.edit().putString(getName(), getName().toLowerCase() + "-" + UUID.randomUUID()).commit();
        }
        final HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("nickname", getName() + " user");
        // The answer comes after the caller's current work, on a thread of its own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(Platform.this, ACTION_USER_INFOR, info);
                        }
                    }
                }).start();
            }
        });
    }
}
