/*
 * Lists the supported social logins. Each one carries a key prefix, a limit and a factory for its
 * provider. The prefix keeps each login's values in KeyValueStore apart. The first-login flag
 * reads true until a non-empty user id is stored for that type. isSignedIn needs both a cached SDK
 * account and a stored id, and it clears the stored id when the SDK has none.
 */
package art.color.planet.paint.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.calvara.app.base.util.KeyValueStore;

public enum LoginType {
    FACEBOOK("PREF_FACEBOOK_", 500, new ProviderFactory() {
        @Override
        public LoginProvider<AccessToken> create() {
            return new FacebookProvider();
        }
    }),
    GOOGLE("PREF_GOOGLE_", 500, new ProviderFactory() {
        @Override
        public LoginProvider<GoogleSignInAccount> create() {
            return new GoogleProvider();
        }
    });

    private final String prefix;
    private final int limit;
    private final ProviderFactory factory;

    private interface ProviderFactory {
        LoginProvider<?> create();
    }

    LoginType(String idpPrefix, int limit, ProviderFactory factory) {

        this.prefix = idpPrefix;
        this.limit = limit;
        this.factory = factory;
    }

    /**
     * For example, GOOGLE with "USER_ID" gives the key "PREF_GOOGLE_USER_ID".
     */
    private String prefixedKey(String key) {
        return prefix + key;
    }

    /**
     * Storing false marks a past login. Nothing shown here sets it back to true.
     */
    private void markFirstLoginDone() {
        KeyValueStore.getInstance().putBoolean(prefixedKey("IS_LOGIN"), false);
    }

    public int getLimit() {
        return limit;
    }

    public boolean isFirstLogin() {
        return KeyValueStore.getInstance().getBoolean(prefixedKey("IS_LOGIN"), true);
    }

    public String getUserId() {
        return KeyValueStore.getInstance().getString(prefixedKey("USER_ID"), null);
    }

    public void setUserId(String id) {
        KeyValueStore.getInstance().putString(prefixedKey("USER_ID"), id);
        if (!TextUtils.isEmpty(id)) {
            markFirstLoginDone();
        }
    }

    public String getUserName() {
        return KeyValueStore.getInstance().getString(prefixedKey("USER_NAME"), "");
    }

    public void setUserName(String userName) {
        KeyValueStore.getInstance().putString(prefixedKey("USER_NAME"), userName);
    }

    public boolean isSignedIn(Context context) {
        // A new uninitialised provider is enough here, since both getCachedAccount implementations
        // use only SDK statics.
        if (createProvider().getCachedAccount(context) != null) {
            return !TextUtils.isEmpty(getUserId());
        } else {
            // Drops a stale stored id when the SDK no longer holds an account.
            setUserId(null);
            return false;
        }
    }

    @Nullable
    public LoginProvider<?> createProvider() {
        return factory != null ? factory.create().withType(this) : null;
    }


}
