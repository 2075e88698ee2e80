package com.briritor.x9.presenter;

import com.briritor.kernel.data.FirmwareFile;
import com.briritor.kernel.utils.ByteUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a downloaded firmware image and cuts it into the pieces the file link sends, in order,
 * each of the given size but the last.
 */
public class FirmwareFileReader {

    /** The file's bytes; none when it can't be read. */
    public static byte[] readBytes(String path) {
        // An unreadable file gives an empty array, never null and never an exception. Callers must
        // check the length.
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static byte[] readFile(String path) {
        return readBytes(path);
    }

    /**
     * Builds one FirmwareFile per piece, in the order splitBytes returns them. Each piece is cast
     * to byte[].
     */
    public static List<FirmwareFile> splitChunks(byte[] data, int size) {
        List<FirmwareFile> chunks = new ArrayList<>();
        for (Object part : ByteUtils.splitBytes(data, size)) {
            chunks.add(new FirmwareFile((byte[]) part));
        }
        return chunks;
    }

    public static List<FirmwareFile> splitPackets(byte[] data, int size) {
        return splitChunks(data, size);
    }
}
