/*
 * Names integer request codes; each enum constant stores its number in mCode, returned by
 * getValue, while the outer class holds nothing.
 */
package com.alralor.realsimple.nttc.util;

public class ActivityForResult {

	public enum RequestCode {
		UNKNOWN (-1),
		PURCHASE_SUBS (10001),
		LOGIN (10002),
		REGISTRATION (10003),
		FORGOT_PASSWORD (10004),
		ALL_RECIPE (1005),
		FAVORITE_RECIPE (1006),
		LOGOUT (10007);

		protected int mCode;
		
		RequestCode(int code){
			mCode = code;
		}
		
		public int getValue(){
			return mCode;
		}
	}

	
	
	public ActivityForResult() {
	}
}
