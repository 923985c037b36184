/*
 * Base class for one sign-in platform, generic over that platform's account type. login reuses an
 * account found by checkIsLoggedIn, or else starts the platform flow. Either way the account
 * reaches uploadUserProfile, which gets a server connection from the subclass and starts it. On
 * success it stores the profile plus the id and name in the LoginConfig. logout runs the
 * subclass's server connection first, and signs out of the platform only once that succeeds.
 * setLoginConfig must be called before any request finishes.
 */
package art.color.planet.paint.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.helper.UserProfileHelper;
import art.color.planet.paint.request.BaseConnection;
import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

public abstract class Login<Account> {

	private LoginConfig loginConfig;
	/**
	 * Only the latest listener is kept, so a second login call replaces the first caller's
	 * listener.
	 */
	private OnLoginFinishListener onLoginFinishListener;
	private OnLogoutFinishListener onLogoutFinishListener;

	public abstract Account checkIsLoggedIn(Context context);

	protected abstract void createLoginConnection(Account account, @NonNull SetLoginConnectionListener callback, FetchCallback<UserProfileData> fetchCallback);

	protected abstract void createLogoutConnection(@NonNull SetLogoutConnectionListener callback, FetchCallback<Object> fetchCallback);

	protected abstract void login(Activity activity);

	protected abstract void logout();

	public abstract void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

	/**
	 * Override to build Activity-bound clients; LoginHelper calls it once per instance.
	 */
	public void init(Activity activity) {
		//no-op
	}

	public final void login(Activity activity, OnLoginFinishListener listener) {
		this.onLoginFinishListener = listener;
		Account account = checkIsLoggedIn(activity);
		if (account != null) {
			uploadUserProfile(account);
		} else {
			login(activity);
		}
	}

	public final void logout(OnLogoutFinishListener listener) {
		this.onLogoutFinishListener = listener;
		createLogoutConnection(new SetLogoutConnectionListener() {
			@Override
			public void setLogoutConnection(@Nullable BaseConnection<Object> connection) {
				if (connection != null) {
					connection.start();
				} else {
					onLogoutFinish(false);
				}
			}
		}, new FetchCallback<Object>() {
			@Override
			public void finish(boolean success, boolean permissionDenied, Object data) {
				if (success) {
					// The platform sign-out and clearing of stored data happen only after the
					// server confirms, so a failed request leaves the user signed in.
					logout();
					loginConfig.setId(null);
					loginConfig.setUserName(null);
					onLogoutFinish(true);
				} else {
					onLogoutFinish(false);
				}
			}
		});
	}

	public final Login<?> setLoginConfig(@NonNull LoginConfig parameter) {
		this.loginConfig = parameter;
		return this;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	protected void onLoginFinish(boolean success) {
		if (this.onLoginFinishListener != null) {
			this.onLoginFinishListener.onFinish(success);
		}
	}

	protected void onLogoutFinish(boolean success) {
		if (this.onLogoutFinishListener != null) {
			this.onLogoutFinishListener.onFinish(success);
		}
	}

	protected void uploadUserProfile(Account account) {
		createLoginConnection(account, new SetLoginConnectionListener() {
			@Override
			public void setLoginConnection(@Nullable BaseConnection<UserProfileData> connection) {
				if (connection != null) {
					if (onLoginFinishListener != null) {
						// Tells the caller that the network request is starting, before any result
						// arrives.
						onLoginFinishListener.onLoginConnectionStart();
					}
					connection.start();
				} else {
					onLoginFinish(false);
				}
			}
		}, new FetchCallback<UserProfileData>() {
			@Override
			public void finish(boolean success, boolean permissionDenied, UserProfileData data) {
				// A success flag with null data still counts as a failure.
				if (success && data != null) {
					UserProfileHelper.updateUserProfile(data);
					loginConfig.setId(data.id);
					loginConfig.setUserName(data.platformUserName);
					onLoginFinish(true);
				} else {
					onLoginFinish(false);
				}
			}
		});
	}

	/**
	 * Subclasses pass null when no connection can be built, which ends the flow as a failure.
	 */
	protected interface SetLoginConnectionListener {
		void setLoginConnection(@Nullable BaseConnection<UserProfileData> connection);
	}

	protected interface SetLogoutConnectionListener {
		void setLogoutConnection(@Nullable BaseConnection<Object> connection);
	}
}
