/*
 * Stand-in for the ad networks the app was built against (Facebook Audience Network, Baidu, AdMob), which
 * are not rebuilt: every ad request is answered "no ad". The request's failure callback runs on the main
 * thread; the loaded and clicked callbacks never run.
 */
package adnetwork;

import android.os.Handler;
import android.os.Looper;

public class AdNetwork {

    public static void request(String placement, Runnable onLoaded, Runnable onClicked, Runnable onFailed) {
        new Handler(Looper.getMainLooper()).post(onFailed);
    }
}
