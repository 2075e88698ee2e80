package com.briritor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Service;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.briritor.gh2.service.GH2RecordUploadService;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.store.sqlite.entity.DataStaticInfo;
import com.briritor.kernel.store.sqlite.entity.GH2DataStaticInfo;
import com.briritor.kernel.store.sqlite.helper.DataStasicInfoHelper;
import com.briritor.kernel.store.sqlite.helper.GH2DataStasicInfoHelper;
import com.briritor.standin.StatisticsStandIn;
import com.briritor.standin.WebStandIn;
import com.briritor.x9.service.X9RecordUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UsageRecordUploadTest {
    private WebStandIn web;
    private StatisticsStandIn statistics;

    @Before
    public void startServer() throws Exception {
        web = new WebStandIn();
        statistics = new StatisticsStandIn(web);
        ComonStaticURL.setBaseUrl(web.baseUrl());
    }

    @After
    public void stopServer() {
        web.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Starts the service as the host does when it opens its route. */
    private static void startService(Class<? extends Service> service) {
        Robolectric.buildService(service).create().startCommand(0, 1);
    }

    /**
     * Stores what UsageTimeRecorder stores for a one-second flight: a flight time and a use time.
     * Once UsageTimeRecorder is in the build, src/test/pending's version flies the drone stand-in
     * instead.
     */
    private static void flyShortly() {
        for (int type = 0; type < 2; type++) {
            DataStaticInfo info = new DataStaticInfo();
            info.setType((byte) type);
            info.setUseTime(type == 0 ? "1" : null);
            info.setFlyTime(type == 1 ? "1" : null);
            info.setMcuVersion("0");
            info.setSysVersion("0");
            info.setCurrentTime("2024-05-01 10:00:00");
            DataStasicInfoHelper.getInstance().addRecord(info);
        }
    }

    @Test
    public void flightRecordsReachTheServerAndLeaveTheDatabase() {
        flyShortly();
        assertEquals(1, DataStasicInfoHelper.getInstance().queryX9FlyTime().size());

        startService(X9RecordUploadService.class);

        waitFor(() -> !statistics.records("x9/useRecord").isEmpty()
                && DataStasicInfoHelper.getInstance().queryX9UseTime().isEmpty()
                && DataStasicInfoHelper.getInstance().queryX9FlyTime().isEmpty());
        List<JSONObject> flights = statistics.records("x9/flyTime");
        assertEquals(1, flights.size());
        assertEquals("1", flights.get(0).getString("flyTime"));
    }

    @Test
    public void refusedUploadKeepsTheRecordsForTheNextStart() {
        flyShortly();
        statistics.refuse(true);
        startService(X9RecordUploadService.class);
        waitFor(() -> web.received().size() == 2);
        assertEquals(1, DataStasicInfoHelper.getInstance().queryX9FlyTime().size());

        statistics.refuse(false);
        startService(X9RecordUploadService.class);

        waitFor(() -> statistics.records("x9/flyTime").size() == 1
                && DataStasicInfoHelper.getInstance().queryX9FlyTime().isEmpty());
    }

    @Test
    public void gimbalUseRecordsReachTheServerAndLeaveTheDatabase() {
        // What UseTimeRecorder stores for one second of use (src/test/pending drives it).
        GH2DataStaticInfo info = new GH2DataStaticInfo();
        info.setProductModel("1");
        info.setUseTime(1);
        info.setCreateTime("2024-05-01 10:00:00");
        GH2DataStasicInfoHelper.getInstance().addRecord(info);

        startService(GH2RecordUploadService.class);

        waitFor(() -> !statistics.records("gh2/useRecord").isEmpty()
                && GH2DataStasicInfoHelper.getInstance().queryGH2UseTime().isEmpty());
        assertEquals("1", statistics.records("gh2/useRecord").get(0).getString("useTime"));
    }
}
