package com.briritor.x9.model;

/**
 * Plain holder for update data with public fields and no checks.
 */
public class UpdateInfo {

	public int count;
	public String name;
	public String path;
}
