package cn.com.brilabex.wewatt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubservice.WeWattService;

/**
 * Runs the app as a user does: from LaunchActivity, following each screen it starts, against the
 * stand-in service. Used by the tests and by the start command.
 */
public final class AppDriver
{
	/**
	 * Name, a space, then the code with its plus sign; splitLocationCode takes "+86" from it.
	 */
	public static final String LOCATION = "中国 +86";

	private AppDriver()
	{
	}

	/** A fresh service and app state, as after installing the app. */
	public static void reset()
	{
		WeWattService.start();
		WeWattService.reset();
		// The last run's loader threads end, and what they posted runs, before its data goes.
		AsynLoader.destoryInstance();
		// Waits at most 500 x 20 ms = 10 s for the named loader threads to end, and then goes on
		// regardless.
		for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals(Config.ResourceParse.LOADER_THREAD_NAME)); i++)
		{
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		// Up to five passes; a pass that throws is retried, and the first clean pass ends the
		// loop.
		for (int i = 0; i < 5; i++)
		{
			try
			{
				shadowOf(Looper.getMainLooper()).idle();
				break;
			}
			catch (RuntimeException e)
			{
				// a screen of the last run that is gone already
			}
		}
		// The singletons go only after the looper has drained, so posted work of the last run
		// finds its data.
		DataManager.destoryInstance();
		Commander.destoryInstance();
		Config.ResourceParse.HAS_PRELOADED_DATA = false;
	}

	/** Runs the main looper, and the work it waits for, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition)
	{
		// 15 s limit. The looper is idled before every check so posted results count, and the 20
		// ms sleep lets worker threads run.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the loaders finish what they were given and the main looper deliver it. */
	public static void settle()
	{
		try
		{
			// Three rounds, so work that posts further work is also done.
			for (int i = 0; i < 3; i++)
			{
				// Blocks until the loader has reached this empty task.
				AsynLoader.getInstace().submitOrderTask(new NoTask()).get();
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(200);
				// Advances the clock so delayed posts up to 500 ms also run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets comeBack and leave drive a screen's lifecycle; they only work for screens opened
	 * through start or follow.
	 */
	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> sControllers = new java.util.HashMap<>();

	public static <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		// setup() carries the screen through create, start and resume, as on first display.
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		sControllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The screen comes back to the front, as after the one it opened closed. */
	public static void comeBack(Activity activity)
	{
		sControllers.get(activity).pause().resume();
		settle();
	}

	/** The screen goes away, as after Back or finish(). */
	public static void leave(Activity activity)
	{
		sControllers.remove(activity).pause().stop().destroy();
		settle();
	}

	/** Opens the screen the activity asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected)
	{
		// Taking the intent consumes it, so each started screen can be followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
		return start(expected, next);
	}

	/** LaunchActivity, its logo fade, then the login screen it opens. */
	public static LoginActivity launchToLogin()
	{
		LaunchActivity launch = start(LaunchActivity.class, new Intent());
		settle();
		// Five seconds of clock for the logo fade before the launch screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		if (!launch.isFinishing())
			throw new AssertionError("launch screen still shown");
		return follow(launch, LoginActivity.class);
	}

	public static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the login form and presses the button; returns once the outcome is shown. */
	public static void pressLogin(LoginActivity login, String location, String phone, String password)
	{
		ShadowToast.reset();
		type(login, R.id.EditTextLocation, location);
		type(login, R.id.EditTextCellPhone, phone);
		type(login, R.id.EditTextPassword, password);
		login.findViewById(R.id.ButtonLogin).performClick();
		awaitLogin(login);
	}

	public static void awaitLogin(LoginActivity login)
	{
		// Success finishes the screen and failure shows a toast; pressLogin clears old toasts so
		// one from before cannot end the wait.
		waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	/** From a new start to the main screen with its first loads done. */
	public static MainActivity loginToMain(String phone, String password)
	{
		LoginActivity login = launchToLogin();
		pressLogin(login, LOCATION, phone, password);
		MainActivity main = follow(login, MainActivity.class);
		settle();
		return main;
	}

	/** Asks the service as the app does, with the current user's access key. */
	public static org.json.JSONObject ask(String op, String monitorID) throws Exception
	{
		cn.com.brilabex.wewatt.data.User user = DataManager.getInstance().getCurrentUser();
		String body = String.format("accessKey=%s&userID=%s&monitorID=%s", user.accessKey, user.userID, monitorID);
		return new org.json.JSONObject(new cn.com.brilabex.wewatt.components.HTTPRequest().requestURL(
				"http://www.wewatt-service.example:8080/wewattapi/services/" + op, body).response);
	}

	/** What a chart was last given to draw (the chart keeps it to itself). */
	@SuppressWarnings("unchecked")
	public static <T> T chartData(View chart)
	{
		try
		{
			// Read from the chart's direct superclass, so only charts one level below the class
			// declaring mData work here.
			java.lang.reflect.Field field = chart.getClass().getSuperclass().getDeclaredField("mData");
			field.setAccessible(true);
			return (T) field.get(chart);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** How many listeners DataManager holds in the list of the given field. */
	public static int listeners(String field)
	{
		try
		{
			java.lang.reflect.Field list = DataManager.class.getDeclaredField(field);
			list.setAccessible(true);
			java.util.List<?> held = (java.util.List<?>) list.get(DataManager.getInstance());
			// A list not made yet counts as none.
			return held == null ? 0 : held.size();
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Clicks a button of the dialog shown last. */
	public static void clickDialog(int which)
	{
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tab of the main screen's bottom bar and waits for its page. */
	public static void showTab(Activity main, int radioButtonId)
	{
		main.findViewById(radioButtonId).performClick();
		settle();
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static File screenshot(Activity activity, String name)
	{
		try
		{
			View root = activity.getWindow().getDecorView();
			// At least 1 x 1, since createBitmap refuses a zero width or height.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + name + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file))
			{
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * An empty task used only to wait on the loader.
	 */
	private static final class NoTask extends AsynLoader.Task
	{
		@Override
		public boolean onPrepare()
		{
			return false;
		}

		@Override
		public void onRun()
		{
		}

		@Override
		public void onRelease()
		{
		}
	}
}
