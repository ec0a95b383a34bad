/*
 * Splash screen. onCreate starts the asynchronous loader and DataManager's auto-login, and the
 * logo fades in once the activity has resumed. When the fade-in ends, the activity opens
 * LoginActivity with a fade transition and finishes itself, so the splash screen is not left on
 * the back stack.
 */
package cn.com.brilabex.wewatt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataManager;

public class LaunchActivity extends Activity {

	/* 显示Logo的图标对象 */
	private ImageView mImgLogo = null;

	/* 淡入动画效果对象 */
	private AnimationSet mFadeInAnim = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// 启动异步Loader
		AsynLoader.getInstace().start();

		setupViews();
		setupAnimation();
		setupListeners();
		// Auto-login is started here, so it runs alongside the logo animation rather than after
		// it.
		setupAutoLogin();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The check stops a second resume from restarting the fade, which would trigger a second
		// LoginActivity launch when it ends.
		if (!mFadeInAnim.hasStarted()) {
			mImgLogo.startAnimation(mFadeInAnim);
		}
	}

	private void setupViews() {
		mImgLogo = (ImageView) findViewById(R.id.ImageViewLogo);
	}

	private void setupAnimation() {
		// The cast requires the root element of launch_logo_fade_in_anim to be a set. Any other
		// root would throw ClassCastException here.
		mFadeInAnim = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.launch_logo_fade_in_anim);
	}

	private void setupListeners() {
		// The listener must be attached before onPostResume starts the animation, and the call
		// order in onCreate guarantees this.
		mFadeInAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				intent.setClass(LaunchActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_fade_in_anim, R.anim.activity_fade_out_anim);
				// 结束当前Activity
				finish();
			}
			public void onAnimationRepeat(Animation animation) { }

			public void onAnimationStart(Animation animation) { }
		});
	}
	
	private void setupAutoLogin() {
		DataManager.getInstance().autoLogin(this.getApplicationContext());
	}
}
