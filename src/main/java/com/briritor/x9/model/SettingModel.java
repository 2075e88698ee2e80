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
		// Observers are notified before the new value is stored, so during the callback getEnabled
		// still returns the old value.
		if (!enabled == this.enabled) {
			setChanged();
			notifyObservers();
			this.enabled = enabled;
		}
	}

	public void setMode(SettingItem mode) {
		this.mode = mode;
	}

}
