/*
 * Stand-in for the WeWatt service, used in tests and the start command: a small HTTP server on
 * 127.0.0.1:8080 answering POST /wewattapi/services/<op> (shared SERVICE.md) from the state in
 * stubs/service/wewatt-data.json, and serving the update file at /download/wewatt-update.apk.
 */
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeWattService
{
	private static final int PORT = 8080;
	private static final String SERVICES = "/wewattapi/services/";
	private static final String DOWNLOAD = "/download/wewatt-update.apk";
	// Control calls, for when another copy of this class (another class loader, such as a second
	// Robolectric sandbox, or the start command's process) already holds the port.
	private static final String CONTROL = "/stubservice/";

	private static HttpServer sServer = null;
	private static ExecutorService sExecutor = null;
	private static boolean sRemote = false;
	private static volatile Plant sPlant = null;

	/** Binds 127.0.0.1:8080 and loads the data, once; a no-op while running. */
	public static synchronized void start()
	{
		if (sServer != null || sRemote)
		{
			return;
		}
		sPlant = Plant.load();
		try
		{
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
		}
		catch (BindException e)
		{
			control("count");	// fails unless a copy of this service holds the port
			sRemote = true;
			return;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		sExecutor = Executors.newFixedThreadPool(4, runnable ->
		{
			Thread thread = new Thread(runnable, "wewatt-service");
			thread.setDaemon(true);
			return thread;
		});
		sServer.setExecutor(sExecutor);
		sServer.createContext("/", WeWattService::handle);
		sServer.start();
	}

	/** Reloads the data file: fresh users, passwords and plant state; no notifications, no access keys. */
	public static synchronized void reset()
	{
		if (sRemote)
		{
			control("reset");
		}
		else if (sServer == null)
		{
			start();
		}
		else
		{
			sPlant = Plant.load();
		}
	}

	public static synchronized void stop()
	{
		if (sRemote)
		{
			control("stop");
			sRemote = false;
		}
		else if (sServer != null)
		{
			sServer.stop(0);
			sExecutor.shutdownNow();
			sServer = null;
			WeWattService.class.notifyAll();
		}
	}

	/** Changes the versionCode that updateApp answers. */
	public static synchronized void setLatestVersion(int versionCode)
	{
		if (sRemote)
		{
			control("version/" + versionCode);
			return;
		}
		try
		{
			plant().setLatestVersion(versionCode);
		}
		catch (org.json.JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Makes every accessKey unknown, so data calls answer 403. */
	public static synchronized void revokeAccessKeys()
	{
		if (sRemote)
		{
			control("revoke");
			return;
		}
		plant().revokeAccessKeys();
	}

	/** Notifications raised since the last reset. */
	public static synchronized int raisedNotificationCount()
	{
		return sRemote ? control("count") : plant().noticeCount();
	}

	/** The start command: serves until stopped. */
	public static void main(String[] args) throws InterruptedException
	{
		start();
		System.out.println("WeWatt stand-in service on 127.0.0.1:" + PORT);
		synchronized (WeWattService.class)
		{
			while (sServer != null)
			{
				WeWattService.class.wait();
			}
		}
	}

	private static Plant plant()
	{
		if (sPlant == null)
		{
			sPlant = Plant.load();
		}
		return sPlant;
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		try
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Plant.Answer answer = new Plant.Answer(404, null, null);
			if (path.equals(DOWNLOAD))
			{
				answer = new Plant.Answer(200, "application/vnd.android.package-archive", sPlant.updateFile());
			}
			else if (path.startsWith(SERVICES) && exchange.getRequestMethod().equals("POST"))
			{
				answer = sPlant.serve(path.substring(SERVICES.length()), parseForm(body));
			}
			else if (path.startsWith(CONTROL))
			{
				answer = runControl(path.substring(CONTROL.length()));
			}
			if (answer.body() != null)
			{
				exchange.getResponseHeaders().set("Content-Type", answer.type());
			}
			exchange.sendResponseHeaders(answer.status(), answer.body() == null ? -1 : answer.body().length);
			if (answer.body() != null)
			{
				exchange.getResponseBody().write(answer.body());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		finally
		{
			exchange.close();
		}
		if (path.equals(CONTROL + "stop"))
		{
			new Thread(() ->
			{
				try
				{
					Thread.sleep(200);	// lets the answer reach the caller first
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				stop();
			}).start();
		}
	}

	/** name=value pairs split on & and the first =, values as sent (not URL-encoded); list names repeat. */
	static Map<String, List<String>> parseForm(String body)
	{
		Map<String, List<String>> form = new HashMap<>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
			{
				form.computeIfAbsent(eq < 0 ? pair : pair.substring(0, eq), k -> new ArrayList<>()).add(eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return form;
	}

	/** Runs a control call on this copy, which holds the port; answers the notification count. */
	private static Plant.Answer runControl(String command) throws Exception
	{
		switch (command.replaceAll("/.*", ""))
		{
			case "reset" -> reset();
			case "revoke" -> revokeAccessKeys();
			case "version" -> setLatestVersion(Integer.parseInt(command.substring(8)));
			case "count", "stop" ->
			{
			}
			default ->
			{
				return new Plant.Answer(404, null, null);
			}
		}
		return new Plant.Answer(200, "text/plain", String.valueOf(sPlant.noticeCount()).getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a control call to the copy holding the port; answers its notification count. */
	private static int control(String command)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + CONTROL + command).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "close");
			connection.setDoOutput(true);
			connection.getOutputStream().close();
			if (connection.getResponseCode() != 200)
			{
				throw new IllegalStateException("port " + PORT + " is held by something other than the WeWatt stand-in");
			}
			return Integer.parseInt(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
