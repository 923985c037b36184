/*
 * One constant per sign-in platform, each holding a preference-key prefix, a coin amount and a
 * factory for its Login. The user id, user name and first-login flag are stored in preferences
 * under prefix plus suffix, e.g. PREF_FACEBOOK_USER_ID. setId with a non-empty id also clears the
 * first-login flag. As a result, isFirstLogin stays false after the first successful login.
 */
package art.color.planet.paint.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.calvara.app.base.utils.GVPreferenceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public enum LoginConfig {
	FACEBOOK(
			"PREF_FACEBOOK_",
			LoginHelper.COINS_REWARD,
			new LoginInterfaceFactory() {
				@Override
				public Login<AccessToken> create() {
					return new FacebookLogin();
				}
			}
	),
	GOOGLE(
			"PREF_GOOGLE_",
			LoginHelper.COINS_REWARD,
			new LoginInterfaceFactory() {
				@Override
				public Login<GoogleSignInAccount> create() {
					return new GoogleLogin();
				}
			}
	);

	private static final String SUFFIX_IS_LOGIN = "IS_LOGIN";
	private static final String SUFFIX_USER_ID = "USER_ID";
	private static final String SUFFIX_USER_NAME = "USER_NAME";

	private final String preferenceKeyPrefix;
	private final int coinNumber;
	private final LoginInterfaceFactory getLoginInterfaceCallback;

	LoginConfig(String keyPrefix,
	            int coinNumber,
	            LoginInterfaceFactory getLoginInterfaceCallback) {
		this.preferenceKeyPrefix = keyPrefix;
		this.coinNumber = coinNumber;
		this.getLoginInterfaceCallback = getLoginInterfaceCallback;
	}

	private String getPreferenceKey(String suffix) {
		return preferenceKeyPrefix + suffix;
	}

	private void setFirstLoginFinish() {
		// The flag reads true while absent, so true means no login has completed yet.
		GVPreferenceHelper.getDefault().putBoolean(getPreferenceKey(SUFFIX_IS_LOGIN), false);
	}

	public int getCoinNumber() {
		return coinNumber;
	}

	@Nullable
	public Login<?> getLoginInterface() {
		if (this.getLoginInterfaceCallback != null) {
			// Every call creates a new Login bound to this constant. Callers that need its
			// listeners or clients must keep the returned instance.
			return this.getLoginInterfaceCallback.create().setLoginConfig(this);
		}
		return null;
	}

	public String getId() {
		return GVPreferenceHelper.getDefault().getString(getPreferenceKey(SUFFIX_USER_ID), null);
	}

	public String getUserName() {
		// Defaults to an empty string, while getId defaults to null.
		return GVPreferenceHelper.getDefault().getString(getPreferenceKey(SUFFIX_USER_NAME), "");
	}

	public boolean isFirstLogin() {
		return GVPreferenceHelper.getDefault().getBoolean(getPreferenceKey(SUFFIX_IS_LOGIN), true);
	}

	public boolean isLoggedIn(Context context) {
		// Creates fresh Login instances just to ask the platform SDK. If the SDK has no account,
		// the stored id is cleared. Being logged in requires both an SDK account and a stored id.
		if (this.getLoginInterface() == null || this.getLoginInterface().checkIsLoggedIn(context) == null) {
			setId(null);
			return false;
		} else {
			return !TextUtils.isEmpty(getId());
		}
	}

	public void setId(String userId) {
		GVPreferenceHelper.getDefault().putString(getPreferenceKey(SUFFIX_USER_ID), userId);
		// A null or empty id leaves the first-login flag unchanged.
		if (!TextUtils.isEmpty(userId)) {
			this.setFirstLoginFinish();
		}
	}

	public void setUserName(String userName) {
		GVPreferenceHelper.getDefault().putString(getPreferenceKey(SUFFIX_USER_NAME), userName);
	}

	private interface LoginInterfaceFactory {
		Login<?> create();
	}
}
