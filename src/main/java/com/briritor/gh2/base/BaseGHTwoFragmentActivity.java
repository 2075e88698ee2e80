/*
 * Base class for fragment-hosting activities. onCreate registers the activity with
 * MessageDispatcher, SessionManager and AppActivityManager, applies the status bar color and full
 * screen, and hands any extras to getBundleExtras. It then sets the layout and calls initData,
 * initView and doTrans in that order. onDestroy may request landscape and undoes the three
 * registrations. All listener callbacks are empty here for subclasses to fill in.
 */
package com.briritor.gh2.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.kernel.base.AppActivityManager;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.kernel.utils.ActivityUtils;

/**
 * GH2 FragmentActivity基类
 */
public abstract class BaseGHTwoFragmentActivity extends FragmentActivity implements BaseFragmentView, BaseView {

    /**
     * Called only when the launching intent carries extras, before the content view exists.
     */
    protected void getBundleExtras(Bundle extras) {

    }

    protected abstract void setStatusBarColor();

    protected abstract void initView();

    public abstract void initData();

    protected abstract int getContentViewLayoutID();

    /**
     * Runs last in onCreate, after initData and initView.
     */
    public abstract void doTrans();

    /**
     * Same system UI rules as BaseGHTwoActivity.setFullScreen: no change up to API 11, and sticky
     * immersive from 19.
     */
    protected void setFullScreen() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void notifyTarget(int tag, int what, BasePacket cmd) {

    }

    @Override
    public void notifyPacket(int aimKey, int msgKey, BaseResponse event) {

    }

    @Override
    public void onSessionStart(String message) {

    }

    @Override
    public void onDisconnected(String reason) {

    }

    @Override
    public void onSessionEnd(String message) {

    }

    @Override
    public void onConnected() {

    }


    @Override
    public void onStatusChanged() {

    }

    /**
     * A media file changed; screens that show media files override this.
     */
    public void onFileChanged(String perFileName) {

    }

    /**
     * Removes this activity from AppActivityManager when finish() is called; onDestroy also
     * removes it.
     */
    @Override
    public void finish() {
        super.finish();
        AppActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageDispatcher.getInstance().addListener(this);
        SessionManager.getInstance().addSessionListener(this);
        AppActivityManager.getInstance().addActivity(this);
        // The status bar color is applied before the full-screen flags and before the layout is
        // set.
        setStatusBarColor();
        setFullScreen();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            getBundleExtras(bundle);
        }

        // A layout id of 0 throws IllegalArgumentException before any view is set.
        if (getContentViewLayoutID() == 0) {
            throw new IllegalArgumentException("You must return a right contentView layout resource Id");
        }
        this.setContentView(getContentViewLayoutID());
        initData();
        initView();
        doTrans();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike BaseGHTwoActivity, only a running MainMenuActivity triggers a request, and only
        // for landscape.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && ActivityUtils.isActivityRunning(MainMenuActivity.class.getName(), this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Removes the listeners added in onCreate, so the dispatcher and session manager stop
        // calling a destroyed activity.
        MessageDispatcher.getInstance().removeListener(this);
        SessionManager.getInstance().removeSessionListener(this);
        AppActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
