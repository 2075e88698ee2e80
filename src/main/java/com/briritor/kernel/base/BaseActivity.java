package com.briritor.kernel.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

import com.briritor.kernel.utils.StatusBarUtils;

/**
 * Base of the app's screens. onCreate sets the status bar, shows the layout from
 * getContentViewLayoutID(), then calls initData() to look up views and doTrans() to set their
 * listeners.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;
    /** Height of the system status bar in px, for screens that place their title under it. */
    protected int statusBarHeight;
    /** Extra gap in px that screens leave between the status bar and their title. */
    protected int marginStatus;

    protected abstract int getContentViewLayoutID();

    public abstract void initData();

    public abstract void doTrans();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The screen is registered before its layout, so currentActivity already returns it during
        // initData and doTrans.
        AppActivityManager.getInstance().addActivity(this);
        setStatusBarColor();
        setContentView(getContentViewLayoutID());
        // The height is measured before initData, so subclasses can use it there. marginStatus is
        // never set here and stays 0 unless a subclass sets it.
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        initData();
        doTrans();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so a destroyed screen is never returned as current.
        AppActivityManager.getInstance().removeActivity(this);
    }

    /** Colours the status bar; screens that draw under it or hide it override this. */
    protected void setStatusBarColor() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    /** The window's action bar, when the theme gives one. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper is made on each call.
        return bar == null ? null : new ActionBar(bar);
    }

    protected void readyGo(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    /** Opens the target with one boolean extra under the given key. */
    protected void readyGo(Class<?> target, String key, boolean value) {
        Intent intent = new Intent(this, target);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /** Opens the target and closes this screen. */
    protected void readyGoThenKill(Class<?> target) {
        readyGo(target);
        // finish follows startActivity, so back from the target does not return to this screen.
        finish();
    }
}
