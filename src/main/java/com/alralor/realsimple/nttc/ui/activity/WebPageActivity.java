/*
 * Shows the URL from the launching Intent's data in a JavaScript-enabled WebView, with a progress
 * dialog shown while pages load. The WebViewClient passes page start, page finish and URL override
 * events to protected webClient methods that subclasses can override, and it answers HTTP auth
 * challenges. The mShowInfoButton flag is read from the extras in onCreate and can be cleared by
 * later page loads. It is applied to the info menu item both when the menu is created and in
 * setupLoginConditionalMenuItems. The back key moves back through web history, and when there is
 * none left it calls registrationCancel, which finishes with RESULT_CANCELED.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.widget.helper.WebAppInterface;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.MessageHelper;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.util.NetworkUtils;

public class WebPageActivity extends BaseActivity implements
        WebAppInterface.HostContext {
    private static final String TAG = WebPageActivity.class.getCanonicalName();
    protected WebView mWebView;
    protected ProgressDialog mProgressDialog;
    private MenuItem mInfoButton;
    private boolean mShowInfoButton;

    /**
     * Shows the dialog only if it exists and is not already showing, so repeated page starts such
     * as redirects don't call show again.
     */
    protected void webClientOnPageStarted(WebView view, String url, Bitmap favicon) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * All of this runs only while the dialog is showing, so tracking and history clearing happen
     * at most once per dialog cycle.
     */
    protected void webClientOnPageFinished(WebView view, String url) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();

            // Track successful feedback activity (change in SMS account status)
            if (url.contains("?WESPAGE=am/Services")
                    && url.contains("MSRSMAG=SM")) {
                TrackingHelper.trackFeedback(this);
            }

            // Clearing history after each finished load limits what canGoBack in onKeyDown can
            // return to.
            view.clearHistory();
        }
    }

    protected boolean webClientShouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        String nativeMarketUrl = getNativeMarketingAdUrl();
        // The match ignores case on both sides, and returning true stops the WebView from loading
        // the original URL itself.
        if (url.toLowerCase().startsWith(nativeMarketUrl.toLowerCase())) {
            String subscribeMobileInfo = "";
            result = true;
            view.loadUrl(subscribeMobileInfo);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_activity);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras the flag keeps its default of false, and it falls back to true only if
        // reading the extra throws.
        if (extras != null) {
            try {
                mShowInfoButton = extras.getBoolean("extra.show_info_button");
            } catch (Exception e) {
                mShowInfoButton = true;
            }
        }
        actionbarWithUpTitleIcon(0, 0, true);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.common_please_wait));
        mProgressDialog.setMessage(getString(R.string.common_loading));
        mWebView = (WebView) findViewById(R.id.wvTest);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Each callback delegates to a method on the activity, so subclasses change page handling
        // without replacing this client.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webClientOnPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                    HttpAuthHandler handler, String host, String realm) {
                addBasicAuthCredentials(handler, host, realm);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CustomLog.d(TAG, "Current URL: " + url);
                // If we are on the Cancel page, don't show Info button
                String cancelRedirectUrl = getResources().getString(R.string.cancel_redirect_url);
                String feedbackCancelUrl = getResources().getString(R.string.feedback_cancel_url);
                // Nothing in this class sets the flag back to true, so once a cancel page loads,
                // the info button stays hidden for the rest of the activity.
                if (cancelRedirectUrl.equals(url) ||
                        feedbackCancelUrl.equals(url)) {
                    mShowInfoButton = false;
                }
                setupLoginConditionalMenuItems();

                webClientOnPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return webClientShouldOverrideUrlLoading(view, url);
            }
        });
        // Page JavaScript reaches the WebAppInterface under the name RealSimpleAndroid, with this
        // activity passed in as its host context.
        mWebView.addJavascriptInterface(new WebAppInterface(this),
                "RealSimpleAndroid");

        if (NetworkUtils.isNetworkReachable(this)) {
            // The launching Intent must carry a data URI, because a null one would throw here.
            mWebView.loadUrl(getIntent().getData().toString());
        } else {
            // When offline, the activity stays open with an empty WebView.
            MessageHelper.showOfflineError(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Find our Info button, and set its visiblity.
        mInfoButton = menu.findItem(R.id.menu_option_info);
        // The menu may not contain the info item, so the visibility is set only when findItem
        // returns it.
        if (mInfoButton != null) {
            mInfoButton.setVisible(mShowInfoButton);
        }

        return true;
    }

    @Override
    protected void setupLoginConditionalMenuItems() {
        super.setupLoginConditionalMenuItems();
        // mOptionsMenu is null until the options menu exists, so page loads before that only run
        // the base class setup.
        if (mOptionsMenu != null) {
            MenuItem infoItem = mOptionsMenu.findItem(R.id.menu_option_info);
            infoItem.setVisible(mShowInfoButton);
        }
    }

    @Override
    public void onHomePressed() {
        registrationCancel();
    }

    @Override
    protected String getMyClassname() {
        return WebPageActivity.class.getSimpleName();
    }

    private void addBasicAuthCredentials(HttpAuthHandler handler, String host,
            String realm) {
        String qaSubsRealm = "Restricted Site";
        // Only hosts starting with "qa-subscription" that send one of the two realms get
        // credentials, and any other challenge gets no response from this method.
        if (host != null && realm != null
                && host.startsWith("qa-subscription")) {
            if (realm.equals(qaSubsRealm)) {
                handler.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
            } else if (realm.equals("Authentication Required")) {
                handler.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns true. Other keys are passed to super, but its result is
        // dropped and false is returned.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        registrationCancel();
                    }
                    return true;
                default:
                    super.onKeyDown(keyCode, event);
                    break;
            }
        }

        return false;
    }

    public void registrationCancel() {
        CustomLog.d(TAG, "registrationCancel called");
        // The cancel code is set before finishWithResult so that call sends RESULT_CANCELED back
        // to the caller.
        mActivityResultResponseCode = RESULT_CANCELED;
        finishWithResult();
    }

}
