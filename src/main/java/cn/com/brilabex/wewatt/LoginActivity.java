/*
 * Login screen that collects a location code, phone number and password. When DataManager already
 * holds a current user, its phone and password fill the fields and the screen is marked for
 * auto-login, which onResume starts by clicking the login button. The click handler checks the
 * fields in order, calls NetworkManager.login with a callback, disables the button and shows a
 * progress dialog. Callbacks post to a Handler: success saves the user and opens MainActivity,
 * failure re-enables the button and shows a message chosen by the login state. An intent extra can
 * clear the phone and/or password fields on each resume.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.com.brilabex.wewatt.components.NetworkManager;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.LoginSession;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.OnLoginedListener;
import cn.com.brilabex.wewatt.utils.TextUtils;

public class LoginActivity extends Activity {

	/**
	 * The clean flags are bits: PHONE is 1, PASSWORD is 2 and ALL is 3, so ALL passes both tests
	 * (3 & 1 == 1 and 3 & 2 == 2) and clears both fields.
	 */
	public static final String KEY_CLEAN_PARAMETERS = "CleanParameters";
	public static final int VALUE_CLEAN_NONE_PARAMETERS = 0;
	public static final int VALUE_CLEAN_PHONE_PARAMETERS = 1;
	public static final int VALUE_CLEAN_PASSWORD_PARAMETERS = 2;
	public static final int VALUE_CLEAN_ALL_PARAMETERS = 3;
	
	/**
	 * Created when the activity is constructed, so the runnables posted to it run on the main
	 * thread that owns the views.
	 */
	private Handler mMessageHandler = new Handler();
	
	/* 登录进度框 */
	private ProgressDialog mLoginDialog = null;
	// 登录区域
	private EditText mEdtLocation = null;
	// 电话号码
	private EditText mEdtCellPhone = null;
	// 密码
	private EditText mEdtPassword = null;
	// 登陆按钮
	private Button mBtnLogin = null;
	private String mLocationCode = null;
	private String mCellPhone = null;
	private String mPassword = null;
	
	private OnLoginedListener mOnLoginedCallback = null;
	/**
	 * Stays true only while the fields still hold the saved user's values. Any later edit of the
	 * phone or password, including setText("") from initializeIntent or errorLoginFailed, sets it
	 * to false through the text watchers.
	 */
	private boolean mIsAutoLogin = false;
	private int mCleanParametersFlag = VALUE_CLEAN_NONE_PARAMETERS;
	private User mAutoLoginUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		setupActionBar();
		setupViews();
		setupListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initializeIntent();
		Config.ResourceParse.HAS_PRELOADED_DATA = false;
		// With a saved user, login is simulated as a button press, so the same input checks run
		// first. A disabled button means that login is still pending.
		if (mIsAutoLogin && mBtnLogin.isEnabled()) {
			// With a saved user, login is simulated as a button press, so the same input checks
			// run first. A disabled button means that login is still pending.
			mBtnLogin.performClick();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}
		super.onDestroy();
	}
	
	private void initializeIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// The current flag is the default, so a missing extra keeps the previous value, which
			// starts as VALUE_CLEAN_NONE_PARAMETERS.
			mCleanParametersFlag = intent.getIntExtra(KEY_CLEAN_PARAMETERS, mCleanParametersFlag);
			if ((mCleanParametersFlag & VALUE_CLEAN_PHONE_PARAMETERS) == VALUE_CLEAN_PHONE_PARAMETERS) {
				mEdtCellPhone.setText("");
			}
			if ((mCleanParametersFlag & VALUE_CLEAN_PASSWORD_PARAMETERS) == VALUE_CLEAN_PASSWORD_PARAMETERS) {
				mEdtPassword.setText("");
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setCustomView(R.layout.actionbar_login);
			actionBar.setTitle(R.string.app_name);
		}
	}

	private void setupViews() {
		mEdtLocation = (EditText) findViewById(R.id.EditTextLocation);
		mEdtCellPhone = (EditText) findViewById(R.id.EditTextCellPhone);
		mEdtPassword = (EditText) findViewById(R.id.EditTextPassword);
		mBtnLogin = (Button) findViewById(R.id.ButtonLogin);
		
		mLoginDialog = new ProgressDialog(this);
		mLoginDialog.setMessage(getResources().getString(R.string.login_loginning));
		mLoginDialog.setCanceledOnTouchOutside(false);
				
		// These fields are filled before setupListeners adds the text watchers, so the setText
		// calls do not clear mIsAutoLogin.
		mAutoLoginUser = DataManager.getInstance().getCurrentUser();
		if (mAutoLoginUser != null) {
			mIsAutoLogin = true;
			mEdtCellPhone.setText(mAutoLoginUser.cellPhone);
			mEdtPassword.setText(mAutoLoginUser.password);
		}
	}

	private void setupListeners() {
		mOnLoginedCallback = new OnLoginedListener() {
			@Override
			public void onLoginSuccessed(final LoginSession session) {
				// UI work is posted to mMessageHandler so that it runs on the main thread whatever
				// thread delivers the callback.
				mMessageHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mLoginDialog != null) {
							// The dialog is only hidden here, and onDestroy dismisses it.
							mLoginDialog.hide();
						}
						// The current user is saved only after a successful login, just before
						// MainActivity opens and this activity finishes.
						DataManager.getInstance().saveCurrentUserToDatabase(getApplicationContext());
						
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			
			@Override
			public void onLoginFailed(final LoginSession session) {
				mMessageHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mLoginDialog != null) {
							mLoginDialog.hide();
						}
						// Re-enabling the button lets the user retry and lets onResume's isEnabled
						// check allow auto-login again.
						mBtnLogin.setEnabled(true);
						errorLoginFailed(session);
					}
				});
			}
		};
		
		mEdtCellPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Resets the text color before each edit, which clears the warning color that
				// errorLoginFailed sets on the phone field.
				mEdtCellPhone.setTextColor(getResources().getColor(R.color.activity_login_normal_editable_color));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mIsAutoLogin = false;
			}
		});
		
		mEdtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mEdtPassword.setTextColor(getResources().getColor(R.color.activity_login_normal_editable_color));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mIsAutoLogin = false;
			}
		});
		
		// 登录按钮的事件响应
		mBtnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each value is read only after the previous field has passed its check. An early
				// return therefore leaves the later fields null.
				mLocationCode = null;
				mCellPhone = null;
				mPassword = null;
				
				mLocationCode = mEdtLocation.getText().toString();
				if(mLocationCode != null && !mLocationCode.isEmpty())	{
					// splitLocationCode yields null for a code it cannot split, and that case
					// stops the login with a warning.
					mLocationCode = TextUtils.splitLocationCode(mLocationCode);
					if (mLocationCode == null) {
						warnLocationCodeInvalid();
						return;
					}
				} else {
					warnLocationCodeNull();
					return;
				}
				
				mCellPhone = mEdtCellPhone.getText().toString();
				if (mCellPhone != null && !mCellPhone.isEmpty()) {
					if (!checkCellPhoneNumber(mCellPhone)) {
						warnCellPhoneInvalid();
						return;
					}
				} else {
					warnCellPhoneNull();
					return;
				}
				
				mPassword = mEdtPassword.getText().toString();
				if (mPassword != null && !mPassword.isEmpty()) {
					// Auto-login sends the saved user's password in the fifth argument with null
					// in the fourth. A manual login sends the typed password in the fourth
					// argument with null in the fifth.
					if (mIsAutoLogin) {
						NetworkManager.getInstance().login(getApplicationContext(), mLocationCode, mCellPhone, null, mAutoLoginUser.password, mOnLoginedCallback);
					} else {
						NetworkManager.getInstance().login(getApplicationContext(), mLocationCode, mCellPhone, mPassword, null, mOnLoginedCallback);
					}
					// Disabling the button blocks repeated clicks while the request is pending and
					// makes onResume skip the simulated click.
					mBtnLogin.setEnabled(false);
					mLoginDialog.show();
				} else {
					warnPasswordNull();
					return;
				}
			}
		});
	}

	private final void warnLocationCodeNull() {
		TextUtils.ShowToast(getApplicationContext(), R.string.login_location_is_null);
	}
	
	private final void warnLocationCodeInvalid() {
		TextUtils.ShowToast(getApplicationContext(), R.string.login_location_is_invalid);
	}
	
	private final void warnCellPhoneNull() {
		TextUtils.ShowToast(getApplicationContext(), R.string.login_cellphone_is_null);
	}
	
	private final void warnCellPhoneInvalid() {
		TextUtils.ShowToast(getApplicationContext(), R.string.login_cellphone_is_invalid);
	}
	
	private final boolean checkCellPhoneNumber(String cellphone) {
		return true;
	}
	
	private final void warnPasswordNull() {
		TextUtils.ShowToast(getApplicationContext(), R.string.login_password_is_null);
	}
	
	private final void errorLoginFailed(final LoginSession session) {
		// The switch runs only for a non-null state. A null state, or any state not listed, falls
		// through to the unknown-error toast. Each listed case returns, so only one toast is
		// shown.
		if(session.loginState != null)
			switch(session.loginState) {
			case Failed_NetworkDown:
				TextUtils.ShowToast(getApplicationContext(), R.string.login_failed_error_network_down);
				return;
			case Failed_ErrorPassword:
				TextUtils.ShowToast(getApplicationContext(), R.string.login_failed_error_password);
				// Clearing the password also sets mIsAutoLogin to false through the watcher, so
				// the next attempt sends the typed password instead of the saved one.
				mEdtPassword.setText("");
				return;
			case Failed_ErrorCellPhone:
				TextUtils.ShowToast(getApplicationContext(), R.string.login_failed_error_cellphone);
				// The warning color stays until the next edit of the phone field, when
				// beforeTextChanged restores the normal color.
				mEdtCellPhone.setTextColor(getResources().getColor(R.color.activity_login_waring_editable_color));
				return;
			case Failed_ErrorPasswordOrCellphone:
				TextUtils.ShowToast(getApplicationContext(), R.string.login_failed_error_password_or_cellphone);
				mEdtPassword.setText("");
				return;
			default:
				break;
			}
		TextUtils.ShowToast(getApplicationContext(), R.string.login_failed_error_unknown);
	}	
}
