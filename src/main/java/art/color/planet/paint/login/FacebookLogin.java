/*
 * Connects Facebook sign-in to the shared Login flow. init registers a callback that passes the
 * access token from a successful login to uploadUserProfile. onActivityResult feeds results into
 * that callback's manager, so init must run first. createLoginConnection fetches id, name, picture
 * and email with a Graph "me" request and wraps them in a FacebookLoginConnection.
 * createLogoutConnection builds its connection from the stored user id.
 */
package art.color.planet.paint.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.request.FacebookLoginConnection;
import art.color.planet.paint.request.FacebookLogoutConnection;
import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends Login<AccessToken> {

	private CallbackManager callbackManager;

	@Override
	protected void createLogoutConnection(@NonNull SetLogoutConnectionListener callback, FetchCallback<Object> fetchCallback) {
		// Uses the id that Login saved after a successful login. With none stored, the null
		// connection makes logout report failure.
		String userId = LoginConfig.FACEBOOK.getId();
		if (!TextUtils.isEmpty(userId)) {
			callback.setLogoutConnection(new FacebookLogoutConnection(userId, fetchCallback));
		} else {
			callback.setLogoutConnection(null);
		}
	}

	@Override
	public void init(Activity activity) {
		this.callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(this.callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						uploadUserProfile(loginResult.getAccessToken());
					}

					// A cancelled login calls no finish listener at all.
					@Override
					public void onCancel() {
						//no-op
					}

					@Override
					public void onError(FacebookException e) {
						onLoginFinish(false);
					}
				});
	}

	@Override
	protected void login(Activity activity) {
		LoginManager.getInstance().logInWithReadPermissions(
				activity, Collections.singletonList("email"));
	}

	@Override
	protected void logout() {
		LoginManager.getInstance().logOut();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		this.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public AccessToken checkIsLoggedIn(Context context) {
		// Returns the SDK's cached token, or null, in which case the base class starts a fresh
		// login.
		return AccessToken.getCurrentAccessToken();
	}

	@Override
	protected void createLoginConnection(AccessToken account, @NonNull SetLoginConnectionListener callback, FetchCallback<UserProfileData> fetchCallback) {
		GraphRequest request = GraphRequest.newMeRequest(
				account,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						// A null object means the Graph request returned no user data, so the
						// login ends as a failure.
						if (object == null) {
							callback.setLoginConnection(null);
							return;
						}
						String userId = null;
						// Each field is read in its own try, so a missing field leaves only that
						// value null. The picture URL is nested at picture.data.url.
						try {
							userId = object.getString("id");
						} catch (JSONException ignored) {}
						String userName = null;
						try {
							userName = object.getString("name");
						} catch (JSONException ignored) {}
						String imageUrl = null;
						try {
							imageUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
						} catch (JSONException ignored) {}
						String email = null;
						try {
							email = object.getString("email");
						} catch (JSONException ignored) {}
						try {
							// Only the id is required; name, image URL and email may each be null.
							if (!TextUtils.isEmpty(userId)) {
								FacebookLoginConnection connection = new FacebookLoginConnection(
										userId,
										userName,
										imageUrl,
										email,
										fetchCallback);
								callback.setLoginConnection(connection);
							} else {
								callback.setLoginConnection(null);
							}
						} catch (Exception e) {
							// Any exception while building the connection is reported as a failed
							// login.
							callback.setLoginConnection(null);
						}
					}
				});
		Bundle parameters = new Bundle();
		// Asks for exactly the fields the callback reads above.
		parameters.putString("fields", "id,name,picture,email");
		request.setParameters(parameters);
		// The callback runs when the request completes, so the login listener is called after this
		// method returns.
		request.executeAsync();
	}

	/**
	 * Callback shape for handing account fields to a caller as a string map.
	 */
	public interface GetAccountDataCallback {
		void GetResult(@NonNull Map<String, String> data);
	}
}
