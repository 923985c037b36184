/*
 * Shared login and logout flow, with each social SDK plugged in as a subclass. login either reuses
 * a cached SDK account or starts the SDK sign-in, which later calls handleAccount. handleAccount
 * asks fetchProfile for a server task, runs it, and on success saves the profile and stores the id
 * and name through type. logout asks performSignIn for a server task, then signs out of the SDK
 * and clears the stored id and name. withType must be called first, because both result paths
 * dereference type.
 */
package art.color.planet.paint.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.network.ApiTask;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.utils.ResultCallback;

public abstract class LoginProvider<Account> {

    protected interface ProfileCallback {
        void onResult(@Nullable ApiTask<UserProfile> task);
    }

    protected interface SignInCallback {
        void onResult(@Nullable ApiTask<Object> task);
    }

    /**
     * Only the most recent listener is kept, so a new login or logout replaces the one from an
     * earlier call.
     */
    private LoginResultListener loginListener;
    private LogoutListener logoutListener;
    private LoginType type;

    public void init(Activity activity) {
    }

    public final void login(Activity activity, LoginResultListener listener) {
        loginListener = listener;
        // A cached account skips the SDK sign-in screen.
        Account account = getCachedAccount(activity);
        if (account != null) {
            handleAccount(account);
        } else {
            startSignIn(activity);
        }


    }

    public final void logout(Activity activity, LogoutListener listener) {
        logoutListener = listener;
        // The server call runs first; the SDK sign-out and clearing of stored values happen only
        // after it reports success.
        performSignIn(new SignInCallback() {
            @Override
            public void onResult(@Nullable ApiTask<Object> task) {
                if (task != null) {
                    task.execute();
                } else {
                    notifyLogoutResult(false);
                }
            }
        }, new ResultCallback<Object>() {
            @Override
            public void onResult(boolean isOK, boolean isMore, Object obj) {
                if (isOK) {
                    signOut(activity);
                    // Clearing the id does not restore the first-login flag, since that flag is
                    // only written for a non-empty id.
                    type.setUserId(null);
                    type.setUserName(null);
                    notifyLogoutResult(true);
                } else {
                    notifyLogoutResult(false);
                }
            }
        });
    }

    protected void notifyLoginResult(boolean isOK) {
        if (loginListener != null) loginListener.onResult(isOK);
    }

    protected void notifyLogoutResult(boolean isOK) {
        if (logoutListener != null) logoutListener.onResult(isOK);
    }

    /**
     * Returns this so creation and typing can be chained, as LoginType.createProvider does.
     */
    public final LoginProvider<?> withType(@NonNull LoginType type) {
        this.type = type;
        return this;
    }

    protected abstract void performSignIn(@NonNull SignInCallback callback, ResultCallback<Object> resultCallback);

    protected abstract void startSignIn(Activity activity);

    protected abstract void signOut(Activity activity);

    protected void handleAccount(Account account) {

        fetchProfile(account, new ProfileCallback() {
            @Override
            public void onResult(@Nullable ApiTask<UserProfile> task) {
                if (task != null) {
                    // onLoggedIn fires once the SDK account has produced a server task and before
                    // that task runs; onResult follows when it finishes.
                    if (loginListener != null) loginListener.onLoggedIn();
                    task.execute();
                } else {
                    notifyLoginResult(false);
                }
            }
        }, new ResultCallback<UserProfile>() {
            @Override
            public void onResult(boolean isOK, boolean isMore, UserProfile obj) {

                // The profile is saved before the id and name are stored, and only then is success
                // reported, so listeners see stored values.
                if (isOK && obj != null) {
                    UserProfileSync.saveProfile(obj);
                    type.setUserId(obj.localUserId);
                    type.setUserName(obj.localName);
                    notifyLoginResult(true);
                } else {
                    notifyLoginResult(false);
                }
            }
        });
    }

    public abstract void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    public abstract Account getCachedAccount(Context context);

    protected abstract void fetchProfile(Account account, @NonNull ProfileCallback callback, ResultCallback<UserProfile> resultCallback);
}
