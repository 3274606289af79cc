/*
 * Stand-in for the ShareSDK third-party sign-in service (not served by any registry): a platform
 * signs in when asked, with a user id kept on this device, and reports it on a thread of its own.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
