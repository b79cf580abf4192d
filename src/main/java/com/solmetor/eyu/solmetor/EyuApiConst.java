/*
 * Groups the request codes used to tell apart returning activity results by their source.
 */
package com.solmetor.eyu.solmetor;

public class EyuApiConst {
	//登录绑定接口请求码
	public static int GOOGLE_REQUEST_CODE = 1000;
	public static int FACEBOOK_REQUEST_CODE = 64206;
	//支付接口请求码
	public static int GOOGLE_PAY_CODE=2000;
	//分享接口请求码
	public static int FACEBOOK_SHARE_CODE=64207;
	
}
