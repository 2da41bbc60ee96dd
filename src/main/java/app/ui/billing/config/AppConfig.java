/*
 * Gives access to the configured subscription price. AppApplication creates the single instance
 * with the application context at start, so instance is null before then.
 */
package app.ui.billing.config;

import android.content.Context;

import com.alvilia.picflower.R;

public class AppConfig {
    public static AppConfig instance;

    public final Context context;

    public AppConfig(Context context) {
        this.context = context;
    }

    /**
     * The subscription price shown to the user.
     */
    public String getPrice() {
        return context.getString(R.string.subscription_price);
    }
}
