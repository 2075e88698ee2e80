/*
 * String constants used with AppPreferences. shareName names the preference store, and the other
 * constants are keys within it, as in getInstance(shareName).getString(ssidName, ...). The fields
 * are public static and not final, and changing a value stops earlier saved data from being found.
 */
package com.briritor.x9.model;

public class PreferenceKeys {
	public static String shareName="x9ShareName";
	public static String ssidName="x9SsidName";
	public static String password="x9Sasswd";
	public static String sensitivity="x9Sensitity";
	public static String height="x9Hight";
	public static String cameraResolution="x9CameraResolution";
	public static String cameraVideoVisible="x9CameraVideoVisiable";
	public static String updateDetailVersionAction="x9UpdateDetialVersionAction";
	public static String updateDetailFlags="x9UpdateDetailFlags";
	public static String switchWifi="x9SwitchWifi";
	public static String graphicReset ="x9_graphic_reset";

}
