package com.briritor.kernel.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Names and lists of the camera's media files, and joining of recorded video segments.
 */
public class FileNameUtils {
    /** Gap between the last sample of one segment and the first of the next: one frame at 30 fps. */
    private static final long FRAME_GAP_US = 1000000L / 30;

    /** A new file name from the current time to the millisecond, e.g. "20240131_142501_007.jpg". */
    public static String createFileName(String extension) {
        // A new formatter on every call because SimpleDateFormat is not thread-safe. Two calls in
        // the same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }

    /** The files in the folder whose names end with the extension, newest first; empty when there are none. */
    public static List<File> getFilesByExtension(String dirPath, final String extension) {
        File[] files = new File(dirPath).listFiles();
        List<File> result = new ArrayList<>();
        // listFiles gives null when the folder is missing or is not a folder.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            // Case is ignored on both sides, so ".MP4" matches ".mp4".
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(extension.toLowerCase(Locale.US))) {
                result.add(file);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return result;
    }

    /**
     * Writes the second MP4 segment after the first into outputPath (which may be one of the two)
     * and deletes the segments. When the segments can't be read, they are kept and false returned.
     */
    public static boolean mergeVideos(String outputPath, String firstPath, String secondPath) {
        // Everything is written to a ".part" file first. outputPath may be one of the segments
        // still being read, so it is replaced only by the rename at the end.
        File partFile = new File(outputPath + ".part");
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(partFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The rotation is taken from the first segment only.
            muxer.setOrientationHint(getRotation(firstPath));
            MediaExtractor first = open(firstPath);
            MediaExtractor second = open(secondPath);
            // Tracks come from the first segment only. The second segment's samples go to the
            // track with the same index, so both need the same track layout.
            int[] tracks = new int[first.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = muxer.addTrack(first.getTrackFormat(i));
            }
            // Every addTrack must come before start, and writeSampleData only after it.
            muxer.start();
            long offsetUs = copySamples(first, muxer, tracks, 0);
            copySamples(second, muxer, tracks, offsetUs);
            first.release();
            second.release();
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            partFile.delete();
            return false;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // already stopped or never started
                }
            }
        }
        // Reached only after stop succeeded, so the joined data is already in the part file even
        // when outputPath names a segment.
        new File(firstPath).delete();
        new File(secondPath).delete();
        return partFile.renameTo(new File(outputPath));
    }

    /**
     * Every track is selected, so readSampleData returns the samples of all of them interleaved.
     */
    private static MediaExtractor open(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            extractor.selectTrack(i);
        }
        return extractor;
    }

    /** Copies every sample, shifted by offsetUs, and returns where the next segment starts. */
    private static long copySamples(MediaExtractor extractor, MediaMuxer muxer, int[] tracks, long offsetUs) {
        // One buffer is reused for every sample; each sample is read at offset 0.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long endUs = offsetUs;
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            int track = extractor.getSampleTrackIndex();
            info.set(0, size, extractor.getSampleTime() + offsetUs, extractor.getSampleFlags());
            // A sample from a track index the muxer lacks is not written, but its time still moves
            // the end.
            if (track >= 0 && track < tracks.length) {
                muxer.writeSampleData(tracks[track], buffer, info);
            }
            // Max, not last, because samples of different tracks don't arrive in time order.
            endUs = Math.max(endUs, info.presentationTimeUs);
            extractor.advance();
        }
        // Example: a last sample at 4,000,000 µs returns 4,033,333, one 30 fps frame later.
        return endUs + FRAME_GAP_US;
    }

    private static int getRotation(String path) {
        String rotation = VideoUtil.readMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // A file without a rotation tag counts as 0 degrees.
        return rotation == null ? 0 : Integer.parseInt(rotation);
    }
}
