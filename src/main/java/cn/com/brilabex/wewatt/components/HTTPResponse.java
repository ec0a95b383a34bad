/*
 * Holds an HTTP status code and the response body text in public fields, set directly or through
 * the two-argument constructor.
 */
package cn.com.brilabex.wewatt.components;

/**
 * HTTP request response wrapper class.
 */
public class HTTPResponse
{
	public int statusCode;
	public String response;

	public HTTPResponse()
	{
	}

	public HTTPResponse( int statusCode, String response )
	{
		this.statusCode = statusCode;
		this.response = response;
	}

	@Override
	public String toString()
	{
		return "HTTPResponse [statusCode=" + statusCode + ", response="
				+ response + "]";
	}

}
