/*
 * Keeps one Login per requested platform and initialises each with the activity in the
 * constructor. It routes login, logout and activity results to them. Static helpers send local
 * broadcasts and report whether either platform still awaits its first login.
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

public class LoginHelper {
	public static final String ACTION_LOGIN_SUCCESS = "login_success";
	public static final String ACTION_LOGOUT_SUCCESS = "logout_success";
	public static final int COINS_REWARD = 500;

	/**
	 * Null configs are skipped. For a duplicate config the later instance replaces the earlier
	 * one, and only the instance kept in the map gets init.
	 */
	private final Map<LoginConfig, Login<?>> loginMap = new HashMap<>();

	public LoginHelper(Activity activity, List<LoginConfig> configs) {
		for (LoginConfig config : configs) {
			if (config != null) {
				loginMap.put(config, config.getLoginInterface());
			}
		}
		//Login interface need use activity to init.
		for (Login<?> login : loginMap.values()) {
			login.init(activity);
		}
	}

	public static void onLoginSuccess(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
	}

	public static void onLogoutSuccess(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGOUT_SUCCESS));
	}

	public static boolean showRewardCoinHint() {
		return LoginConfig.FACEBOOK.isFirstLogin()
				|| LoginConfig.GOOGLE.isFirstLogin();
	}

	public void login(Activity activity, LoginConfig config, OnLoginFinishListener listener) {
		if (config != null) {
			Login login = loginMap.get(config);
			// A platform not passed to the constructor is ignored, and its listener is never
			// called.
			if (login != null) {
				login.login(activity, listener);
			}
		}
	}

	public void logout(LoginConfig config, OnLogoutFinishListener listener) {
		if (config != null) {
			Login login = loginMap.get(config);
			if (login != null) {
				login.logout(listener);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		for (Login<?> login : loginMap.values()) {
			// Every Login receives every result and decides for itself whether the result is its
			// own.
			login.onActivityResult(requestCode, resultCode, data);
		}
	}
}
