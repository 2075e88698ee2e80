package com.briritor.gh2.model;

import com.briritor.gh2.adapter.SettingListAdapter;

import java.util.Observable;

/**
 * Observable holder for text, enabled flag and setting mode. Only some setters notify
 * observers.
 */
public class ObservableState extends Observable {
    private String text;
    /**
     * Starts as false rather than null, so the first call to setEnabled can compare against it.
     */
    private Boolean enabled = false;
    private SettingListAdapter.SettingType mode;

    public String getText() {
        return text;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public SettingListAdapter.SettingType getMode() {
        return mode;
    }

    /**
     * Every call notifies observers, even when the text is unchanged.
     */
    public void setText(String text) {
        this.text = text;
        setChanged();
        notifyObservers();
    }

    public void setEnabled(Boolean enabled) {
        // Acts only when the new value differs from the stored one, so repeated calls with the
        // same value cause no notification. Unboxing a null argument throws a
        // NullPointerException.
        if (this.enabled != null && !enabled == this.enabled) {
            this.enabled = enabled;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Does not call setChanged, so observers are not told about mode changes.
     */
    public void setMode(SettingListAdapter.SettingType mode) {
        this.mode = mode;
    }

    /**
     * Does nothing; the argument is ignored.
     */
    public void notifyTick(boolean b) {
    }
}
