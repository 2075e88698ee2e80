/*
 * Base class for the app's plain activities. onCreate registers the activity with
 * ActivityCollector, SessionManager and AppActivityManager and goes full screen. It then runs the
 * subclass hooks in a fixed order: initParams, handleExtras, the content view, initData, the
 * orientation listener, setListeners and initView. The orientation listener snaps sensor angles to
 * right angles and reports switches into and out of portrait through a FlagCallback and EventBus.
 * onDestroy stops the listener, may request a screen orientation based on which activities are
 * still running, and undoes the registrations.
 */
package com.briritor.gh2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;

import com.briritor.gh2.callback.FlagCallback;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.teacher.TeacherActivity;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.gh2.util.ViewInjector;
import com.briritor.kernel.base.AppActivityManager;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.ActivityUtils;
import com.briritor.kernel.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * GH2 activity基类
 */
public abstract class BaseGHTwoActivity extends Activity implements BaseView {

    /**
     * Runs before extras are handled and before the content view is set, so it must not touch
     * views.
     */
    protected abstract void initParams();

    protected abstract void setListeners();

    public abstract void initData();

    public abstract void initView();

    /**
     * Called only when the launching intent carries an extras bundle, and after initParams.
     */
    protected void handleExtras(Bundle extras) {

    }


    protected abstract int getContentViewLayoutID();

    /**
     * Set through setPresenter; told true when the device turns to portrait (0 degrees) and false
     * when it turns from portrait to 270 degrees.
     */
    FlagCallback orientationPresenter;
    /**
     * Starts at 90, so a first reading near 90 degrees counts as no change.
     */
    public int currentOrientation = 90;
    public boolean isPortrait = false;
    private OrientationEventListener mOrientationListener;

    private void initOrientationListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                if (rotation == ORIENTATION_UNKNOWN)
                    return;
                int tmp = 0;
                // Snaps the raw angle to 0, 90, 180 or 270 only inside a window of under 10
                // degrees on either side; angles between windows are ignored. For example, 355
                // gives 0, 95 gives 90, and 45 returns with currentOrientation unchanged.
                if ((rotation > 350) || (rotation < 10)) {
                    tmp = 0;
                } else if ((rotation > 80) && (rotation < 100)) {
                    tmp = 90;
                } else if ((rotation > 170) && (rotation < 190)) {
                    tmp = 180;
                } else if ((rotation > 260) && (rotation < 280)) {
                    tmp = 270;
                } else {
                    return;
                }
                if (tmp == currentOrientation) {
                    return;
                }
                currentOrientation = tmp;

                // Only 0 and 270 act; 90 and 180 update currentOrientation but leave isPortrait
                // and the callback alone. At 270, nothing is reported unless the device was in
                // portrait.
                if (currentOrientation == 270) {
                    if (!isPortrait) {
                        return;
                    } else {
                        if (orientationPresenter != null) {
                            orientationPresenter.onEnabledChanged(false);
                        }

                    }
                    isPortrait = false;
                } else if (currentOrientation == 0) {
                    if (isPortrait) {
                        return;
                    }

                    // Tracing 0, 270, 0: the first 0 posts the event and reports true, 270 reports
                    // false, and the second 0 posts and reports true again.
                    EventBus.getDefault().post(new EventMessage<>(AppConstants.screenOrientationKey, currentOrientation));
                    isPortrait = true;
                    if (orientationPresenter != null) {
                        orientationPresenter.onEnabledChanged(true);
                    }
                }

            }
        };
        // The listener is disabled in onDestroy.
        mOrientationListener.enable();
    }

    public void setFullScreen() {
        // API levels up to 11 change nothing; from 19 the sticky immersive flags hide the status
        // and navigation bars, which reappear briefly on a swipe.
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


    /**
     * 打开一个Activity
     *
     * @param targetActivity 待打开的Activity
     */
    public void openActivity(Class<?> targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity uses goes through DeviceUtils.wrapContext first.
        Context context = DeviceUtils.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * 打开一个Activity
     *
     * @param targetActivity 待打开的Activity
     * @param extras         额外的数据
     */
    protected void openActivityWithExtras(Class<?> targetActivity, Bundle extras) {
        Intent intent = new Intent(this, targetActivity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    protected void openActivityForResult(Class<?> targetActivity, int code, Bundle extras) {
        Intent intent = new Intent(this, targetActivity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, code);
    }

    protected void openActivityAndFinish(Class<?> targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
        // finish runs after startActivity, so the target is launched before this one is removed.
        finish();
    }

    @Override
    public void finish() {
        // Unregisters from AppActivityManager on finish(); onDestroy also removes it.
        super.finish();
        AppActivityManager.getInstance().removeActivity(this);
    }

    public void sendPacket(final BaseResponse response) {
        SessionManager.getInstance().sendPacket(response);

    }

    public void sendRequest(final BaseResponse response) {
        SessionManager.getInstance().sendRequest(response);
    }

    public void setPresenter(FlagCallback presenter) {
        this.orientationPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInjector.inject(this);
        ActivityCollector.addActivity(this, getClass());
        setFullScreen();
        SessionManager.getInstance().addSessionListener(this);
        AppActivityManager.getInstance().addActivity(this);
        initParams();
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            handleExtras(bundle);
        }
        // A layout id of 0 throws IllegalArgumentException before any view is set.
        if (getContentViewLayoutID() == 0) {
            throw new IllegalArgumentException("You must return a right contentView layout resource Id");
        }
        // MainMenuActivity inflates its layout with no parent, so the root element's layout_
        // attributes are not applied; other activities set the layout by id.
        if (this instanceof MainMenuActivity) {
            setContentView(LayoutInflater.from(this).inflate(getContentViewLayoutID(), null));
        } else {
            setContentView(getContentViewLayoutID());
        }
        initData();
        initOrientationListener();
        setListeners();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Disabled before teardown so that no orientation callback reaches a destroyed activity.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDestroy();
        // If landscape is not already requested, this asks for landscape while MainMenuActivity is
        // running, or else for portrait while TeacherActivity is running. With neither running,
        // the requested orientation is left as is.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && ActivityUtils.isActivityRunning(MainMenuActivity.class.getName(), this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && ActivityUtils.isActivityRunning(TeacherActivity.class.getName(), this)) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ActivityCollector.removeActivity(this);
        SessionManager.getInstance().removeSessionListener(this);
        AppActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The session callbacks do nothing here; subclasses override the ones they need.
     */
    @Override
    public void onSessionStart(String message) {

    }


    @Override
    public void onSessionEnd(String message) {

    }


    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected(String reason) {

    }

    @Override
    public void onStatusChanged() {

    }
}
