/*
 * Process-wide holder of named SLF4J loggers. Scanner messages are written only while enabled is
 * true, and it starts true. Communication messages are always written at info level, with a fixed
 * indented prefix.
 */
package com.briritor.gh2.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLogger {

    private static AppLogger instance = new AppLogger();

    private boolean enabled = true;

    private Logger communicationLog = LoggerFactory.getLogger("gh2_communication_log");

    private Logger scannerLog = LoggerFactory.getLogger("gh2_scanner_connectz_log");

    private Logger devLog = LoggerFactory.getLogger("gh2_dev_log");

    public static AppLogger getInstance() {
        return instance;
    }

    public void logScanner(String message) {
        if (enabled) {
            scannerLog.info(message);
        }
    }

    public void logCommunication(String message) {
        communicationLog.info("               App ==> " + message);
    }
}
