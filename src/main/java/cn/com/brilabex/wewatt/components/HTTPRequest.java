/*
 * Sends one HTTP request with HttpURLConnection and returns the status and body text as an
 * HTTPResponse. requestURL is the form-POST entry point: it builds the headers, including the byte
 * length, with generatePostHTTPParams, calls request, and turns an IOException into a 503. request
 * writes any POST body in fixed-length mode and reads the normal stream for a status below 400 and
 * the error stream otherwise, decoding the body as UTF-8.
 */
package cn.com.brilabex.wewatt.components;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP request helper. A status of 4xx or 5xx is returned in the response, not thrown.
 */
public class HTTPRequest
{
	private static final String TAG = "HTTPRequest";

	public enum RequestMethod
	{
		GET, POST
	}

	public HTTPRequest()
	{
	}

	/**
	 * Posts the form body to the url. A failed connection gives status 503 with a null body, so
	 * that callers retry it as a server error rather than a refused user.
	 */
	public HTTPResponse requestURL( String url, String formBody )
	{
		try
		{
			// The length counts bytes in the platform charset, the same getBytes call request
			// uses, so the header matches the body sent. formBody must not be null, because a
			// NullPointerException here is not caught.
			HashMap<String, String> params = generatePostHTTPParams(formBody.getBytes().length);
			return request(url, params, formBody, RequestMethod.POST);
		}
		catch (IOException e)
		{
			Debugger.e(TAG, "request failed: " + e);
			return new HTTPResponse(HttpURLConnection.HTTP_UNAVAILABLE, null);
		}
	}

	/**
	 * Headers of a form POST whose body is contentLength bytes long.
	 */
	public HashMap<String, String> generatePostHTTPParams( int contentLength )
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Config.Request.HTTP_PARAM_KEY_ACCPET, Config.Request.HTTP_PARAM_VALUE_ACCEPT);
		params.put(Config.Request.HTTP_PARAM_KEY_UA, Config.Request.HTTP_PARAM_VALUE_UA);
		params.put(Config.Request.HTTP_PARAM_KEY_CONTENT_TYPE, Config.Request.HTTP_PARAM_VALUE_CONTENT_TYPE);
		params.put(Config.Request.HTTP_PARAM_KEY_CONTENT_LENGTH, String.valueOf(contentLength));
		return params;
	}

	public HTTPResponse request( String url, HashMap<String, String> headers, String body,
			RequestMethod method ) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(Config.Request.CONNECT_TIMEOUT);
			connection.setReadTimeout(Config.Request.READ_TIMEOUT);
			// The enum name, "GET" or "POST", is the HTTP method string.
			connection.setRequestMethod(method.name());
			connection.setUseCaches(false);
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A GET, or a POST with a null body, sends no body at all.
			if (method == RequestMethod.POST && body != null)
			{
				byte[] content = body.getBytes();
				connection.setDoOutput(true);
				// Fixed-length streaming sends the body without buffering it, so its length must
				// equal the byte count written.
				connection.setFixedLengthStreamingMode(content.length);
				OutputStream out = connection.getOutputStream();
				out.write(content);
				out.close();
			}

			int statusCode = connection.getResponseCode();
			// The error stream can be null, and readAll then gives a null response body.
			InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new HTTPResponse(statusCode, readAll(in));
		}
		finally
		{
			// The connection is closed even when an IOException escapes to the caller.
			connection.disconnect();
		}
	}

	/**
	 * Reads to end of stream into memory, closes the stream, and decodes the bytes as UTF-8. A
	 * null stream gives null.
	 */
	private static String readAll( InputStream in ) throws IOException
	{
		if (in == null)
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[Config.Request.READ_BUFFER_SIZE];
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
