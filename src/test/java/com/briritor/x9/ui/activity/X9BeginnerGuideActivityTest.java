/*
 * Walks the eight-page beginner guide: the page marker follows the page, and both finishing and
 * skipping on first run store BEGINNER_GUIDE_SHOWN and start X9MainActivity. A visit from the
 * settings list instead closes back without starting a screen and leaves KEY_GUIDE_REVISIT false.
 * One web server runs for the whole class for the settings list, and the screens are closed after
 * each test.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.standin.DroneConnection;
import com.briritor.standin.WebStandIn;
import com.briritor.x9.R;
import com.briritor.x9.adapter.SettingAdapter.SettingItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class X9BeginnerGuideActivityTest {
    private static WebStandIn web;

    /** The settings list asks the firmware server what is new. */
    @BeforeClass
    public static void startServer() throws Exception {
        web = new WebStandIn();
        ComonStaticURL.setBaseUrl(web.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        web.stop();
    }

    @After
    public void closeScreens() {
        DroneConnection.closeScreens();
    }

    @Test
    public void stepsThroughTheEightPagesAndFinishesIntoTheMainScreen() {
        X9BeginnerGuideActivity guide = DroneConnection.open(X9BeginnerGuideActivity.class, null).get();
        ViewPager pager = guide.getViewPager();
        assertEquals(8, pager.getAdapter().getCount());
        // The markers are the children of select_btn_view's first child, one per page in page
        // order.
        ViewGroup marks = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.select_btn_view)).getChildAt(0);
        // Starts at page 1 and checks that each move selects the new marker and deselects the one
        // before it; the idle lets the page-change callbacks run first.
        for (int page = 1; page < 8; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
            assertTrue(marks.getChildAt(page).isSelected());
            assertFalse(marks.getChildAt(page - 1).isSelected());
        }

        // After the loop the pager is on page 7, the last, where complete is pressed.
        guide.findViewById(R.id.btn_complete).performClick();

        assertTrue(AppPreferences.getInstance().getBoolean(FeatureSwitch.BEGINNER_GUIDE_SHOWN));
        assertEquals(X9MainActivity.class.getName(), nextScreen(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skippingOnFirstRunOpensTheMainScreen() {
        X9BeginnerGuideActivity guide = DroneConnection.open(X9BeginnerGuideActivity.class, null).get();

        // Skip is pressed on the first page without moving the pager.
        guide.findViewById(R.id.tv_newhand_skip).performClick();

        assertTrue(AppPreferences.getInstance().getBoolean(FeatureSwitch.BEGINNER_GUIDE_SHOWN));
        assertEquals(X9MainActivity.class.getName(), nextScreen(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aRevisitFromSettingsClosesBackAndIsForgotten() {
        X9SettingActivity settings = DroneConnection.open(X9SettingActivity.class, null).get();
        // The settings row records the intent it starts, and the guide is opened with that intent,
        // so it knows it is a revisit.
        Shadows.shadowOf((ListView) settings.findViewById(R.id.listview))
                .performItemClick(X9SettingsTest.rowOf(SettingItem.BEGINNER_GUIDE));
        Intent revisit = Shadows.shadowOf(settings).getNextStartedActivity();
        X9BeginnerGuideActivity guide = DroneConnection.open(X9BeginnerGuideActivity.class, revisit).get();
        // Index 7 is the eighth and last page.
        guide.getViewPager().setCurrentItem(7);
        ShadowLooper.idleMainLooper();

        guide.findViewById(R.id.btn_complete).performClick();

        assertTrue(guide.isFinishing());
        // No screen is started; finishing returns to settings.
        assertNull(Shadows.shadowOf(guide).getNextStartedActivity());
        assertFalse(AppPreferences.getInstance().getBoolean(FeatureSwitch.KEY_GUIDE_REVISIT));
    }

    /**
     * Reads the intent the guide recorded as started; this assumes one was started, since a null
     * intent would throw here.
     */
    private static String nextScreen(X9BeginnerGuideActivity guide) {
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        return next.getComponent().getClassName();
    }
}
