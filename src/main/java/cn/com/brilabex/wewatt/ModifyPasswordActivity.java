/*
 * Lets the signed-in user change their password: it checks the three password fields locally, then
 * submits a ModifyPasswordTask through AsynLoader and waits for its result. The field watchers
 * clear the dependent fields and reset the warning colours, and they re-enable the confirm button
 * after any edit. Submitting disables that button and shows the progress dialog until a result
 * arrives. The result listener posts to mHandler, which shows an error or returns a result code to
 * the caller. Leaving by any back path returns the cancel result code.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.loader.ModifyPasswordTask;

public class ModifyPasswordActivity extends Activity
{
	/**
	 * Created when the activity is constructed, so it is bound to the main thread; the task result
	 * is posted through it so that view changes and finish() run on that thread.
	 */
	private Handler mHandler = new Handler();

	private ImageButton mIgtActionBack = null; // 标题栏-返回按钮
	private EditText mEdtOrignalPassword = null; // 原密码
	private EditText mEdtNewPassword = null; // 新密码
	private EditText mEdtConfirmPassword = null; // 确认密码
	private Button mBtnConfirm = null; // 确认按钮

	/**
	 * Built once in setupViews and shown while a task runs; it is only hidden between uses and is
	 * dismissed and nulled in onDestroy.
	 */
	private ProgressDialog mChangePasswordDialog = null; // "修改中"窗口

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		setupActionBar();
		setupViews();
		setupListeners();

	}

	/*
	 * 返回键监听
	 */
	@Override
	public void onBackPressed()
	{
		// Same steps as the title-bar back button in setupListeners: hide the dialog, report
		// cancellation, then finish.
		mChangePasswordDialog.hide();
		setResult(Config.Intent.ResultModifyPassword_Cancel);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing here releases the dialog window before the activity goes away; the result
		// callback checks for this null before hiding the dialog.
		if (mChangePasswordDialog != null)
		{
			mChangePasswordDialog.dismiss();
			mChangePasswordDialog = null;
		}
		super.onDestroy();
	}

	// 加载自定义标题栏
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar()
	{
		// The ActionBar API exists only from API 11, so on older platforms no custom title bar is
		// installed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setCustomView(R.layout.actionbar_modify_password);
			actionBar.setTitle(R.string.activity_modify_password);
		}
	}

	/**
	 * Must run after setupActionBar, because the back button is looked up inside the custom action
	 * bar view installed there.
	 */
	private void setupViews()
	{
		// 加载标题栏-返回按钮
		mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);

		// 加载控件
		mEdtOrignalPassword = (EditText) findViewById(R.id.EditTextOldPassword);
		mEdtNewPassword = (EditText) findViewById(R.id.EditTextNewPassword);
		mEdtConfirmPassword = (EditText) findViewById(R.id.EditTextConfirmPassword);
		mBtnConfirm = (Button) findViewById(R.id.ButtonConfirm);

		// "密码修改"提示窗口
		mChangePasswordDialog = new ProgressDialog(this);
		mChangePasswordDialog.setMessage(getResources().getString(R.string.modify_password_modifying));
		// An outside tap cannot close the dialog while the request is pending.
		mChangePasswordDialog.setCanceledOnTouchOutside(false);
	}

	private void setupListeners()
	{
		// 返回按钮
		mIgtActionBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mChangePasswordDialog.hide();
				setResult(Config.Intent.ResultModifyPassword_Cancel);
				finish();
			}
		});

		// 原密码编辑框--内容变化事件
		mEdtOrignalPassword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// An edit re-enables the confirm button that a submission disabled, and it clears
				// the warning colour set after a failed check.
				mBtnConfirm.setEnabled(true);
				mEdtOrignalPassword.setTextColor(getResources().getColor(R.color.activity_modify_password_normal_editable_color));
				// 若是原密码变了,新密码也需要重置
				mEdtNewPassword.setText("");
				// Clearing these fields fires their own watchers too, which reset their colours;
				// clearing the new password also clears confirm again through its watcher.
				mEdtConfirmPassword.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Nothing To Do
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Nothing To Do
			}
		});

		// 新密码--内容变化事件
		mEdtNewPassword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any edit to the new password invalidates the earlier confirmation, so the
				// confirm field is emptied.
				mBtnConfirm.setEnabled(true);
				// 若是新密码变了,确认密码需要重置
				mEdtConfirmPassword.setText("");
				mEdtNewPassword.setTextColor(getResources().getColor(R.color.activity_modify_password_normal_editable_color));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Nothing To Do
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Nothing To Do
			}
		});

		// 密码确认--焦点改变事件
		mEdtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// 密码确认--失去焦点,进行确认
				if (hasFocus == false)
				{
					// The check runs only when focus leaves the confirm field and only warns; the
					// click handler repeats it before it submits anything.
					String newPassword = mEdtNewPassword.getText().toString().trim();
					String confirmPassword = mEdtConfirmPassword.getText().toString().trim();

					// 密码确认
					if (!newPassword.equals(confirmPassword))
					{

						Toast.makeText(getApplicationContext(), R.string.modify_password_confirm_password_faild, Toast.LENGTH_LONG)
								.show();
						mEdtConfirmPassword.setTextColor(getResources().getColor(R.color.activity_modify_password_waring_editable_color));
					}
				}
			}
		});

		// 密码确认--内容变化事件
		mEdtConfirmPassword.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				mBtnConfirm.setEnabled(true);
				mEdtConfirmPassword.setTextColor(getResources().getColor(R.color.activity_modify_password_normal_editable_color));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Nothing To Do
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Nothing To Do
			}
		});

		// 确认按钮
		mBtnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Values are trimmed, so leading and trailing spaces are neither counted nor sent.
				final String oldPassword = mEdtOrignalPassword.getText().toString().trim();
				final String newPassword = mEdtNewPassword.getText().toString().trim();
				final String confirmPassword = mEdtConfirmPassword.getText().toString().trim();

				// 密码确认
				if (!newPassword.equals(confirmPassword))
				{
					// Checks run in order: mismatch, then length under 6, then same as the old
					// password; the first failure shows a toast and stops. Example: new and
					// confirm "abc12" both match, but with length 5 the length toast is shown.
					Toast.makeText(getApplicationContext(), R.string.modify_password_confirm_password_faild, Toast.LENGTH_LONG).show();
					mEdtConfirmPassword.setTextColor(getResources().getColor(R.color.activity_modify_password_waring_editable_color));
				}
				// 密码要求:不少于6个字符
				else if (newPassword.isEmpty() || newPassword.length() < 6)
				{
					Toast.makeText(getApplicationContext(), R.string.modify_password_new_password_length_invalid, Toast.LENGTH_LONG)
							.show();
					mEdtConfirmPassword.setTextColor(getResources().getColor(R.color.activity_modify_password_waring_editable_color));
				}
				// 新密码不能与旧密码相同
				else if (newPassword.equals(oldPassword))
				{
					Toast.makeText(getApplicationContext(), R.string.modify_password_new_password_equals_old, Toast.LENGTH_LONG).show();
					mEdtConfirmPassword.setTextColor(getResources().getColor(R.color.activity_modify_password_waring_editable_color));
				}
				// 开启任务-密码修改
				else
				{
					// Built from the DataManager's current user and the two trimmed passwords; the
					// result listener is registered before the task is submitted at the end of
					// this branch.
					ModifyPasswordTask task = new ModifyPasswordTask(getApplicationContext(), DataManager.getInstance().getCurrentUser(),
							oldPassword, newPassword);
					// 切换输入法显示状态(防止输入法阻止窗口显示)
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 确认按钮禁用
					mBtnConfirm.setEnabled(false);
					// 启动"提交数据"提示窗
					mChangePasswordDialog.show();
					// 注册回调函数:
					task.setOnModifyPasswordResultListener(new ModifyPasswordTask.OnModifyPasswordResultListener()
					{
						// Each outcome re-enables the confirm button and hides the dialog,
						// guarding against onDestroy having nulled it.
						@Override
						public void onModifyPasswordResult(final ModifyPasswordTask.ModifyPasswordResult result)
						{
							// The UI work is posted to the main-thread handler instead of being
							// done inside the callback.
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									switch (result)
									{
										// 成功
										case Success:
											// 解除确认按钮
											mBtnConfirm.setEnabled(true);
											// 隐藏提示窗,结束任务
											if (mChangePasswordDialog != null)
											{
												mChangePasswordDialog.hide();
											}
											// Only success reports the OK result code and closes
											// the screen; both failures leave the user on the
											// form.
											setResult(Config.Intent.ResultModifyPassword_OK);
											finish();
											break;
										// 失败:原密码错误
										case FailedBecauseNotVerify:
											// 解除确认按钮
											mBtnConfirm.setEnabled(true);
											// 隐藏提示窗
											if (mChangePasswordDialog != null)
											{
												mChangePasswordDialog.hide();
											}
											// 提示错误信息
											Toast.makeText(getApplicationContext(), R.string.modify_password_orignal_password_error,
													Toast.LENGTH_LONG).show();
											// A verification failure marks the original password
											// field in the warning colour; a network failure only
											// shows a toast.
											mEdtOrignalPassword.setTextColor(getResources().getColor(
													R.color.activity_modify_password_waring_editable_color));
											break;
										// 失败:网络异常
										case FailedBecauseNetworkDown:
											// 解除确认按钮
											mBtnConfirm.setEnabled(true);
											// 隐藏"提交中"提示窗
											if (mChangePasswordDialog != null)
											{
												mChangePasswordDialog.hide();
											}
											// 提示错误信息
											Toast.makeText(getApplicationContext(), R.string.modify_password_network_down, Toast.LENGTH_LONG)
													.show();
											break;
									}
								}
							});
						}
					});
					// 提交任务
					AsynLoader.getInstace().submitOrderTask(task);
				}
			}
		});
	}
}
