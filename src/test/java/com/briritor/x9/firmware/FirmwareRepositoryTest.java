/*
 * Before each test this starts a web server holding X9 firmware, points the host's base URL at it
 * and records the drone's local versions as 1056 and 12. updateNames waits until the host has
 * fetched the server's list, then reads FirmwareRepository.getUpdateList. The server offers 1060
 * and 14, so by default both are updates. The tests change the local MCU entry or damage a file to
 * see which entries drop out.
 */
package com.briritor.x9.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briritor.host.ComonStaticURL;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.standin.FirmwareServer;
import com.briritor.standin.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The update check: the host fetches the firmware server's list and files, and FirmwareRepository
 * compares them with the versions the drone reported.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareRepositoryTest {
    private WebStandIn web;
    private FirmwareServer server;

    @Before
    public void startServer() throws Exception {
        web = new WebStandIn();
        server = FirmwareServer.withX9Updates(web);
        ComonStaticURL.setBaseUrl(web.baseUrl());
        // Cleared first so that entries saved by an earlier test, such as the MCU at 14 below, do
        // not carry over.
        HostConstants.clearLocalFwEntitys();
        HostConstants.saveLocalFirmware(new LocalFwEntity(0, 4, 1056, "1.0.1056"));
        HostConstants.saveLocalFirmware(new LocalFwEntity(13, 0, 12, "1.0.12"));
    }

    @After
    public void stopServer() {
        web.stop();
    }

    /**
     * Spins for up to 10 s, yielding between checks, until the host's firmware detail is
     * non-empty. It then returns the update list's system names in their list order.
     */
    private static List<String> updateNames() {
        long end = System.currentTimeMillis() + 10000;
        while (HostConstants.getFirmwareDetail().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no firmware list from the server");
            }
            Thread.yield();
        }
        List<String> names = new ArrayList<>();
        for (UpfirewareDto firmware : FirmwareRepository.getUpdateList()) {
            names.add(firmware.getSysName());
        }
        return names;
    }

    @Test
    public void newerFirmwareOnTheServerIsAnUpdateWithTheMcuFirst() {
        assertEquals(List.of("X9-MCU", "X9-SYS"), updateNames());
        // It returns 14, the server's MCU number, rather than the 12 saved locally.
        assertEquals(14, FirmwareRepository.getLocalMcuVersion());
    }

    @Test
    public void downloadNotMatchingItsChecksumIsRefused() {
        // After damage, X9-SYS no longer matches its checksum and is left out, while the MCU
        // update stays.
        server.damage("X9-SYS");
        assertEquals(List.of("X9-MCU"), updateNames());
    }

    @Test
    public void firmwareNotNewerThanTheDronesIsNoUpdate() {
        // With a local MCU entry at 14, equal to the server's, the MCU drops out.
        HostConstants.saveLocalFirmware(new LocalFwEntity(13, 0, 14, "1.0.14"));
        assertEquals(List.of("X9-SYS"), updateNames());
    }

    @Test
    public void versionTextIsParsedAndComparedWithTheServers() {
        // The last dotted number is taken ("1.0.1056" gives 1056); text with no version gives -1.
        assertEquals(1056, FirmwareRepository.parseVersion("1.0.1056"));
        assertEquals(-1, FirmwareRepository.parseVersion("update"));
        // Called for its wait, so that compareVersion has the server's list to compare against.
        updateNames();
        // Compared with the server's 1060: 1056 gives a negative result, 1060 gives 0, and
        // unparsable text also gives a negative result.
        assertTrue(FirmwareRepository.compareVersion("1.0.1056") < 0);
        assertEquals(0, FirmwareRepository.compareVersion("1.0.1060"));
        assertTrue(FirmwareRepository.compareVersion("update") < 0);
    }
}
