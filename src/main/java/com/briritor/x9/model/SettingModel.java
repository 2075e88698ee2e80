package com.briritor.x9.model;

import com.briritor.x9.adapter.SettingAdapter.SettingItem;

import java.util.Observable;

/**
 * State of one settings row; observers are notified when its name or enabled flag changes.
 */
public class SettingModel extends Observable {
	
	private String name;
	private Boolean enabled = false;
	private SettingItem mode;

	public String getName() {
		return name;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public SettingItem getMode() {
		return mode;
	}

	public void setName(String name) {
		this.name = name;
		setChanged();
		notifyObservers();
	}

	public void setEnabled(Boolean enabled) {
		if (this.enabled == null) return;
		// The new value is stored before observers are notified, so they read it in the callback.
		if (!enabled == this.enabled) {
			this.enabled = enabled;
			setChanged();
			notifyObservers();
		}
	}

	public void setMode(SettingItem mode) {
		this.mode = mode;
	}

}
