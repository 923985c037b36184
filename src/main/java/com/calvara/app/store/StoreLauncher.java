package com.calvara.app.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvara.app.core.AppContext;

/**
 * Opens this app's page in the Play Store.
 */
public class StoreLauncher {

    /**
     * Opens the Play Store app, or the store web page when no store app handles the link. Throws
     * ActivityNotFoundException when neither can be opened.
     */
    public static void openStorePage() {
        Context context = AppContext.getContext();
        String packageName = context.getPackageName();
        try {
            startView(context, "market://details?id=" + packageName, "com.android.vending");
        } catch (ActivityNotFoundException e) {
            startView(context, "https://play.google.com/store/apps/details?id=" + packageName, null);
        }
    }

    private static void startView(Context context, String uri, String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
