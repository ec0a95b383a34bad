package cn.com.brilabex.wewatt.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import cn.com.brilabex.wewatt.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package named by the "updateUrl" extra on a worker thread, then hands the
 * file to the package installer. Each start runs on its own and stops the service when it ends.
 */
public class DownloadService extends Service
{
	private static final int ConnectTimeout = 15 * 1000;
	private static final int ReadTimeout = 60 * 1000;
	// R.java has no failure string, so the failure toast is spelled out here.
	private static final String DownloadFailed = "更新下载失败";

	private Handler mHandler = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Bound to the main looper, so results posted from the download thread run where toasts
		// and activity starts belong.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		// The intent may be null, so a start without a usable URL ends at once.
		final String updateUrl = intent != null ? intent.getStringExtra("updateUrl") : null;
		if (updateUrl == null || updateUrl.length() == 0)
		{
			showToast(DownloadFailed);
			// stopSelf(startId) stops the service only if no later start came in, so an early end
			// never cuts off another download.
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		// The network cannot be used on the main thread, so the download runs on its own thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final File file = download(updateUrl);
				// The result is handled on the main thread, where toasts and activities belong.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (file != null && install(file))
						{
							showToast(getString(R.string.update_download_success));
						}
						else
						{
							showToast(DownloadFailed);
						}
						stopSelf(startId);
					}
				});
			}
		}, "DownloadService").start();

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Returns the downloaded file, or null when the request fails or answers with a status above
	 * 299; a partial file is deleted.
	 */
	private File download(String updateUrl)
	{
		// A later download with the same file name overwrites this file.
		File file = new File(getDownloadDir(), getFileName(updateUrl));
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		boolean done = false;

		try
		{
			connection = (HttpURLConnection) new URL(updateUrl).openConnection();
			connection.setConnectTimeout(ConnectTimeout);
			connection.setReadTimeout(ReadTimeout);
			connection.setRequestMethod("GET");

			// Redirects that HttpURLConnection does not follow itself, such as to another
			// protocol, land here as failures.
			if (connection.getResponseCode() >= 300)
			{
				return null;
			}

			input = connection.getInputStream();
			output = new FileOutputStream(file);
			byte [] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, count);
			}
			output.flush();
			// Set only after the full copy and flush. Any exception leaves it false, so the file
			// is deleted below.
			done = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close(input);
			close(output);
			if (connection != null)
			{
				connection.disconnect();
			}
			if (!done)
			{
				file.delete();
			}
		}

		return done ? file : null;
	}

	/**
	 * Opens the package installer on the file; false when nothing could take it.
	 */
	private boolean install(File file)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// A Service is not an activity context, so the installer needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
		catch (RuntimeException e)
		{
			// No installer, or the platform refuses a file:// Uri.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The external cache when there is one, else the internal cache.
	 */
	private File getDownloadDir()
	{
		// The external cache is null when shared storage is not available.
		File dir = getExternalCacheDir();
		if (dir == null)
		{
			dir = getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * The last path segment of the URL, without its query, e.g. "wewatt.apk".
	 */
	private static String getFileName(String updateUrl)
	{
		String name = Uri.parse(updateUrl).getLastPathSegment();
		if (name == null || name.length() == 0)
		{
			name = "update.apk";
		}
		return name;
	}

	private void showToast(String text)
	{
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	private static void close(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e) {}
		}
	}
}
