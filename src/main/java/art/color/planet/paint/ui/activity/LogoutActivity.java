/*
 * Shows a logout row for each of Google and Facebook that is signed in when the screen is created,
 * and runs a confirmed logout behind a full-screen loading overlay. A row's click opens a
 * confirmation dialog, and only the dialog's logout button starts SocialLoginManager's
 * asynchronous logout. On success the local profile and avatar are cleared only when neither
 * provider is still signed in; then the logout is broadcast, RESULT_OK is set and the screen
 * closes. On failure a toast appears and the screen stays open. The overlay state in loadingLayout
 * also decides whether back is allowed.
 */
package art.color.planet.paint.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.login.LoginType;
import art.color.planet.paint.login.LogoutListener;
import art.color.planet.paint.login.SocialLoginManager;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.dialog.LogoutDialog;
import art.color.planet.paint.utils.ToastHelper;

import com.calvara.app.analytics.Analytics;

import java.util.Arrays;

import static art.color.planet.paint.login.LoginType.FACEBOOK;
import static art.color.planet.paint.login.LoginType.GOOGLE;

public class LogoutActivity extends BaseActivity {

    private ConstraintLayout googleLogoutLayout;
    private AppCompatTextView googleLogoutTextView;
    private AppCompatTextView googleUserName;
    private ConstraintLayout facebookLogoutLayout;
    private AppCompatTextView facebookLogoutTextView;
    private AppCompatTextView facebookUserName;
    private FrameLayout loadingLayout;
    private AppCompatImageView loadingView;

    /**
     * Built in initData with both providers, and used for every logout started from this screen.
     */
    private SocialLoginManager loginHelper;
    /**
     * Loaded once and restarted on the same view each time the overlay is shown.
     */
    private Animation loadingAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_out);
        // Pairs with the exit transition set in finish, so the screen slides in and out over an
        // unchanged one.
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);

        initData();
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that each way of closing gets the exit animation: the back
        // arrow, back press and a successful logout.
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    public boolean canShowMigrateProgressFloatV() {
        // Always false here, while MainActivity switches it on once its splash closes.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading overlay is visible
        boolean progressing = loadingLayout.getVisibility() == View.GONE;
        // loadingLayout is only bound in initView, so this assumes onCreate has finished.
        if (progressing) {
            super.onBackPressed();
        }
    }

    private void initData() {
        loginHelper = new SocialLoginManager(this, Arrays.asList(FACEBOOK, GOOGLE));
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.paint_loading);
        // The linear interpolator keeps the loading animation at one constant speed instead of
        // easing in and out.
        loadingAnim.setInterpolator(new LinearInterpolator());
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        googleLogoutLayout = findViewById(R.id.google_log_out_layout);
        googleLogoutTextView = findViewById(R.id.google_log_out);
        googleUserName = findViewById(R.id.google_user_name);
        // Visibility is decided only once here. A provider that signs out while this screen is
        // open keeps its row until the activity is created again.
        if (GOOGLE.isSignedIn(this)) {
            googleLogoutLayout.setVisibility(View.VISIBLE);
            googleLogoutTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout(GOOGLE, getString(R.string.gvessel_logout_title_google));
                }
            });
            googleUserName.setText(GOOGLE.getUserName());
        } else {
            googleLogoutLayout.setVisibility(View.GONE);
        }

        facebookLogoutLayout = findViewById(R.id.facebook_log_out_layout);
        facebookLogoutTextView = findViewById(R.id.facebook_log_out);
        facebookUserName = findViewById(R.id.facebook_user_name);
        if (FACEBOOK.isSignedIn(this)) {
            facebookLogoutLayout.setVisibility(View.VISIBLE);
            facebookLogoutTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout(FACEBOOK, getString(R.string.gvessel_logout_title_facebook));
                }
            });
            facebookUserName.setText(FACEBOOK.getUserName());
        } else {
            facebookLogoutLayout.setVisibility(View.GONE);
        }

        loadingLayout = findViewById(R.id.loading_layout);
        // Swallows touches so the screen underneath can't be used while loading
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Nothing is logged or logged out until the user confirms in the dialog. The title passed in
     * names the provider being logged out.
     */
    private void logout(LoginType type, String title) {
        LogoutDialog.showDialog(this, title, new LogoutDialog.OnClickLogoutListener() {
            @Override
            public void OnClickLogout() {
                // Every type other than FACEBOOK is logged as "google".
                if (FACEBOOK.equals(type)) {
                    Analytics.logFlurryEventPairs("logout_click", "account", "facebook");
                } else {
                    Analytics.logFlurryEventPairs("logout_click", "account", "google");
                }

                // The overlay goes up before the asynchronous call, so back presses and taps are
                // blocked until onResult hides it.
                showLoadingView();
                loginHelper.logout(LogoutActivity.this, type, new LogoutListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            // Both providers are checked after one has logged out. For example,
                            // logging out Google while Facebook is still signed in keeps the saved
                            // profile and avatar.
                            if (!FACEBOOK.isSignedIn(LogoutActivity.this) && !GOOGLE.isSignedIn(LogoutActivity.this)) {
                                UserProfileSync.saveLocalProfile(null);
                                UserProfileSync.setAvatarUrl(null);
                            }
                            // The broadcast and the result are set before finish, so listeners and
                            // the caller both see the logout.
                            SocialLoginManager.broadcastLogoutSuccess(LogoutActivity.this);
                            setResult(Activity.RESULT_OK);
                            LogoutActivity.this.finish();
                        } else {
                            ToastHelper.showMessage(getString(R.string.gvessel_log_in_log_in_failed));
                        }
                        // Runs on both branches, including after finish has been requested on
                        // success, so the overlay and its animation are always cleared.
                        hideLoadingView();
                        Analytics.logFlurryEventPairs("logout_click", "result", isSuccess ? "success" : "falied");
                    }
                });
            }
        });
    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnim);
    }

    private void hideLoadingView() {
        loadingLayout.setVisibility(View.GONE);
        loadingView.clearAnimation();
    }
}
