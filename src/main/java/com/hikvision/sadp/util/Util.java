package com.hikvision.sadp.util;

/**
 * Reflects on the hidden android.os.SystemProperties. Its get and set are static, so the receiver
 * passed to invoke is ignored.
 */
public class Util {

	public static String getProperty(String paramString) {
		try {
			Class localClass = Class.forName("android.os.SystemProperties");
			return (String)localClass.getMethod("get", new	Class[] { String.class }).invoke(localClass, new Object[] {paramString });
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		// Any failure is only printed, and getProperty then returns "".
		return "";
	}

	
	public static void setProperty(String paramString1, String paramString2) {
		try {
			Class localClass = Class.forName("android.os.SystemProperties");
			localClass.getMethod("set", new Class[] { String.class, String.class }).invoke(localClass,new Object[] { paramString1, paramString2 });
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
