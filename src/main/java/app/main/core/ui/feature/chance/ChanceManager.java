/*
 * Keeps the free-chance count in its own preferences file and answers whether chances are
 * unlimited. AppApplication loads the count once at start, and PostPictureRunnable stores each new
 * value.
 */
package app.main.core.ui.feature.chance;

import android.content.Context;

import com.alvilia.picflower.foundation.app.AppApplication;

/**
 * Keeps the free-chance count in SharedPreferences, so that a restart gives no chance back.
 */
public class ChanceManager {
    private static final ChanceManager INSTANCE = new ChanceManager();
    private static final String PREFS = "chance";
    private static final String KEY_FREE_CHANCE = "freeChance";
    /**
     * Returned when nothing is stored yet, so a first start has 3 chances.
     */
    private static final int FIRST_START_CHANCES = 3;

    /**
     * Whether a subscription is active. The app has no billing and talks to no store, so nothing
     * in it sets this: it answers unpaid.
     */
    public boolean subscriptionActive;

    public static ChanceManager getInstance() {
        return INSTANCE;
    }

    public boolean isUnlimited() {
        return subscriptionActive;
    }

    public int loadFreeChance() {
        return AppApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_FREE_CHANCE, FIRST_START_CHANCES);
    }

    public void storeFreeChance(int freeChance) {
        // apply() writes in the background. The in-memory count in AppApplication is already
        // current, so callers need not wait.
        AppApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_FREE_CHANCE, freeChance).apply();
    }
}
