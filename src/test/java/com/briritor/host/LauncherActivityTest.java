/*
 * Registers an activity route and a service route with Router, then checks that the launcher's
 * list ends with the activity route and that tapping it starts LauncherActivity.
 */
package com.briritor.host;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import router.Router;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void listsRegisteredScreensAndOpensTheOneTapped() {
        Router.register("activity://host.launcher", LauncherActivity.class);
        // The service route is registered too, yet the list's last entry must still be the
        // activity route.
        Router.register("service://host.none", Object.class);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The list is taken as the first child of the activity's content view.
        ListView list = (ListView) content.getChildAt(0);

        int position = list.getAdapter().getCount() - 1;
        assertEquals("activity://host.launcher", list.getAdapter().getItem(position));
        Shadows.shadowOf(list).performItemClick(position);

        // The tapped route must start the class registered under it.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
    }
}
