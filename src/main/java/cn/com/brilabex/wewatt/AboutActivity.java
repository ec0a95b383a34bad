/*
 * Shows an about screen with a back button in a custom action bar and a version line built from
 * the installed package's version name. onCreate sets the content view before setupActionBar and
 * setupViews, because both look up views that must already exist. setupListeners comes last
 * because it uses the back button that setupViews finds. If the version name cannot be read, a
 * fixed version string is shown instead.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	private ImageButton mIgtActionBack = null;

	private TextView mVersionText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		setupActionBar();

		setupViews();
		setupListeners();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
	        actionBar.setCustomView(R.layout.actionbar_about);
	        actionBar.setTitle(R.string.app_name);
        }
	}

	private void setupViews()
	{
		// The back button lives in the custom action bar view set in setupActionBar, so it is
		// looked up there rather than in the content layout.
		mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);
		
		String version = "版本号：v1.3.3.1";
		String appVersion = getVersionName();
		// getVersionName returns the sentinel "unknown" when the lookup fails, and in that case
		// the fixed default above is kept.
		if (!appVersion.equals("unknown"))
		{
			version = "版本号：v" + appVersion;
		}
		mVersionText = (TextView) findViewById(R.id.TextViewAboutVersion);
		mVersionText.setText(version);
	}

	private void setupListeners()
	{
		mIgtActionBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	private String getVersionName()
	{
		String versionName = "unknown";
		
		// Any exception from the lookup leaves versionName as "unknown", the value setupViews
		// compares against.
		try
		{
			PackageManager packageManager = getApplicationContext().getPackageManager();
			// The second argument is a PackageManager flags bitmask; the
			// version name is read whatever flags are set.
			PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packageInfo.versionName;
		}
		catch (Exception e)
		{
		}

		return versionName;
	}
}
