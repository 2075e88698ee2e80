package com.briritor.x9.model;

/**
 * Plain holder for the Wi-Fi network picked in WifiConnectDialog (its list position, SSID and
 * password) with public fields and no checks.
 */
public class UpdateInfo {

	public int position;
	public String ssid;
	public String password;
}
