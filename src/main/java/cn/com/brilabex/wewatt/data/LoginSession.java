/*
 * Carries the outcome of a login attempt: a LoginState value naming success or the kind of
 * failure, and a message to show the user when it failed.
 */
package cn.com.brilabex.wewatt.data;

public class LoginSession {

	/*----------------常量定义----------------*/
	
	public enum LoginState {
	    /** 用户登录成功 */
	    Successed,
	    /** 登录请求发送失败 */
	    Failed_NetworkDown,
	    /** 用户密码错误 */
	    Failed_ErrorPassword,
	    /** 用户手机号错误 */
	    Failed_ErrorCellPhone,
	    /** 手机号或密码错误 */
	    Failed_ErrorPasswordOrCellphone
	}
	
	/*----------------成员变量----------------*/
	
	/** 登录到服务器结果 */
	public LoginState loginState = null ;
	
	/** 当登录失败时,提供一个错误信息提示用户； */
	public String loginFailedMessage = null;
	
}
