package com.welvelix.common.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welvelix.common.util.DeviceUtils;

public final class MarketLauncher {

    public static final class MarketException extends Exception {
        public MarketException(String detailMessage, Exception cause) {
            super(detailMessage, cause);
        }
    }

    public static final class MarketType {
        public static final int market = 1;
        public static final int web = 2;
        public static final int fallback = 3;
        private static final int[] values = new int[]{market, web, fallback};

        protected MarketType() {
        }
    }

    private static String buildMarketUrl(int marketType, String packageName, String channel, String campaign) {
        StringBuilder urlBuilder = new StringBuilder();
        if (marketType == MarketType.web) {
            urlBuilder.append("https://play.google.com/store/apps/details?id=");
        } else {
            urlBuilder.append("market://details?id=");
        }
        urlBuilder.append(packageName);
        urlBuilder.append("&referrer=utm_source%3D").append(channel);
        urlBuilder.append("%26utm_medium%3D").append(campaign);
        urlBuilder.append("%26utm_campaign%3D").append(campaign);
        return urlBuilder.toString();
    }

    public static void openMarket(Context context, String packageName, String channel, String campaign) {
        // The || short-circuits, so the web URL is built and tried only after the market URL found
        // no handler.
        if (tryStartMarket(context, buildMarketUrl(MarketType.market, packageName, channel, campaign))
                || tryStartMarket(context, buildMarketUrl(MarketType.web, packageName, channel, campaign))) {
            return;
        }
        Toast.makeText(context, context.getString(UiResources.StringIds.th_dialog_content_open_android_market_failed), Toast.LENGTH_LONG).show();
    }

    private static boolean tryStartMarket(Context context, String url) {
        Intent marketLookupIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs the new-task flag.
        if (!(context instanceof Activity)) {
            marketLookupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String packageName = null;
        if (DeviceUtils.isPackageInstalled(context, "com.android.vending")) {
            packageName = "com.android.vending";
        }

        if (packageName != null) {
            marketLookupIntent.setPackage(packageName);
            try {
                context.startActivity(marketLookupIntent);
                return true;
            } catch (ActivityNotFoundException e2) {
                // A fresh intent without a package lets any app that handles the URL take it.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e3) {
                }
            }
        } else {
            try {
                context.startActivity(marketLookupIntent);
                return true;
            } catch (ActivityNotFoundException e4) {
            }
        }
        // Reached only when every start attempt threw ActivityNotFoundException.
        return false;
    }
}
