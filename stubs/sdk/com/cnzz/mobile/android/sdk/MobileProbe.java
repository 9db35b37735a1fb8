// Stand-in for the MobileProbe analytics SDK, which no registry serves: it records nothing.
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {
    public static void onCreate(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
