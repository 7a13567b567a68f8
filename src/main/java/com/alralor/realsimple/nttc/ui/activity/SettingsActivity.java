/*
 * Settings screen with a push notification toggle, sign out, a feedback web page, a store link to
 * rate the app, and labels for the build and the signed-in account. onCreate finds each view and
 * wires its listener. The notification button's tag is the state shared between prepareEnablePush
 * and the touch handler: prepareEnablePush writes "enabled" or "disabled", and each tap reads it
 * back to work out the new value. The base class drives the login-dependent hooks that enable the
 * sign-out button and hide menu items. When a given login is active, each stop copies the database
 * to external storage.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.service.ServiceFactory;
import com.alralor.realsimple.nttc.service.util.IUserPreferences;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.NavigationUtil;
import com.alralor.realsimple.nttc.util.OSUtils;
import com.alralor.realsimple.nttc.util.RegistrationNavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;

public class SettingsActivity extends RegistrationBaseActivity {
    private final static String TAG = SettingsActivity.class.getCanonicalName();
    private IUserPreferences mUserPreferences;
    private String mMarketUrl;
    /**
     * Boxed Boolean that stays null until onCreate loads it from preferences; prepareEnablePush
     * unboxes it, so it must be set before that method runs.
     */
    private Boolean mNotificationsEnabled;
    private Context mContext;
    private Button mEnableButton;
    private TextView mFeedbackButton;
    private TextView mRateAppButton;
    private Button mSignOutButton;
    private TextView mBuildVersion;
    private TextView mLoginId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        mUserPreferences = ServiceFactory.getUserPreferences();
        mContext = getSupportActionBar().getThemedContext();
        mMarketUrl = "market://details?id=" + getApplicationContext().getPackageName();

        // Must come after setContentView, because setupUI looks up views in the inflated layout.
        this.setupUI();

        this.actionbarWithUpTitleIcon(0, 0, true);

        mEnableButton = (Button) this.findViewById(R.id.button_enable_notifications);

        // Seeds the field from stored preferences so the first prepareEnablePush shows the saved
        // state.
        mNotificationsEnabled = mUserPreferences.isNotificationsEnabled();
        CustomLog.d(TAG, "Notifications enabled? " + mNotificationsEnabled);

        prepareEnablePush();
        mEnableButton.setVisibility(View.VISIBLE);
        mEnableButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Only ACTION_UP acts, so one tap toggles once instead of also reacting to the
                // down and move events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        String currentState = (String) view.getTag();
                        // Any tag other than "enabled", including a missing tag, counts as
                        // disabled, so the tap turns notifications on.
                        boolean newState = !("enabled".equals(currentState));
                        // Order matters: save the value, mirror it in the field, then refresh the
                        // text and tag so the next tap reads the updated tag.
                        mUserPreferences.setNotificationsEnabled(newState);
                        mNotificationsEnabled = newState;

                        prepareEnablePush();
                        TrackingHelper.trackPushNotificationSettingActon(SettingsActivity.this, newState);
                        break;
                    }
                    default:
                        return false;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        mSignOutButton = (Button) this.findViewById(R.id.sign_out_button);
        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out, records RESULT_OK in the base-class result field, then finishes;
                // finishWithResult comes after the code is set.
                NavigationUtil.signOut(SettingsActivity.this, new Bundle());
                mActivityResultResponseCode = RESULT_OK;
                finishWithResult();
            }
        });

        mFeedbackButton = (TextView) this.findViewById(R.id.feedback_button);
        mFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.feedback_url);
                RegistrationNavigationUtil.startWebPageWithUrl(url, null, SettingsActivity.this);
            }
        });

        mRateAppButton = (TextView) this.findViewById(R.id.rate_this_app_button);
        mRateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CustomLog.d(TAG, "Market URL: " + mMarketUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK opens the store in its own task rather than on top of this activity's
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(mMarketUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    CustomLog.w(TAG, "No activity to handle market URL: " + mMarketUrl);
                }
            }
        });

        // ---- Version Labels
        mBuildVersion = (TextView) this.findViewById(R.id.build_version);
        mLoginId = (TextView) this.findViewById(R.id.login_id);
        // Both labels are looked up first because these helpers write straight into them.
        this.showBuildVersion();
        this.showUsername();

    }

    /**
     * Maps mNotificationsEnabled to the button text and a tag string; the tag is what the touch
     * handler reads, so the two must keep using the same "enabled" value.
     */
    protected void prepareEnablePush() {
        if (mNotificationsEnabled) {
            mEnableButton.setText(getResources().getString(R.string.notification_button_push_enabled));
            mEnableButton.setTag("enabled");
        } else {
            mEnableButton.setText(getResources().getString(R.string.notification_button_push_disabled));
            mEnableButton.setTag("disabled");
        }

    }

    /**
     * Disables sign-out when no one is signed in and gives it the faded colour variant; when
     * signed in it is enabled with the full colour.
     */
    @Override
    protected void setupLoginConditionalViewItems(final boolean propagateToChildren) {
        // Show/hide login-dependent options
        super.setupLoginConditionalViewItems(propagateToChildren);

        final boolean loggedIn = this.mApplication.isSignedIn();
        mSignOutButton.setEnabled(loggedIn);
        if (!loggedIn) {
            mSignOutButton.setTextColor(getResources().getColor(R.color.app_color_1_t20));
        } else {
            mSignOutButton.setTextColor(getResources().getColor(R.color.app_color_1));
        }
    }

    @Override
    protected void setupLoginConditionalMenuItems() {
        super.setupLoginConditionalMenuItems();

        // Never show settings menu on settings page
        if (this.mOptionsMenu != null) {
            // mOptionsMenu is null until the menu exists, so the settings item is hidden only once
            // a menu is present.
            this.mOptionsMenu.findItem(R.id.settings).setVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingHelper.trackSettings(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reads the login name from the application's preferences on each stop; only the exact
        // name "qa_tester" triggers the database copy.
        IUserPreferences userPreferences = mApplication.getUserPreferences();
        String loggedInUser = userPreferences.getLoginUsername();
        if ("qa_tester".equals(loggedInUser)) {
            DatabaseHelper.copyDBToExternal(this, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Hide this menu item on the settings page
        if (this.mOptionsMenu != null) {
            try {
                // findItem returns null if the menu has no menu_more entry, and the catch turns
                // the resulting NullPointerException into a log line.
                this.mOptionsMenu.findItem(R.id.menu_more).setVisible(false);
            }
            catch (NullPointerException ex) {
                CustomLog.w(TAG, this.getMyClassname() + ": Error loading options menu...");
            }
        }

        // Show/hide login-dependent options
        this.setupLoginConditionalMenuItems();

        // True keeps the options menu displayed.
        return true;
    }

    @Override
    protected void onHomePressed() {
        // Up navigation finishes with RESULT_CANCELED and an empty intent, while sign-out finishes
        // with RESULT_OK.
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private void setupUI() {

        // The feedback and rate views are looked up here as CustomTextView under the same ids that
        // onCreate later finds as TextView.
        CustomTextView mNotificationHeader = (CustomTextView) this.findViewById(R.id.notification_header);
        CustomTextView mNotifyMeText = (CustomTextView) this.findViewById(R.id.notify_me_text);
        CustomTextView mTellUsHeader = (CustomTextView) this.findViewById(R.id.tell_us_header);
        CustomTextView mFeedbackText = (CustomTextView) this.findViewById(R.id.feedback_button);
        CustomTextView mRateThisAppText = (CustomTextView) this.findViewById(R.id.rate_this_app_button);

        // Headers get font 1 and body texts get font 2.
        mNotificationHeader.setFont(1);
        mNotifyMeText.setFont(2);
        mTellUsHeader.setFont(1);
        mFeedbackText.setFont(2);
        mRateThisAppText.setFont(2);

    }

    private void showBuildVersion() {
        // Result has the form "<settings_version> <build> database:<n> <QA|P>", for example a
        // build 1.2 against database version 5 in dev gives "... 1.2 database:5 QA".
        String versionStr = getResources().getString(R.string.settings_version);
        versionStr += " " + OSUtils.getBuildVersion(this);

        String dbVersion = " database:" + DatabaseHelper.OPENED_DATABASE_VERSION;
        versionStr += dbVersion;

        // Dev environment shows "QA"; any other environment shows "P".
        String devEnv = ServiceConstants.getInstance().isDevEnv() ? "QA" : "P";
        String env = " " + devEnv;
        versionStr += env;

        mBuildVersion.setText(versionStr);
    }

    /**
     * Shows an empty label unless signed in. A store sign-in shows the purchase store name and the
     * store account; any other sign-in shows the subscriber type and the login username. If the
     * first part is empty but the account is set, for example "user1", the label becomes " :
     * user1" with the separator at the front.
     */
    private void showUsername() {
        // Local variable with the same name as the field; it reads from the application instead of
        // ServiceFactory.
        IUserPreferences mUserPreferences = mApplication.getUserPreferences();

        // determine how we show the user account string
        String username = "";
        if (mUserPreferences.isSignedIn()) {

            if (mUserPreferences.isStoreSignedIn()) {

                String sub = mUserPreferences.getPurchaseStoreName();
                mUserPreferences.getStoreAccountName();
                if (!TextUtils.isEmpty(sub)) {
                    username = sub;
                }

                String account = mUserPreferences.getStoreAccountName();
                if (!TextUtils.isEmpty(account)) {
                    username += " : " + account;
                }

            } else {

                // show Lucie subscription type and login username
                String sub = mUserPreferences.getLucieSubscriberType();
                if (!TextUtils.isEmpty(sub)) {
                    username = sub;
                }

                String account = mUserPreferences.getLoginUsername();
                if (!TextUtils.isEmpty(account)) {
                    username += " : " + account;
                }
            }
        }

        mLoginId.setText(username);
    }

}
