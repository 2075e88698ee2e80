/*
 * Registers three route keys with Router, two mapped to activity classes and one to a service
 * class, so later lookups by key resolve to them.
 */
package com.briritor.x9;

import com.briritor.x9.service.X9RecordUploadService;
import com.briritor.x9.ui.activity.X9BeginnerGuideActivity;
import com.briritor.x9.ui.activity.X9MainActivity;

import router.Router;

public class RouteRegistrar {

    public static void registerRoutes() {
        Router.register("activity://x9.guide", X9BeginnerGuideActivity.class);
        Router.register("activity://x9.main", X9MainActivity.class);
        Router.register("service://x9.recordupload", X9RecordUploadService.class);
    }


}
