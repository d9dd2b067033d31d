/*
 * Plain stand-in for the xavier.lib ad SDK, which can't be had here: it starts nothing and shows
 * no ad.
 */
package xavier.lib;

import android.app.Activity;
import android.content.Context;

public class XavierAPI {

    public static void init(Context context) {
    }

    public static void start(Context context) {
    }

    public static void showInterstitial(Activity activity) {
    }
}
