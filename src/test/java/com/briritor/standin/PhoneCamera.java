package com.briritor.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's camera as Robolectric's camera shadows see it: one back camera that zooms (30 steps)
 * and records 1080p video. Its photos come from {@link Shutter}, its videos from {@link Recorder}, and
 * {@link Reader} reads those videos back (robolectric.properties names the three).
 */
@SuppressWarnings("deprecation")
public class PhoneCamera {

    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the one back camera.
        ShadowCamera.addCameraInfo(0, back);
        // 1080p profile: MPEG-4 with H.264 video at 17 Mb/s, 30 fps, 1920x1080, and AAC audio at
        // 96 kb/s, 48 kHz, 2 channels.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_1080P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                17000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
        // The zoom parameters are set through an opened camera, which is released again for the
        // app to open.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        // Zoom runs from step 0 to step 30 and starts unzoomed.
        parameters.set("max-zoom", "30");
        parameters.set("zoom", "0");
        camera.setParameters(parameters);
        camera.release();
    }

    /**
     * The shutter: a photo is a JPEG of the picture size the app set, all one plain grey (under
     * NATIVE graphics; LEGACY graphics have no real bitmaps to compress).
     */
    @Implements(Camera.class)
    public static class Shutter extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks still go through the shadow; the JPEG one is left out
            // here so the app gets only the grey picture below.
            super.takePicture(shutter, raw, null);
            // The photo takes the picture size from whatever parameters the app set last.
            Camera.Size size = camera.getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 90 of 100.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * The recorder: a video is a plain body of this camera's own making, written at stop() to the
     * file the app set: a line "video width height milliseconds", then a line per frame recorded.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // nanoTime, so changes to the wall clock don't alter a video's length.
            startedAt = System.nanoTime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // Whole milliseconds, rounded down.
            long millis = (System.nanoTime() - startedAt) / 1000000;
            // The file is written only at stop(); one that can't be opened fails the stop as an
            // IllegalStateException.
            try (PrintWriter video = new PrintWriter(getOutputPath())) {
                video.println("video " + getVideoWidth() + " " + getVideoHeight() + " " + millis);
                // Frame lines = millis * frame rate / 1000, rounded down: 2500 ms at 30 fps gives
                // 75 lines, and under 34 ms at 30 fps gives none.
                for (long frame = 0; frame < millis * getVideoFrameRate() / 1000; frame++) {
                    video.println("frame " + frame);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The video reader: the size and length of a video {@link Recorder} wrote, wherever the app has
     * moved the file since, and its frames, all one plain grey. Any other file can't be read.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Reader {
        private final Map<Integer, String> metadata = new HashMap<>();
        private int width;
        private int height;

        @Implementation
        protected void setDataSource(String path) {
            try (BufferedReader video = new BufferedReader(new FileReader(path))) {
                // An empty file gives "null", which fails the header check below rather than
                // throwing on null.
                String[] header = String.valueOf(video.readLine()).split(" ");
                // Exactly four fields starting with "video"; any other file is refused.
                if (header.length != 4 || !header[0].equals("video")) {
                    throw new IllegalArgumentException("not a video: " + path);
                }
                // A size that is not a number throws NumberFormatException, itself an
                // IllegalArgumentException like the refusals here.
                width = Integer.parseInt(header[1]);
                height = Integer.parseInt(header[2]);
                metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, header[1]);
                metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, header[2]);
                // The length in milliseconds, exactly as the recorder wrote it.
                metadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, header[3]);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Implementation
        protected String extractMetadata(int key) {
            // Null for any key not set above, and for every key before setDataSource().
            return metadata.get(key);
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            // Fitting to the video's own size gives scale 1, the full-size frame.
            return getScaledFrameAtTime(timeUs, option, width, height, params);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int fitWidth, int fitHeight, MediaMetadataRetriever.BitmapParams params) {
            // Scaled to fit the given size, keeping the video's shape.
            float scale = Math.min(fitWidth / (float) width, fitHeight / (float) height);
            // For example, 1920x1080 fitted into 640x640 gives scale 1/3 and a 640x360 frame.
            Bitmap frame = Bitmap.createBitmap(Math.round(scale * width), Math.round(scale * height), Bitmap.Config.ARGB_8888);
            // The same grey whatever time is asked for.
            frame.eraseColor(Color.GRAY);
            return frame;
        }
    }
}
