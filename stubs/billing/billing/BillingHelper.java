/*
 * Stand-in for the app store's billing service, which can't be had here. It owns nothing and a
 * purchase never completes, so every purchase check of the app stays in force.
 */
package billing;

import android.app.Activity;

public class BillingHelper {

    /** What can be bought: the user levels above the first. */
    public static final String[] PRODUCTS = {"level2", "level3", "level4"};

    public boolean isOwned(String product) {
        return false;
    }

    /** Returns whether the purchase completed: never. */
    public boolean purchase(Activity activity, String product) {
        return false;
    }
}
