package com.briritor.host;

import com.briritor.kernel.base.AppContextHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The host's log book: lines the modules write down for later reading (e.g. the first bytes sent
 * in a firmware upgrade), appended with their time to host_log.txt in the app's files.
 */
public class HostLogBack {
    private static final HostLogBack instance = new HostLogBack();

    public static HostLogBack getInstance() {
        return instance;
    }

    /**
     * Synchronized so lines from different threads do not interleave. The file is opened for
     * appending on each call, and a failed write is only printed.
     */
    public synchronized void writeLog(String line) {
        File file = new File(AppContextHolder.getContext().getFilesDir(), "host_log.txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each line is the time in milliseconds, a space, then the text, e.g. "12345 sent".
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
