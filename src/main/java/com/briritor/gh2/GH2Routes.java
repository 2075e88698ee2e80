package com.briritor.gh2;

import com.briritor.gh2.service.GH2RecordUploadService;
import com.briritor.gh2.teacher.TeacherActivity;
import com.briritor.gh2.ui.main.MainMenuActivity;

import router.Router;

public class GH2Routes {
  /**
   * Pairs each route string with the activity or service class it names.
   */
  public static void registerRoutes() {
    Router.register("activity://gh2.main", MainMenuActivity.class);
    Router.register("activity://gh2.teacher", TeacherActivity.class);
    Router.register("service://gh2.recordupload", GH2RecordUploadService.class);
  }
}
