package com.briritor.kernel.upgrade;

import com.briritor.kernel.data.FirmwareFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * One firmware image on its way to a device, in packets of at most the size the device takes.
 * The current packet goes out until the device acknowledges it; nextBlock then moves on, and the
 * transfer is complete when every packet is acknowledged.
 */
public class FirmwareTransfer {
    /**
     * Starts empty, so before open the transfer already counts as complete.
     */
    private byte[] image = new byte[0];
    private int packetSize = 1;
    private int chunkIndex;
    private long sentLength;

    /**
     * Reads the image at path. The data packets of this link carry neither the image key nor the
     * target address; an unreadable file makes an empty, complete transfer.
     */
    public void open(String path, int imageKey, int packetSize, int targetAddress) {
        // A size below 1 becomes 1, so every packet still moves the transfer forward.
        this.packetSize = Math.max(1, packetSize);
        chunkIndex = 0;
        sentLength = 0;
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // Sized by the file's length at open.
            image = new byte[(int) file.length()];
            int read = 0;
            while (read < image.length) {
                int n = in.read(image, read, image.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Cuts the array to what was read when the stream ended early.
            image = Arrays.copyOf(image, read);
        } catch (IOException e) {
            image = new byte[0];
        }
    }

    public FirmwareFile getCurrentFile() {
        // Example: packet size 256, chunk 3 gives bytes 768 to 1023. The last packet may be
        // shorter.
        int start = chunkIndex * packetSize;
        return new FirmwareFile(Arrays.copyOfRange(image, start, Math.min(image.length, start + packetSize)));
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    /** The current packet was acknowledged. */
    public void nextBlock() {
        // The length is added before the index moves, because getCurrentFile reads chunkIndex.
        sentLength += getCurrentFile().length;
        chunkIndex++;
    }

    public boolean isComplete() {
        // >= so that an empty image counts as complete.
        return sentLength >= image.length;
    }

    public long getTotalLength() {
        return image.length;
    }

    public long getSentLength() {
        return sentLength;
    }
}
