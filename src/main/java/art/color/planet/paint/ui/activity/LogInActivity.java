/*
 * Offers Facebook and Google sign-in, showing for each provider either a login button, with a coin
 * hint while that provider's first login is still to come, or a logged-in note. A tap starts a
 * SocialLoginManager login; its onLoggedIn callback shows a loading overlay, and a successful
 * result fetches the user's items before returning a result intent and finishing. On failure a
 * toast appears and the overlay is hidden. Activity results are forwarded to the login manager,
 * and back is ignored while the overlay is visible.
 */
package art.color.planet.paint.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.login.LoginResultListener;
import art.color.planet.paint.login.LoginType;
import art.color.planet.paint.login.SocialLoginManager;
import art.color.planet.paint.storage.UserItemSync;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;

import java.util.Arrays;

public class LogInActivity extends BaseActivity {

    public final static int LOG_IN_ACTIVITY_REQUEST_CODE = 995;

    /**
     * Result code set on success together with the three extras below; other exits set no result
     * here.
     */
    public static final int RESULT_CODE_LOGIN_SUCCESS = 2733;

    public static final String RESULT_INTENT_KEY_IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    public static final String RESULT_INTENT_KEY_LOGIN_TYPE = "login_type";

    /**
     * Values stored under RESULT_INTENT_KEY_LOGIN_TYPE.
     */
    public static final int RESULT_INTENT_VALUE_LOGIN_TYPE_FACEBOOK = 1;

    public static final int RESULT_INTENT_VALUE_LOGIN_TYPE_GOOGLE = 2;

    public static final String RESULT_INTENT_KEY_COIN_NUMBER = "COIN_NUMBER";

    private FrameLayout facebookLogInLayout;

    private LinearLayout facebookCoinHintLayout;

    private AppCompatTextView facebookCoinNumber;

    private FrameLayout googleLogInLayout;

    private LinearLayout googleCoinHintLayout;

    private AppCompatTextView googleCoinNumber;

    private LinearLayout googleLoggedInHintLayout;

    private LinearLayout facebookLoggedInHintLayout;

    private FrameLayout loadingLayout;

    private AppCompatImageView loadingView;

    private Animation loadingAnim;

    private SocialLoginManager loginHelper;

    /**
     * Captured once in initData before any login, so the result reports first-login status as it
     * stood when the screen opened, and the coin hints use the same values.
     */
    private boolean isFirstLoginByFacebook;

    private boolean isFirstLoginByGoogle;

    /**
     * Pairs with showLoadingView; the overlay's visibility also gates onBackPressed.
     */
    private void hideLoadingView() {
        loadingLayout.setVisibility(View.GONE);
        loadingView.clearAnimation();
    }

    private void initData() {
        // The manager is built for both providers here and later receives the forwarded activity
        // results.
        loginHelper = new SocialLoginManager(this, Arrays.asList(LoginType.FACEBOOK, LoginType.GOOGLE));
        isFirstLoginByFacebook = LoginType.FACEBOOK.isFirstLogin();
        isFirstLoginByGoogle = LoginType.GOOGLE.isFirstLogin();

        // Linear interpolation keeps the loading animation turning at a steady speed.
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.paint_loading);
        loadingAnim.setInterpolator(new LinearInterpolator());
    }

    private void initView() {
        AppCompatTextView subtitle = findViewById(R.id.subtitle);
        // The subtitle text is set in both branches but is shown only while some provider's first
        // login is still to come.
        if (SocialLoginManager.isAnyFirstLogin()) {
            subtitle.setText(R.string.gvessel_log_in_subtitle_1);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setText(R.string.gvessel_log_in_subtitle_no_coin);
            subtitle.setVisibility(View.GONE);
        }

        facebookLogInLayout = findViewById(R.id.facebook_log_in_layout);
        facebookLogInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logFlurryEventPairs("login_click", "account", "facebook");
                loginFacebook();
            }
        });

        facebookCoinHintLayout = findViewById(R.id.facebook_coin_hint_layout);

        facebookCoinNumber = findViewById(R.id.facebook_coin_number);
        // The hint shows the provider's limit formatted into the template, and
        // setLoginCoinHintNumber then highlights that number.
        setLoginCoinHintNumber(facebookCoinNumber,
                UiUtils.formatTemplate(getString(R.string.gvessel_log_in_facebook_you_can_get), LoginType.FACEBOOK.getLimit()),
                LoginType.FACEBOOK.getLimit());

        googleLogInLayout = findViewById(R.id.google_log_in_layout);
        googleLogInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logFlurryEventPairs("login_click", "account", "google");
                loginGoogle();
            }
        });

        googleCoinHintLayout = findViewById(R.id.google_coin_hint_layout);

        googleCoinNumber = findViewById(R.id.google_coin_number);
        setLoginCoinHintNumber(googleCoinNumber,
                UiUtils.formatTemplate(getString(R.string.gvessel_log_in_google_you_can_get), LoginType.GOOGLE.getLimit()),
                LoginType.GOOGLE.getLimit());

        facebookLoggedInHintLayout = findViewById(R.id.facebook_logged_in_hint_layout);
        googleLoggedInHintLayout = findViewById(R.id.google_logged_in_hint_layout);

        loadingLayout = findViewById(R.id.loading_layout);
        // swallows clicks while loading
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadingView = findViewById(R.id.loading_view);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A signed-in provider hides its button and coin hint and shows the logged-in note;
        // otherwise the button shows, and the coin hint appears only while a first login is
        // pending.
        if (LoginType.FACEBOOK.isSignedIn(this)) {
            facebookLogInLayout.setVisibility(View.GONE);
            facebookCoinHintLayout.setVisibility(View.GONE);
            facebookLoggedInHintLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLogInLayout.setVisibility(View.VISIBLE);
            if (isFirstLoginByFacebook) {
                facebookCoinHintLayout.setVisibility(View.VISIBLE);
            } else {
                facebookCoinHintLayout.setVisibility(View.GONE);
            }
            facebookLoggedInHintLayout.setVisibility(View.GONE);
        }

        if (LoginType.GOOGLE.isSignedIn(this)) {
            googleLogInLayout.setVisibility(View.GONE);
            googleCoinHintLayout.setVisibility(View.GONE);
            googleLoggedInHintLayout.setVisibility(View.VISIBLE);
        } else {
            googleLogInLayout.setVisibility(View.VISIBLE);
            if (isFirstLoginByGoogle) {
                googleCoinHintLayout.setVisibility(View.VISIBLE);
            } else {
                googleCoinHintLayout.setVisibility(View.GONE);
            }
            googleLoggedInHintLayout.setVisibility(View.GONE);
        }
    }

    private void loginFacebook() {
        loginHelper.login(this, LoginType.FACEBOOK, new LoginResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // After a successful login the user's items are fetched first; the result is
                    // returned when the fetch calls back, whatever its flag, and
                    // isFirstLoginByFacebook still holds the value from before this login.
                    UserItemSync.fetchItems(new UserItemSync.ItemsCallback() {
                        @Override
                        public void onResult(Boolean successful) {
                            onLoginSuccess(isFirstLoginByFacebook, LoginType.FACEBOOK.getLimit(), RESULT_INTENT_VALUE_LOGIN_TYPE_FACEBOOK);
                            hideLoadingView();
                            Analytics.logFlurryEventPairs("login_result", "result", "success");
                        }
                    });
                } else {
                    onLoginFailed();
                    hideLoadingView();
                    Analytics.logFlurryEventPairs("login_result", "result", "falied");
                }
            }

            @Override
            public void onLoggedIn() {
                // Shows the overlay while the item fetch runs; onResult hides it again.
                showLoadingView();
            }
        });
    }

    private void loginGoogle() {
        loginHelper.login(this, LoginType.GOOGLE, new LoginResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    UserItemSync.fetchItems(new UserItemSync.ItemsCallback() {
                        @Override
                        public void onResult(Boolean successful) {
                            // Same flow as loginFacebook, using the Google limit and result type.
                            onLoginSuccess(isFirstLoginByGoogle, LoginType.GOOGLE.getLimit(), RESULT_INTENT_VALUE_LOGIN_TYPE_GOOGLE);
                            hideLoadingView();
                            Analytics.logFlurryEventPairs("login_result", "result", "success");
                        }
                    });
                } else {
                    onLoginFailed();
                    hideLoadingView();
                    Analytics.logFlurryEventPairs("login_result", "result", "falied");
                }
            }

            @Override
            public void onLoggedIn() {
                showLoadingView();
            }
        });
    }

    private void onLoginSuccess(boolean isFirstLogin, int coinNumber, int loginType) {
        // Broadcasts the success before setting the result and finishing, so other listeners hear
        // of it even though this screen closes.
        SocialLoginManager.broadcastLoginSuccess(this);
        Intent data = new Intent();
        data.putExtra(RESULT_INTENT_KEY_IS_FIRST_LOGIN, isFirstLogin);
        data.putExtra(RESULT_INTENT_KEY_COIN_NUMBER, coinNumber);
        data.putExtra(RESULT_INTENT_KEY_LOGIN_TYPE, loginType);
        // The coin number passed in is the provider's limit as read from LoginType, the same value
        // shown in the hint.
        setResult(RESULT_CODE_LOGIN_SUCCESS, data);
        finish();
    }

    private void onLoginFailed() {
        ToastHelper.showMessage(getString(R.string.gvessel_log_in_log_in_failed));
    }

    // Highlights the coin number inside the hint text.
    private void setLoginCoinHintNumber(AppCompatTextView textView, String tip, int coinNumber) {
        // Example: tip "You can get 50 coins" with coinNumber 50 finds "50" at index 12, so
        // indices 12 to 14 become bold and colored; only the first occurrence is styled.
        String coinNumberString = String.valueOf(coinNumber);
        SpannableString spannableString = new SpannableString(tip);
        int indexToStart = tip.indexOf(coinNumberString);
        // When the number is absent from the tip, the method returns and the view keeps whatever
        // text it had.
        if (indexToStart < 0 || indexToStart >= tip.length()) {
            return;
        }
        int indexToEnd = tip.indexOf(coinNumberString) + coinNumberString.length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexToStart, indexToEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E3A50E")), indexToStart, indexToEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity results to the provider flow that loginHelper started.
        loginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean canShowMigrateProgressFloatV() {
        // Returns false unconditionally, overriding the BaseActivity hook for this screen.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading overlay is visible, so a login in progress cannot be
        // left this way.
        if (loadingLayout.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        // initData must run first, because initView reads the first-login flags it sets.
        initData();
        initView();
    }
}
