/*
 * Drives Google sign-in for the shared login flow. init builds a GoogleSignInClient with default
 * sign-in plus email. startSignIn launches its sign-in intent under RC_SIGN_IN. onActivityResult
 * accepts only that request code, pulls the account out of the result and passes it to
 * handleAccount. fetchProfile builds a GoogleLoginRequest from fields already on the account, with
 * no network call, so the callback runs synchronously. performSignIn wraps the stored user id in a
 * GoogleVerifyRequest for logout.
 */
package art.color.planet.paint.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.network.GoogleLoginRequest;
import art.color.planet.paint.network.GoogleVerifyRequest;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.utils.ResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleProvider extends LoginProvider<GoogleSignInAccount> {


    /**
     * Results for every provider arrive at onActivityResult, so this code is what separates
     * Google's results from the others.
     */
    private static final int RC_SIGN_IN = 5995;
    private GoogleSignInClient client;

    @Override
    public void init(Activity activity) {
        //Google
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        client = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void startSignIn(Activity activity) {
        // Without a prior init there is no client, and the login fails immediately instead of
        // launching.
        if (client == null) {
            notifyLoginResult(false);
            return;
        }
        Intent signInIntent = client.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void signOut(Activity activity) {
        client.signOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RC_SIGN_IN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                // getResult throws ApiException when sign-in failed or was cancelled. Any
                // exception here is reported as a failed login.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleAccount(account);

            } catch (Exception e) {
                notifyLoginResult(false);
            }
        }
    }

    @Override
    public GoogleSignInAccount getCachedAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    @Override
    protected void fetchProfile(GoogleSignInAccount account, @NonNull ProfileCallback callback, ResultCallback<UserProfile> resultCallback) {

        String id=account.getId();
        String name=account.getDisplayName();
        // The photo URL may be absent, in which case the avatar is left null.
        String avatarUrl=account.getPhotoUrl()==null?null:account.getPhotoUrl().toString();
        String email=account.getEmail();
        // Only the id is required to build the request; the other fields may be null.
        if (!TextUtils.isEmpty(id)) {
            callback.onResult(new GoogleLoginRequest(id,name,avatarUrl,email,resultCallback));
        } else {
            callback.onResult(null);
        }
    }

    @Override
    protected void performSignIn(@NonNull SignInCallback callback, ResultCallback<Object> resultCallback) {
        String idp = LoginType.GOOGLE.getUserId();
        if (!TextUtils.isEmpty(idp)) {
            callback.onResult(new GoogleVerifyRequest(idp, resultCallback));
        } else {
            callback.onResult(null);
        }
    }
}
