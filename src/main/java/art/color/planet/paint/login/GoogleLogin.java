/*
 * Connects Google sign-in to the shared Login flow. init builds a sign-in client that requests
 * email. login starts that client's intent under REQUEST_CODE, and onActivityResult turns the
 * matching result into an account for uploadUserProfile. createLoginConnection copies the
 * account's id, name, photo URL and email into a GoogleLoginConnection, and logout uses the stored
 * id. Without init, login reports failure and logout skips the sign-out.
 */
package art.color.planet.paint.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.request.GoogleLoginConnection;
import art.color.planet.paint.request.GoogleLogoutConnection;
import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.safedk.android.utils.Logger;

public class GoogleLogin extends Login<GoogleSignInAccount> {

	/**
	 * Marks the sign-in result so onActivityResult can tell it apart from results meant for other
	 * handlers.
	 */
	private static final int REQUEST_CODE = 5995;

	private GoogleSignInClient googleSignInClient;

	@Override
	protected void createLogoutConnection(@NonNull SetLogoutConnectionListener callback, FetchCallback<Object> fetchCallback) {
		String userId = LoginConfig.GOOGLE.getId();
		if (!TextUtils.isEmpty(userId)) {
			callback.setLogoutConnection(new GoogleLogoutConnection(userId, fetchCallback));
		} else {
			callback.setLogoutConnection(null);
		}
	}

	@Override
	public void init(Activity activity) {
		this.googleSignInClient = GoogleSignIn.getClient(
				activity,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.build()
		);
	}

	@Override
	public void login(Activity activity) {
		if (this.googleSignInClient == null) {
			onLoginFinish(false);
			return;
		}
		safedk_Activity_startActivityForResult(activity, this.googleSignInClient.getSignInIntent(), REQUEST_CODE);
	}

	@Override
	protected void logout() {
		if (this.googleSignInClient != null) {
			this.googleSignInClient.signOut();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Results with any other request code are ignored here.
		if (requestCode == REQUEST_CODE) {
			try {
				GoogleSignInAccount googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data)
						.getResult(ApiException.class);
				uploadUserProfile(googleSignInAccount);
			} catch (Exception e) {
				onLoginFinish(false);
			}
		}
	}

	@Override
	public GoogleSignInAccount checkIsLoggedIn(Context context) {
		// Returns the last signed-in account, or null, in which case the base class starts a new
		// sign-in.
		return GoogleSignIn.getLastSignedInAccount(context);
	}

	@Override
	protected void createLoginConnection(GoogleSignInAccount account, @NonNull SetLoginConnectionListener callback, FetchCallback<UserProfileData> fetchCallback) {
		String userId = account.getId();
		String userName = account.getDisplayName();
		// An account without a photo has a null photo URL, and the URL then stays null.
		String imageUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
		String email = account.getEmail();

		// Only the id is required; a missing id ends the login as a failure.
		if (!TextUtils.isEmpty(userId)) {
			callback.setLoginConnection(new GoogleLoginConnection(userId, userName, imageUrl, email, fetchCallback));
		} else {
			callback.setLoginConnection(null);
		}
	}

	// Logs the call and skips it when there is no intent to start.
	public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
		// Logs the call first. With a null intent it returns without starting anything, and no
		// listener is told.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
