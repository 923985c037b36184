package art.color.planet.paint.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Wrappers around the framework's startActivity calls. A null intent is ignored.
 */
public class ActivityUtils {

    /**
     * A context that is not an Activity starts the screen in a new task, as the framework requires.
     */
    public static void startActivity(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Fragment fragment, Intent intent) {
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    public static void startActivityFromFragment(Fragment fragment, Intent intent) {
        startActivity(fragment, intent);
    }

    /**
     * Returns false when no app can handle the intent, instead of throwing.
     */
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes to the fragment's onActivityResult.
     */
    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResult(activity, intent, requestCode);
    }

    public static void startForResultFromFragment(Fragment fragment, Intent intent, int requestCode) {
        startActivityForResult(fragment, intent, requestCode);
    }

    public static void startActivityForResultFromFragment(Fragment fragment, Intent intent, int requestCode) {
        startActivityForResult(fragment, intent, requestCode);
    }
}
