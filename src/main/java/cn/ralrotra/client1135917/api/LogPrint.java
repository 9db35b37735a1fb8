/*
 * Sends debug messages to the Android log under the given tag.
 */
package cn.ralrotra.client1135917.api;

import android.util.Log;

public class LogPrint {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
