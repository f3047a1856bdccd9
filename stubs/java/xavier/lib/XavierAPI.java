/*
 * Stand-in for the vendor's start-up SDK, which is not rebuilt: init and start do nothing and never throw.
 */
package xavier.lib;

import android.content.Context;

public class XavierAPI {

    public static void init(Context context) {
    }

    public static void start(Context context) {
    }
}
