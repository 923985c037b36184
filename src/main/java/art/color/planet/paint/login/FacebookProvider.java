/*
 * Drives Facebook sign-in for the shared login flow. init registers a LoginManager callback on a
 * fresh CallbackManager. startSignIn opens the Facebook login asking for email. The host
 * activity's results reach onActivityResult, which hands them to that manager and fires the
 * callback: success goes to handleAccount, cancel or error reports failure. fetchProfile issues an
 * asynchronous Graph "me" request and turns the reply into a FacebookLoginTask. performSignIn,
 * used by logout, wraps the stored user id in a FacebookLoginRequest.
 */
package art.color.planet.paint.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.network.FacebookLoginRequest;
import art.color.planet.paint.network.FacebookLoginTask;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.utils.ResultCallback;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProvider extends LoginProvider<AccessToken> {

    private CallbackManager callbackManager;

    @Override
    protected void performSignIn(@NonNull SignInCallback callback, ResultCallback<Object> resultCallback) {

        // This is the id stored after a successful login. When it is empty, null is passed back
        // and logout reports failure.
        String userId = LoginType.FACEBOOK.getUserId();

        if (!TextUtils.isEmpty(userId)) {
            callback.onResult(new FacebookLoginRequest(userId, resultCallback));
        } else {
            callback.onResult(null);
        }
    }

    @Override
    public void init(Activity activity) {

        // init must run before onActivityResult, which dereferences callbackManager.
        callbackManager = CallbackManager.Factory.create();

        final LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                handleAccount(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                notifyLoginResult(false);
            }

            @Override
            public void onError(FacebookException error) {
                notifyLoginResult(false);
            }
        });
    }

    @Override
    protected void startSignIn(Activity activity) {
        // Requesting the email permission is what lets the Graph reply below carry an email field.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));

    }

    @Override
    protected void signOut(Activity activity) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The callback registered in init is invoked from here once the result belongs to Facebook
        // login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public AccessToken getCachedAccount(Context context) {
        // A non-null current token lets login skip the login screen and go straight to
        // handleAccount.
        return AccessToken.getCurrentAccessToken();
    }

    @Override
    protected void fetchProfile(AccessToken account, @NonNull ProfileCallback callback, ResultCallback<UserProfile> resultCallback) {

        GraphRequest request = GraphRequest.newMeRequest(account, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph request produced no user data, so sign-in ends as
                // failed.
                if (object == null) {
                    callback.onResult(null);
                    return;
                }
                // Each field is read in its own try, so a missing field leaves only that value
                // null and the rest still parse.
                String id = null;
                try {
                    id = object.getString("id");
                } catch (JSONException ignored) {
                }

                String name = null;
                try {
                    name = object.getString("name");
                } catch (JSONException ignored) {
                }

                String avatarUrl = null;
                try {
                    // The avatar sits nested under picture.data.url. If any level is missing, the
                    // value stays null.
                    avatarUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                } catch (JSONException ignored) {
                }

                String email = null;
                try {
                    email = object.getString("email");
                } catch (JSONException ignored) {
                }

                try {
                    // Only a non-empty id is required; name, avatar and email may be null.
                    if (!TextUtils.isEmpty(id)) {
                        FacebookLoginTask fbLoginTask = new FacebookLoginTask(id, name, avatarUrl, email, resultCallback);
                        callback.onResult(fbLoginTask);
                    } else {
                        callback.onResult(null);
                    }

                } catch (Exception ignored) {
                    callback.onResult(null);
                }
            }

        });
        Bundle parameters = new Bundle();
        // These are the fields the callback above reads.
        parameters.putString("fields", "id,name,picture,email");
        request.setParameters(parameters);
        // The request runs asynchronously, so the callback fires later, not before fetchProfile
        // returns.
        request.executeAsync();
    }
}
