package com.briritor.host;

import android.app.Application;
import android.os.Bundle;

import com.briritor.album.ui.MediaActivity;
import com.briritor.gh2.GH2Routes;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.x9.RouteRegistrar;

import router.Router;

/**
 * The host app: keeps the application context for the modules, registers their routes and
 * starts their background services.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This comes before everything else, because the modules read the context through
        // AppContextHolder.
        AppContextHolder.init(this);
        // The link's hubs post to the thread that loads them: the main thread.
        SessionManager.init();
        MessageDispatcher.init();
        GH2Routes.registerRoutes();
        Router.register("activity://libperson.forgetpassword", ForgetPasswordActivity.class);
        Bundle album = new Bundle();
        album.putString("mediaPath", PathUtils.getLocalMediaDir());
        Router.register("activity://album.media", MediaActivity.class, album);
        RouteRegistrar.registerRoutes();
        for (String route : Router.routes("service://")) {
            Router.open(this, route);
        }
    }
}
