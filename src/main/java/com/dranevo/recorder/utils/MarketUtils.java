/*
 * Opens an app's market page, falling back to a web URL when no activity can handle the market
 * link.
 */
package com.dranevo.recorder.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {
    private static final MarketUtils instance = new MarketUtils();

    public static MarketUtils getInstance() {
        return instance;
    }

    /** Opens the app's page in a market app, or the web page when no market app is installed. */
    public void jumpToMarket(Context context, String packageName, String fallbackUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a non-activity context, such as the application or a service, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
