/*
 * Stand-in for the ShareSDK third-party sign-in service (not served by any registry): a platform
 * signs in when asked, with a user id kept on this device, and reports it on a thread of its own.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        }
        return null;
    }
}
