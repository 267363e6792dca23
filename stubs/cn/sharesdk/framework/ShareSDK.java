/*
 * Stand-in for ShareSDK (a social sharing service). Sharing here goes through the system share
 * chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
