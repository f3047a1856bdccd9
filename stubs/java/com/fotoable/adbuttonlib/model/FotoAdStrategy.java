/*
 * Stand-in for the vendor's ad-strategy service, which is not rebuilt: it never has a strategy to give.
 */
package com.fotoable.adbuttonlib.model;

import android.content.Context;

public class FotoAdStrategy {

    public static String getMadWallInfo() {
        return "";
    }

    public static void loadStrategyOnceOnStartRemoved(Context context) {
    }
}
