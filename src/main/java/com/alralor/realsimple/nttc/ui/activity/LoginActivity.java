/*
 * Runs the sign-in screen, from which the user can also open the forgot-password web page, start
 * registration or start a purchase restore. onCreate inflates the layout and fills the inherited
 * loading-indicator fields, and onStart looks up the form views and wires the restore-purchase
 * text. onResume attaches the click and show-password listeners and pre-fills the username, and
 * onPause removes them again. A login click validates the trimmed fields, shows the loading state
 * and hands the credentials to RegistrationService.signIn with a callback built from the same
 * username.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.inapp.common.PurchaseConstants;
import com.alralor.realsimple.nttc.service.RegistrationService;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.ui.widget.helper.Keyboard;
import com.alralor.realsimple.nttc.util.ActivityForResult;
import com.alralor.realsimple.nttc.util.MessageHelper;
import com.alralor.realsimple.nttc.util.RegistrationNavigationUtil;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.util.NetworkUtils;

/**
 * This class is the main activity for account creation can have the following actions:
 *		login
 *		activate existing account
 *		forgot password
 *		activate restored purchase
 *
 */
public class LoginActivity extends RegistrationBaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getCanonicalName();

	private CustomTextView mForgotPasswordButton;
	private Button mActivateButton;
	private EditText mUsernameField;
	private EditText mPasswordField;
	private ImageButton mLoginButton;
	private String mPassword;
	private CheckBox mCbShowPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_sign_in);

		// The progress bar is searched inside its container, so the container must exist in
		// frag_sign_in or the next line fails with a null pointer.
		mProgressBarContainer = (RelativeLayout)findViewById(R.id.rl_progress_bar_container);
		mProgressBar = (ProgressBar) mProgressBarContainer.findViewById(R.id.loading);
		mTransparentOverlay = (LinearLayout) this.findViewById(R.id.ll_transparent_overlay);
	}

	@Override
	public void onStart() {
		super.onStart();
		// These views are bound in onStart, before onResume attaches listeners in
		// setEventListeners, and the lookups repeat on every restart.
		mUsernameField = (EditText) this.findViewById(R.id.etUsername);
		mPasswordField = (EditText) this.findViewById(R.id.etPassword);
		mLoginButton = (ImageButton) this.findViewById(R.id.ibLogin);
		mCbShowPassword = (CheckBox)this.findViewById(R.id.cbShowPassword); 		
		mForgotPasswordButton = (CustomTextView) this.findViewById(R.id.rbForgotPassword);
		mActivateButton = (Button) this.findViewById(R.id.bActivate);
		
		CustomTextView btnRestorePurchaseText;

		btnRestorePurchaseText = (CustomTextView)this.findViewById(R.id.bRestorePurchaseText);
		// restoreContentListener reads this tag back; a view without it yields null, which never
		// equals RESTORE, so the click would do nothing.
		btnRestorePurchaseText.setTag(R.id.custom_textview_subscription_type_key, PurchaseConstants.SubscriptionType.RESTORE);

		getCurrentSubscriptionType();
		btnRestorePurchaseText.setEnabled(true);

		// add listeners
		btnRestorePurchaseText.setOnClickListener(restoreContentListener);

		// The sign-in screen is tracked on every onStart, so coming back from another activity
		// counts again.
		TrackingHelper.trackSignIn(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setEventListeners();
		// Runs on each resume; a username already kept from an earlier login attempt wins over the
		// stored default.
		setDefaultUsername(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		removeEventListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) { 
		// A null intent skips the category step and goes straight to the superclass.
		if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			// View intents are marked as browsable
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}

		super.startActivity(intent);
	}

	@Override
	protected void onHomePressed() {
		Intent result = new Intent();
		// The caller gets RESULT_CANCELED with an empty intent, so sign-in reads as abandoned.
		setResult(RESULT_CANCELED, result);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every clicked view, even one that matches no branch below.
		Keyboard.hideKeyboard(v);
		if (v.equals(mLoginButton)) {
			handleLogin();
		} 
		else if(v.equals(mForgotPasswordButton)){
			TrackingHelper.trackRegistrationEvent("forgot-password");
			Bundle extras = new Bundle();
			extras.putBoolean("extra.show_info_button", false);
			// The request code travels as an enum ordinal, so reordering RequestCode changes the
			// number the receiver sees.
			extras.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.FORGOT_PASSWORD.ordinal());			
		    RegistrationNavigationUtil.startWebPageWithUrl(getResources().getString(R.string.forgot_password_url), extras, this);
		}
		else if(v.equals(mActivateButton)){
			TrackingHelper.trackRegistrationEvent("register");
			Bundle extras = new Bundle();
			extras.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.REGISTRATION.ordinal());
			RegistrationNavigationUtil.startRegistrationActivity(this, extras);
		}
	}

	protected void setEventListeners() {
		mCbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The text class is combined with either the visible-password or the
				// masked-password variation, depending on the checkbox.
				int inputType = InputType.TYPE_CLASS_TEXT;
						
				if (isChecked) {
					inputType = inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				}
				else {
					inputType = inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				
				// Changing the input type moves the cursor, so its position is saved first and put
				// back after; a start of 0, or -1 with no selection, is not restored.
				int selection = mPasswordField.getSelectionStart();
				
				mPasswordField.setInputType(inputType);
				
				if (selection > 0)
					mPasswordField.setSelection(selection);

			}
		});
		
		mLoginButton.setOnClickListener(this);
		mForgotPasswordButton.setOnClickListener(this);
		mActivateButton.setOnClickListener(this);

	}

	protected void removeEventListeners() {
		mCbShowPassword.setOnCheckedChangeListener(null);
		mPasswordField.setOnKeyListener(null);
		mPasswordField.setOnEditorActionListener(null);
		mForgotPasswordButton.setOnClickListener(null);
		mLoginButton.setOnClickListener(null);
		mActivateButton.setOnClickListener(null);
	}

	protected void handleLogin() {
		// Offline is checked before the fields are read, so no validation message appears while
		// offline.
		if (!NetworkUtils.isNetworkReachable(this)) {
			MessageHelper.showOfflineError(this);
		} else {
			mUsername = mUsernameField.getText().toString().trim();
			mPassword = mPasswordField.getText().toString().trim();

			// The both-empty case comes first so one combined message is shown; for example, a
			// blank username and " pw " trim to "" and "pw" and show no_username.
			if (TextUtils.isEmpty(mUsername)
					&& (TextUtils.isEmpty(mPassword))) {
				MessageHelper.show(LoginActivity.this, R.string.error, R.string.no_username_and_password);
			} else if (TextUtils.isEmpty(mUsername)) {
				MessageHelper.show(LoginActivity.this, R.string.error, R.string.no_username);
			} else if (TextUtils.isEmpty(mPassword)) {
				MessageHelper.show(LoginActivity.this, R.string.error, R.string.no_password);
			} else {
				// The loading state goes up before signIn, and the callback gets the same trimmed
				// username that is sent.
				setLoading(true, getResources().getString(R.string.signing_in));

				RegistrationService rs = RegistrationService
						.getInstance(mApplication);
				rs.signIn(mUsername
						, mPassword
						, new BaseActivity.AuthCallback(true, mUsername));
			}
		}
	}

	private void setDefaultUsername(Context context) {
		// Only an empty mUsername is replaced by the default; if both are empty the field is left
		// as it is.
		if (TextUtils.isEmpty(mUsername)) {
			mUsername = getDefaultUsername(context);
		}

		if (!TextUtils.isEmpty(mUsername)) {
			mUsernameField.setText(mUsername);
			// Selecting all lets typing replace the pre-filled name at once.
			mUsernameField.selectAll();
		}
	}

	View.OnClickListener restoreContentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PurchaseConstants.SubscriptionType subsType = (PurchaseConstants.SubscriptionType)v.getTag(R.id.custom_textview_subscription_type_key);

			Context context = LoginActivity.this;

			if (!NetworkUtils.isNetworkReachable(context)) {
				MessageHelper.showNetworkRequiredShortMessage(context);
			} else if (subsType == PurchaseConstants.SubscriptionType.RESTORE) {
				TrackingHelper.trackRegistrationEvent("restore-purchase");

				Bundle extras = new Bundle();
				extras.putBoolean("extra.show_info_button", true);
				// The subscription type is sent as its enum ordinal under this string key, so the
				// reader must use the same key and enum order.
				extras.putInt("2131427475", subsType.ordinal());
				startPurchase(extras, true);
			}
		}
	};

	@Override
	protected String getMyClassname() {
		return LoginActivity.class.getSimpleName();
	}
}
