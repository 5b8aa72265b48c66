/*
 * Reaches the hidden android.os.SystemProperties get and set methods by reflection. Any failure is
 * printed; getProperty then returns an empty string and setProperty does nothing.
 */
package com.hikvision.sadp.util;

public class Util {

	public static String getProperty(String key) {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			// The class object is passed as the receiver, which the reflective call ignores for a
			// static method.
			return (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	
	public static void setProperty(String key, String value) {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			systemProperties.getMethod("set", String.class, String.class).invoke(systemProperties, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
