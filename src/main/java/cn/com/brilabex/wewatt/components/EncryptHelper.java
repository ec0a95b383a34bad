/*
 * Turns strings into lowercase hex MD5 digests of their UTF-8 bytes. It derives the login password
 * value by hashing a trimmed slice of the first digest wrapped in fixed text. Failures come back
 * as null rather than as exceptions.
 */
package cn.com.brilabex.wewatt.components;

import cn.com.brilabex.wewatt.utils.Debugger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数据加密助手，主要用于密码加密。
 *
 */
public class EncryptHelper
{
	private static final String TAG = "EncryptHelper";
	
    /**
     * Encrypt the express string with MD5 algorithm.
     * 
     * @param express - express string.
     * @return hex-encoded MD5 digest, or null if express is null or empty.
     */
	public static String encryptWithMD5( String express )
	{
		String cipherString = null;
		
		if( express != null && express.isEmpty() == false )
		{
		    try
            {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] array = messageDigest.digest( express.getBytes("UTF-8") );
                StringBuilder sb = new StringBuilder( array.length * 2 );
                
                for (byte b : array)
                {  
                    // Masking with 0xff stops negative bytes from sign-extending, so each byte
                    // gives exactly two hex digits and the result is always 32 characters.
                    sb.append(String.format("%02x", b & 0xff));  
                }
                
                cipherString = sb.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                // Should never happend!
                e.printStackTrace();
                Debugger.e(TAG, "MD5 algorithm is not supported!");
            }
		    catch (UnsupportedEncodingException e)
            {
                // Should never happend!
		        e.printStackTrace();
                Debugger.e(TAG, "UTF-8 encoding is not supported!");
            }
		}
		
		return cipherString;
	}
	
	/**
	 * 登录密码加密算法
	 */
	public static String encryptLoginPassword( String password )
	{
		String loginCipherPassword = null;
		// A null or empty password makes encryptWithMD5 return null, the substring call then
		// throws, and the catch leaves the result null.
		try
		{
			String cipherPassword = encryptWithMD5(password);
			// Drops the first 3 of the 32 hex digits, leaving 29.
			cipherPassword = cipherPassword.substring(3, cipherPassword.length());
			// Keeps the next 26, so the slice is digits 3 to 28 of the first digest and its last 3
			// digits are dropped.
			cipherPassword = cipherPassword.substring(0, 26);
			loginCipherPassword = encryptWithMD5("abc" + cipherPassword + "def");
		} catch (Exception e)
		{
		}

		return loginCipherPassword;
	}
}
