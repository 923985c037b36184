/*
 * Holds one login provider per requested type and routes calls to it. The constructor creates
 * every provider first and then initialises each with the activity. login and logout look the
 * provider up by type, and do nothing for a null or unregistered type. The host activity must
 * forward its results to onActivityResult, which hands each result to every provider; each
 * provider decides whether the result is its own. The static methods send local "login_success"
 * and "logout_success" broadcasts.
 */
package art.color.planet.paint.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialLoginManager {


    public static void broadcastLoginSuccess(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("login_success"));
    }

    public static void broadcastLogoutSuccess(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("logout_success"));
    }

    /**
     * Keyed by type, so a type listed twice keeps only the provider created last.
     */
    private final Map<LoginType, LoginProvider<?>> providers = new HashMap<>();

    public SocialLoginManager(Activity activity, List<LoginType> types) {

        for (LoginType type : types) {
            if (type != null) providers.put(type, type.createProvider());
        }
        for (LoginProvider<?> p : providers.values()) {
            p.init(activity);
        }
    }

    public void login(Activity activity, LoginType type, LoginResultListener listener) {

        if (type != null) {
            LoginProvider<?> provider = providers.get(type);
            if (provider != null) provider.login(activity, listener);
        }
    }

    public void logout(Activity activity, LoginType type, LogoutListener listener) {
        if (type != null) {
            LoginProvider<?> provider = providers.get(type);
            if (provider != null) provider.logout(activity, listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Every provider sees every result: Google filters by its request code, and Facebook hands
        // the result to its CallbackManager.
        for (LoginProvider<?> p : providers.values()) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static boolean isAnyFirstLogin() {
        // True when either type has never stored a non-empty user id.
        return LoginType.FACEBOOK.isFirstLogin() || LoginType.GOOGLE.isFirstLogin();
    }
}
