/*
 * Looks up a drawable resource by its name in the app's own package at run time.
 */
package cn.ralrotra.client1135917.api;

import android.content.Context;

public class Func {
    /** The id of the drawable with this name, 0 when there is none. */
    public static int getDrawableID(Context cntx, String name) {
        return cntx.getResources().getIdentifier(name, "drawable", cntx.getPackageName());
    }
}
