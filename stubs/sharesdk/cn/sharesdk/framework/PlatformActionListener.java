/*
 * Stand-in for the ShareSDK third-party sign-in service (not served by any registry): a platform
 * signs in when asked, with a user id kept on this device, and reports it on a thread of its own.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
