/*
 * Displays one of three web pages (privacy policy, terms of use or partners) in a WebView, with a
 * loading overlay. The static start helpers put a page type into the launching Intent. onCreate
 * maps that type to a URL and title, then initView loads the URL. PrivacyPolicyWebViewClient
 * drives the overlay from page callbacks and a 30-second timer that runs on its own HandlerThread.
 * onDestroy cancels that timer and stops the thread.
 */
package art.color.planet.paint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.view.LoadingView;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.ToastHelper;

import logging.core.Logger2;

public class OilWebActivity extends BaseActivity {

    private static final String TAG = OilWebActivity.class.getSimpleName();

    /**
     * Intent extra key holding one of the WEB_TYPE_* values; onCreate treats a missing or unknown
     * value as the privacy policy page.
     */
    public static final String INTENT_KEY_WEB_TYPE = "web_type";
    public static final int WEB_TYPE_PRIVACY_POLICY = 1;
    private static final int WEB_TYPE_TERMS_OF_USE = 2;
    private static final int WEB_TYPE_PARTNER = 3;

    public static final String GDPR_PRIVACY_POLICY_URL = "https://studio.example/privacy_v2/Oil_Painting.android?title=true";
    public static final String GDPR_TERMS_OF_USE_URL = "https://www.studio.example/term_v2/Oil_Painting.android?title=true";
    private static final String PARTNER_URL = "https://www.studio.example/partner/list";

    private static final String PRIVACY_POLICY_URL = "https://studio.example/privacy_v2/Oil_Painting.android";
    private static final String TERMS_OF_USE_URL = "https://www.studio.example/term_v2/Oil_Painting.android";

    /**
     * The overlay views are looked up in initView and used by the WebView client callbacks and
     * setLoadingStatus.
     */
    private LoadingView loadingView;
    private FrameLayout loadingLayout;
    private PrivacyPolicyWebViewClient webViewClient;

    /**
     * Called only from onPageFinished, and only when no error was flagged, so after a failure the
     * overlay stays on screen with its animation stopped.
     */
    private void hidePageLoadingLayout() {
        loadingView.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the url field, so onCreate must set url before calling this; setLoadingStatus also
     * needs the overlay views found here.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });


        WebView webView = (WebView) findViewById(R.id.privacy_policy_web_view);
        webViewClient = new PrivacyPolicyWebViewClient();
        // The client is kept in a field so onDestroy can reach its timer handler and thread.
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for the loaded pages.
        webSettings.setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.loadUrl(url);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Stops the spinner and shows a toast but leaves the overlay visible. It runs from
     * onReceivedError and from the timeout, so it can run more than once for one load.
     */
    private void setLoadErrorStatus() {
        loadingView.stopLoading();
        ToastHelper.showMessage(getString(R.string.gvessel_privacy_policy_toast_loading_failed));
    }

    private void setLoadingStatus() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    /**
     * A null context is ignored, so nothing is launched.
     */
    private static void start(Context context, int type) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, OilWebActivity.class);
        intent.putExtra(INTENT_KEY_WEB_TYPE, type);

        ActivityUtils.startActivity(context, intent);
    }

    /**
     * Same as start, but the caller gets the result under requestCode; the activity must be
     * non-null.
     */
    private static void startForResult(@NonNull Activity activity, int type, final int requestCode) {
        Intent intent = new Intent(activity, OilWebActivity.class);
        intent.putExtra(INTENT_KEY_WEB_TYPE, type);

        ActivityUtils.startActivityForResult(activity, intent, requestCode);
    }

    /**
     * Opens the partner list for a result.
     */
    public static void startForResultToShowPartner(@NonNull Activity activity, final int requestCode) {
        startForResult(activity, WEB_TYPE_PARTNER, requestCode);
    }

    public static void startForResultToShowPrivacyPolicy(@NonNull Activity activity, final int requestCode) {
        startForResult(activity, WEB_TYPE_PRIVACY_POLICY, requestCode);
    }

    public static void startForResultToShowTermsOfUse(@NonNull Activity activity, final int requestCode) {
        startForResult(activity, WEB_TYPE_TERMS_OF_USE, requestCode);
    }

    /**
     * Plain-launch helpers exist only for the privacy policy and terms pages; the partner page can
     * only be opened for a result.
     */
    public static void startToShowPrivacyPolicy(Context context) {
        start(context, WEB_TYPE_PRIVACY_POLICY);
    }

    public static void startToShowTermsOfUse(Context context) {
        start(context, WEB_TYPE_TERMS_OF_USE);
    }

    /**
     * Plays the exit animation; onCreate plays the matching enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending 30-second timeout so it cannot post work for a destroyed activity,
        // then stops the timer thread.
        if (webViewClient != null) {
            webViewClient.timeoutHandler.removeCallbacksAndMessages(null);
            webViewClient.callbackThread.quit();
        }
        super.onDestroy();
    }

    /**
     * Chosen in onCreate from the Intent's page type and loaded by initView.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);

        AppCompatTextView titleView = findViewById(R.id.title);

        // Defaults to the privacy policy when the extra is absent; any value other than 2 or 3
        // also ends in the else branch.
        int type = getIntent().getIntExtra(INTENT_KEY_WEB_TYPE, WEB_TYPE_PRIVACY_POLICY);
        if (type == WEB_TYPE_TERMS_OF_USE) {
            url = TERMS_OF_USE_URL;
            titleView.setText("Terms of Use");
        } else if(type == WEB_TYPE_PARTNER){
            url = PARTNER_URL;
            titleView.setText("Partners");
        } else {
            url = PRIVACY_POLICY_URL;
            titleView.setText(R.string.gvessel_privacy_policy_title);
        }
        initView();
        // Shows the overlay right after the load starts; it is hidden later by onPageFinished or
        // left up on error.
        setLoadingStatus();
    }

    /**
     * Inner, non-static class, so it can call the activity's overlay methods directly.
     */
    public class PrivacyPolicyWebViewClient extends WebViewClient {

        /**
         * isLoading is written on the main thread and read by the timer on callbackThread.
         * hasError stops onPageFinished from hiding the overlay after a failure.
         */
        private boolean isLoading = false;
        private boolean hasError = false;

        private HandlerThread callbackThread;
        private Handler timeoutHandler;

        /**
         * Each client starts its own HandlerThread. Only the timeout checks run on it; the UI work
         * they trigger goes back to the main looper.
         */
        public PrivacyPolicyWebViewClient() {
            callbackThread = new HandlerThread("PrivacyPolicyWebViewClient");
            callbackThread.start();
            timeoutHandler = new Handler(callbackThread.getLooper());;
        }

        /**
         * Clears every pending timeout, not just the latest one. Example: a load that starts at 0
         * s and finishes at 5 s cancels its 30 s check, and the overlay is hidden.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger2.logTagged(TAG, "page finished: " + url);
            isLoading = false;

            timeoutHandler.removeCallbacksAndMessages(null);
            if (!hasError) {
                hidePageLoadingLayout();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger2.logTagged(TAG, "page started: " + url);
            isLoading = true;
            hasError = false;

            // Treat the page as failed if it has not finished loading within 30 seconds.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the page is still loading at 30 s, the error handling is posted to the
                    // main looper, because the toast, the overlay and WebView.stopLoading must run
                    // on the UI thread.
                    if (isLoading) {
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Setting hasError first means a later onPageFinished from
                                // stopLoading leaves the overlay visible.
                                hasError = true;
                                setLoadErrorStatus();
                                view.stopLoading();
                            }
                        });
                    }
                }
            }, 30000L);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger2.logTagged(TAG, "page error.");
            hasError = true;
            setLoadErrorStatus();
        }
    }
}
