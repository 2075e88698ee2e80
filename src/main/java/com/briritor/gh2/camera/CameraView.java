/*
 * Shows a live camera preview on this TextureView and wraps an android.hardware.Camera for photos,
 * focus, exposure, zoom, flash, white balance and video recording. The constructor opens the
 * camera and registers the view as its own surface listener. When the surface arrives, openPreview
 * runs setCameraParameters, which picks preview and picture sizes, records 2160p support and the
 * video resolution in AppPreferences, and starts the orientation listener. Each lens keeps its own
 * parameter snapshot in frontParameters or backParameters, which is reapplied when that lens is
 * reopened. Video is written as temp_ segments in videoDir; pausing or stopping releases the
 * recorder, relocks the camera and merges or renames segments, and a final stop also saves a JPEG
 * thumbnail for the callback.
 */
package com.briritor.gh2.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.util.CameraPhotoHelper;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.kernel.FeatureSwitch;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FileNameUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {

  /**
   * Stored by updatePreviewCallback(..., false) and reattached after the recorder starts, after it
   * stops and after a lens switch, so frame delivery resumes on those paths.
   */
  Camera.PreviewCallback previewCallback;
  /**
   * Receives a 1280x720 bitmap of every updated preview frame, but only while SessionManager
   * reports a connection.
   */
  CameraFrameListener bitmapListener;
  /**
   * Most recent bitmap grabbed in onSurfaceTextureUpdated; releaseCamera drops it.
   */
  Bitmap lastFrame;

  public enum FlashMode {
    OFF, AUTO, ON, TORCH
  }

  /**
   * Changes only when setFlashMode is called with savePreference true; getFlashMode returns this
   * value, not the camera's live mode.
   */
  private FlashMode flashMode = FlashMode.OFF;
  /**
   * Set by setWhiteBalance even when no camera is open, and refreshed from the live parameters by
   * getWhiteBalanceMode.
   */
  private WhiteBalanceMode whiteBalance = WhiteBalanceMode.AUTO;
  /**
   * Last factor setZoom applied without error; forced to 0 when no camera is open and reapplied
   * after recording stops.
   */
  private int zoom = 0;

  /**
   * Recording state used by the merge logic: stopRecording turns ideal into stop, setPaused sets
   * pause, and startRecording turns pause into resume and stop into ideal.
   */
  public enum VideoStatus {
    pause, resume, stop, ideal;
  }

  /**
   * Non-null exactly while a recording is set up; isRecording tests this, and it is nulled by
   * stopRecording and abortRecording.
   */
  private MediaRecorder mediaRecorder;
  private Handler handler = new Handler();

  /**
   * Device rotation snapped to 0, 90, 180 or 270 by the orientation listener; it drives the JPEG
   * rotation and the recorder orientation hint.
   */
  public int orientation = 0;
  /**
   * Set to false by the orientation listener so the next updatePreviewSize skips one preview
   * restart and then sets it back to true.
   */
  private boolean needsResize = true;
  /**
   * Selects the lens in openCamera and which cached parameter set the setters read and write.
   */
  private boolean frontFacing = false;
  /**
   * Path of the segment currently being recorded, replaced by the merged or renamed file in
   * mergeTempFiles; the thumbnail is made from it.
   */
  private String videoPath = null;
  /**
   * Field initializers run after the TextureView constructor, so getContext is already usable
   * here; this directory holds the temp_ segments.
   */
  String videoDir = PathUtils.getMediaDir(getContext(), 3);

  public VideoStatus videoStatus = VideoStatus.ideal;

  private Context context;

  public Camera camera;
  /**
   * Per-lens parameter snapshots applied by openCamera when that lens opens; the exposure, zoom
   * and auto-exposure-lock setters edit them in place when present, so the change survives a
   * reopen.
   */
  public Camera.Parameters frontParameters, backParameters;
  /**
   * Copies of the "video_resolution_key" preference for each lens, written back by
   * setCameraParameters after the 2160p probe.
   */
  String frontResolution, backResolution;
  /**
   * Passed to takePicture; it only logs the shutter moment.
   */
  Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
    @Override
    public void onShutter() {
      Log.i("CameraView", "myShutterCallback:onShutter...");
    }
  };
  /**
   * Supported picture sizes captured by setCameraParameters and reused by setPanoramaPictureSize.
   */
  List<Camera.Size> pictureSizes = null;
  /**
   * Parameter set last applied by setCameraParameters; stopRecording hands it to setAutoFocus to
   * restore the picture focus mode.
   */
  Camera.Parameters cachedParameters;
  /**
   * Size last chosen by restartPreview; switchCamera requests the same dimensions from the new
   * lens.
   */
  Camera.Size previewSize;
  /**
   * Null until the surface is available (TextureView has none before then);
   * onSurfaceTextureAvailable stores it and onSurfaceTextureDestroyed clears it.
   */
  SurfaceTexture surfaceTexture;

  /**
   * The camera is opened here, but preview starts only once onSurfaceTextureAvailable supplies a
   * surface.
   */
  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    openCamera();

    surfaceTexture = getSurfaceTexture();
    setSurfaceTextureListener(this);
  }

  public CameraView(Context context) {
    super(context);
    this.context = context;
    openCamera();

    surfaceTexture = getSurfaceTexture();
    setSurfaceTextureListener(this);
  }

  private int clamp(int x, int min, int max) {
    if (x > max) {
      return max;
    }
    if (x < min) {
      return min;
    }
    return x;
  }

  /**
   * Sets the JPEG rotation to orientation plus 90, wrapped at 360: orientation 0 gives 90 and 270
   * gives 0. For the front lens 90 and 270 are then swapped, so orientation 0 gives 270. Display
   * orientation is always reset to 0; parameter errors are logged and ignored.
   */
  private void applyRotation() {
    if (camera != null) {
      try {
        Camera.Parameters parameters = camera.getParameters();

        int rotation = orientation + 90 == 360 ? 0 : orientation + 90;
        // the front camera is mirrored, so 90 and 270 swap
        if (frontFacing) {
          if (rotation == 90) {
            rotation = 270;
          } else if (rotation == 270) {
            rotation = 90;
          }
        }
        Log.e("rotation", rotation + "======");
        parameters.setRotation(rotation);
        camera.setDisplayOrientation(0);
        camera.setParameters(parameters);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Maps raw screen coordinates into the camera area space of -1000..1000 using the preview size.
   * For a 1920x1080 preview, a touch at (960, 540) gives centre (0, 0) and, with coefficient 1, a
   * 300-unit square from (-150, -150) to (150, 150). Right and bottom come from the clamped left
   * and top, so at x = 0 left is -1000 and right is -700, while at x = 1920 left is 850 and right
   * is clamped to 1000.
   */
  private Rect calculateFocusArea(float x, float y, float coefficient) {
    int areaSize = Float.valueOf(Float.valueOf(300) * coefficient).intValue();
    int centerX = (int) (x / getResolution().width * 2000f - 1000f);
    int centerY = (int) (y / getResolution().height * 2000f - 1000f);
    int left = clamp(centerX - areaSize / 2, -1000, 1000);
    int right = clamp(left + areaSize, -1000, 1000);
    int top = clamp(centerY - areaSize / 2, -1000, 1000);
    int bottom = clamp(top + areaSize, -1000, 1000);
    return new Rect(left, top, right, bottom);
  }

  /**
   * Two passes. The first keeps sizes whose width/height ratio is within 0.1 of the target and
   * picks the height closest to the target, keeping the earlier size on ties. If none matches, the
   * second pass picks the closest height among all sizes. Example: for target 1920x1080 (about
   * 1.78) and sizes 1280x720, 1440x1080 and 1920x1080, the first pass picks 1920x1080. A null or
   * empty list returns null.
   */
  private Size chooseBestSize(List<Size> supportedPreviewSizes, int width, int height) {
    double ratio = (double) width / height;
    Size responseSize = null;
    if (supportedPreviewSizes == null) {
      return null;
    }
    // minFix is used only by the fallback pass; minSize only by the ratio pass.
    double minFix = Double.MAX_VALUE;
    double minSize = Double.MAX_VALUE;
    for (Size size : supportedPreviewSizes) {
      double r = (double) size.width / size.height;
      if (Math.abs(r - ratio) <= 0.1) {
        if (Math.abs(size.height - height) < minSize) {
          responseSize = size;
          minSize = Math.abs(size.height - height);
        }
      }
    }

    // no size with a matching aspect ratio, take the closest height
    if (responseSize == null) {
      for (Size size : supportedPreviewSizes) {
        if (Math.abs(size.height - height) < minFix) {
          responseSize = size;
          minFix = Math.abs(size.height - height);
        }
      }
    }
    return responseSize;
  }

  /**
   * Combines or finalizes the segments whose names contain "temp_". listFiles has no guaranteed
   * order, so lastModified decides which of the first two files is older and goes first in the
   * merge. The output name comes from files[0]: "temp_0_" is first normalized to "temp_", then
   * "temp_" becomes "temp_0_" while paused, so the result is still picked up as a segment next
   * time, or "video" otherwise. For example, temp_A.mp4 becomes temp_0_A.mp4 when paused and
   * videoA.mp4 on stop.
   */
  private void mergeTempFiles() {
    File[] files;
    File tempFile = new File(videoDir);
    if (tempFile.exists()) {
      files = tempFile.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return name.contains("temp_");
        }
      });

      if (files != null) {
        if (files.length > 1) {
          String path = files[0].getAbsolutePath();
          path = path.replace("temp_0_", "temp_");
          path = path.replace("temp_", videoStatus == VideoStatus.pause ? "temp_0_" : "video");
          videoPath = path;
          final String finalPath = path;
          if (files[0].lastModified() > files[1].lastModified()) {
            FileNameUtils.mergeVideos(finalPath, files[1].getAbsolutePath(), files[0].getAbsolutePath());
          } else {
            FileNameUtils.mergeVideos(finalPath, files[0].getAbsolutePath(), files[1].getAbsolutePath());
          }
        } else if (files.length == 1) {
          if (files[0] != null && videoStatus == VideoStatus.stop) {
            String path = files[0].getAbsolutePath();
            path = path.replace("temp_0_", "temp_");
            path = path.replace("temp_", "video");
            files[0].renameTo(new File(path));
            videoPath = path;
          }
        }
      }
    }
  }

  /**
   * Any camera already held is stopped and released first, because a camera cannot be opened
   * twice. The back lens uses Camera.open(); the front lens scans camera ids for a front-facing
   * one. That lens's cached parameters are reapplied. Returns false, with camera left null, when
   * opening throws.
   */
  private boolean openCamera() {
    if (camera != null) {
      try {
        camera.stopPreview();
        camera.release();
        camera = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (!frontFacing) {
      try {
        camera = Camera.open();
        if (backParameters != null) {
          camera.setParameters(backParameters);
        }
      } catch (Exception e) {
        camera = null;
        return false;
      }
    } else {
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
        Camera.getCameraInfo(i, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          try {
            camera = Camera.open(i);
            if (frontParameters != null) {
              camera.setParameters(frontParameters);
            }
          } catch (Exception e) {
            camera = null;
            return false;
          }
        }
      }
    }
    return true;
  }

  public void cancelFocus() {
    if (camera != null) camera.cancelAutoFocus();
  }

  /**
   * Clearing the 2160p key makes setCameraParameters run its probe again, and the active lens's
   * resolution preference is copied first because that probe writes the preference back. A
   * NullPointerException shows a toast and returns false; other exceptions are only logged.
   */
  public boolean openPreview(Camera.Parameters parameters) {
    boolean success = true;
    try {
      AppPreferences.getInstance().putString(FeatureSwitch.SUPPORT_2160P_KEY, "");

      if (!frontFacing) {
        backResolution = AppPreferences.getInstance().getString("video_resolution_key", "");
      } else {
        frontResolution = AppPreferences.getInstance().getString("video_resolution_key", "");
      }
      if (camera == null) {
        openCamera();
      }
      // A null argument makes setCameraParameters start from the camera's current parameters.
      if (parameters == null) {
        setCameraParameters(null);
      } else {
        setCameraParameters(parameters);
      }
      // Needs surfaceTexture, which onSurfaceTextureAvailable stores before calling this method.
      camera.setPreviewTexture(surfaceTexture);
      camera.startPreview();
    } catch (Exception e) {
      e.printStackTrace();
      if (e instanceof NullPointerException) {
        ToastUtil.showCustomToast(getContext(), getResources().getString(R.string.gh2_camera_open_unusual), Toast.LENGTH_SHORT, orientation == 0);
        return false;
      }
      return true;
    }
    return success;
  }

  /**
   * Based only on whether a recorder exists, not on videoStatus.
   */
  protected boolean isRecording() {
    return mediaRecorder != null;
  }

  /**
   * Settings from the last startRecording, kept so setPaused can start a new segment the same way
   * on resume.
   */
  private int videoProfile;
  private double captureInterval;
  private long recordLimit;
  private boolean recordRotated;

  /**
   * Pausing closes the current segment and then merges segments on the caller's thread while the
   * status is still pause. Because the status is pause, stopRecording skips its background merge
   * and thumbnail. Resuming starts a new segment with the remembered settings. Each branch posts
   * the matching status event on EventBus.
   */
  public void setPaused(CameraContainer.BitmapCallback callback, boolean paused) {
    if (paused) {
      videoStatus = VideoStatus.pause;
      stopRecording(callback);
      mergeTempFiles();
      EventBus.getDefault().post(new EventMessage<String>(AppConstants.recordStatusKey, "pause"));
    } else {
      startRecording(videoProfile, captureInterval, recordLimit, recordRotated);
      EventBus.getDefault().post(new EventMessage<>(AppConstants.recordStatusKey, "resume"));
    }
  }

  /**
   * Returns false when no camera can be opened, when the device lacks the requested
   * CamcorderProfile, or when any recorder step throws; in the last two cases abortRecording
   * releases the recorder and relocks the camera.
   */
  public boolean startRecording(int videoProfile, double captureInterval, long recordLimit, boolean recordRotateFix) {
    if (videoStatus == VideoStatus.pause) {
      videoStatus = VideoStatus.resume;
    } else if (videoStatus == VideoStatus.stop) {
      videoStatus = VideoStatus.ideal;
    }
    this.videoProfile = videoProfile;
    this.captureInterval = captureInterval;
    this.recordLimit = recordLimit;
    this.recordRotated = recordRotateFix;
    if (camera == null) {
      openCamera();
    }
    if (camera == null) {
      return false;
    }
    try {
      // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it;
      // abortRecording and stopRecording lock it again with reconnect.
      camera.unlock();
      if (mediaRecorder == null) {
        mediaRecorder = new MediaRecorder();
      } else {
        mediaRecorder.reset();
      }
      mediaRecorder.setCamera(camera);
      // Without a profile the recorder is released and the camera locked again before returning.
      if (!CamcorderProfile.hasProfile(videoProfile)) {
        abortRecording();
        return false;
      }
      CamcorderProfile camcorderProfile = CamcorderProfile.get(videoProfile);
      // Audio is skipped while AppConstants.isSilentFilm is set. Both audio blocks must follow
      // the same flag, or the recorder is configured inconsistently.
      if (!AppConstants.isSilentFilm) {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      }
      // MediaRecorder enforces this order: sources before output format, output format before
      // encoders and sizes, and prepare before start. Reordering these calls makes the recorder
      // throw.
      mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
      mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
      mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
      mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
      mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
      if (!AppConstants.isSilentFilm) {
        mediaRecorder.setAudioEncoder(camcorderProfile.audioCodec);
        mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
        mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
        mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
      }
      // Intervals above 0.0333 s enable time-lapse capture at 1/interval frames per second; for
      // example, 0.5 captures 2 frames per second. Smaller intervals keep the normal capture rate.
      if (captureInterval > 0.0333) {
        mediaRecorder.setCaptureRate(1 / captureInterval);
      }
      // Orientation hint for the saved video. Front lens with the fix: 90 and 270 give 0, 0 gives
      // 270, 180 gives 90. Back lens with the fix: 90 gives 0, 0 gives 90, 180 gives 270, 270
      // gives 0. Without the fix the hint is always 0.
      if (frontFacing) {
        if (recordRotateFix) {
          if (orientation == 270 || orientation == 90) {
            mediaRecorder.setOrientationHint(0);
          } else if (orientation == 0) {
            mediaRecorder.setOrientationHint(270);
          } else if (orientation == 180) {
            mediaRecorder.setOrientationHint(90);
          } else {
            mediaRecorder.setOrientationHint(orientation + 90);
          }
        } else {
          mediaRecorder.setOrientationHint(0);
        }
      } else {
        if (recordRotateFix) {
          if (orientation == 90) {
            mediaRecorder.setOrientationHint(0);
          } else {
            mediaRecorder.setOrientationHint(orientation + 90 == 360 ? 0 : orientation + 90);
          }
        } else {
          mediaRecorder.setOrientationHint(0);
        }
      }

      File tempFile = new File(videoDir);
      if (!tempFile.exists()) {
        tempFile.mkdirs();
      }
      // The mode variants still contain "temp_", so mergeTempFiles matches them; on a final stop
      // "temp_delay_mode..." becomes "videodelay_mode...".
      String videoName = "temp_" + FileNameUtils.createFileName(".mp4");
      if (AppConstants.recordMode == 1) {
        videoName = videoName.replace("temp_", "temp_delay_mode");
      } else if (AppConstants.recordMode == 2) {
        videoName = videoName.replace("temp_", "temp_dynamic_mode");
      }
      videoPath = videoDir + File.separator + videoName;
      File videoFile = new File(videoPath);
      mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
      mediaRecorder.setMaxFileSize(-624951296L);
      // Every info callback, whatever its what code, posts the stop-record event.
      mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
          EventBus.getDefault().post(new EventMessage<>("event_bus_stop_record", ""));
        }
      });
      mediaRecorder.prepare();
      mediaRecorder.start();
      // Reattached after start so preview frames keep reaching the stored callback.
      if (previewCallback != null) {
        updatePreviewCallback(previewCallback, false);
      }
    } catch (Exception e) {
      e.printStackTrace();
      abortRecording();
      return false;
    }
    return true;
  }

  /**
   * Releases the recorder and calls reconnect to relock the camera that startRecording unlocked;
   * reconnect failures are only logged.
   */
  private void abortRecording() {
    if (mediaRecorder != null) {
      mediaRecorder.reset();
      mediaRecorder.release();
      mediaRecorder = null;
    }
    try {
      camera.reconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Final stop: stopRecording turns ideal into stop, which allows its background merge and
   * thumbnail; the stop event is then posted.
   */
  public void stopVideoRecording(final CameraContainer.BitmapCallback callback) {
    stopRecording(callback);
    EventBus.getDefault().post(new EventMessage<>(AppConstants.recordStatusKey, "stop"));
  }

  /**
   * The recorder is always reset and released, even when stop throws; MediaRecorder.stop throws a
   * RuntimeException when no valid data was recorded. The camera is then relocked and the preview
   * restarted. Its parameters are snapshotted for the lens, focus is set back to
   * continuous-picture (isRecording is now false), and zoom is reapplied. The media scan runs on
   * the segment path before any merge.
   */
  private void stopRecording(final CameraContainer.BitmapCallback callback) {
    if (videoStatus == VideoStatus.ideal) {
      videoStatus = VideoStatus.stop;
    }
    try {
      if (mediaRecorder != null) {
        try {
          mediaRecorder.stop();
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
      }
      if (camera != null) {
        camera.reconnect();
        camera.stopPreview();
        camera.startPreview();
        if (previewCallback != null) {
          updatePreviewCallback(previewCallback, false);
        }
        if (frontFacing) {
          frontParameters = camera.getParameters();
        } else {
          backParameters = camera.getParameters();
        }
        if (cachedParameters != null) {
          setAutoFocus(cachedParameters);
        } else {
          setAutoFocus(null);
        }
        setZoom(zoom);

        CameraPhotoHelper.getInstance().scanMediaFile(videoPath, context);
        // The merge and thumbnail run off the UI thread, only for a final stop. The thumbnail is
        // read once the rename is done.
        if (videoStatus == VideoStatus.stop || videoStatus == VideoStatus.ideal) {
          if (videoPath != null && !"".equals(videoPath)) {
            new Thread(new Runnable() {
              @Override
              public void run() {
                mergeTempFiles();
                saveThumbnail(callback);
              }
            }).start();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The preview callback is cleared before release so no frame is delivered to a released camera.
   * The recorder and orientation listener are left untouched.
   */
  public void releaseCamera() {
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
      lastFrame = null;
    }
  }

  /**
   * Runs from the merge thread and starts its own thread, which reads videoPath after the merge
   * has set it. Kind 1 is MINI_KIND. The JPEG keeps the video's file name with "mp4" replaced by
   * "jpg" (videoA.mp4 becomes videoA.jpg) and goes into the media directory from PathUtils with
   * argument 2. No callback is made when no thumbnail can be created.
   */
  private void saveThumbnail(final CameraContainer.BitmapCallback callback) {
    if (videoPath != null) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
          if (thumb != null) {
            try {
              String saveDirPath = PathUtils.getMediaDir(getContext(), 2);
              File saveDir = new File(saveDirPath);
              if (!saveDir.exists()) {
                saveDir.mkdirs();
              }
              File videoFile = new File(videoPath);
              String thumbnailName = videoFile.getName().replace("mp4", "jpg");
              File thumbFile = new File(saveDir + File.separator + thumbnailName);

              BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(thumbFile));
              // JPEG quality 50 keeps thumbnails small; the photo path uses 100.
              thumb.compress(Bitmap.CompressFormat.JPEG, 50, stream);
              stream.flush();
              stream.close();
              if (callback != null) {
                // The preview is a view, so it is handed the thumbnail on the main thread.
                post(new Runnable() {
                  @Override
                  public void run() {
                    callback.onBitmapReady(thumb, true);
                  }
                });
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }).start();
    }
  }

  /**
   * Runs the 2160p probe only when the preference key is empty, which openPreview and switchCamera
   * ensure. The back lens with a QUALITY_2160P profile gets "true"; the front lens, a missing
   * profile or an exception gets "false". Either way the active lens's saved resolution is written
   * back. Focus is set through setAutoFocus, which also applies the parameters, and they are then
   * applied again.
   */
  private void setCameraParameters(Camera.Parameters parameters) {
    if (camera == null) return;
    if (parameters == null) {
      cachedParameters = camera.getParameters();
    } else {
      cachedParameters = parameters;
    }

    String supportMultipleRecord = AppPreferences.getInstance().getString(FeatureSwitch.SUPPORT_2160P_KEY, "");
    if (supportMultipleRecord.equals("")) {
      try {
        if (CamcorderProfile.get(CamcorderProfile.QUALITY_2160P) != null && !frontFacing) {
          AppPreferences.getInstance().putString(FeatureSwitch.SUPPORT_2160P_KEY, "true");
          AppPreferences.getInstance().putString("video_resolution_key", backResolution);
        } else {
          AppPreferences.getInstance().putString(FeatureSwitch.SUPPORT_2160P_KEY, "false");
          AppPreferences.getInstance().putString("video_resolution_key", frontFacing ? frontResolution : backResolution);
        }
      } catch (Exception e) {
        AppPreferences.getInstance().putString(FeatureSwitch.SUPPORT_2160P_KEY, "false");
        if (!frontFacing) {
          AppPreferences.getInstance().putString("video_resolution_key", backResolution);
        } else {
          AppPreferences.getInstance().putString("video_resolution_key", frontResolution);
        }
      }
    }
    // The preview target is a 16:9 box as tall as the screen: a screen height of 1080 gives
    // 1920x1080.
    int width = 16 * DensityUtils.getScreenHeight(context) / 9;
    int height = DensityUtils.getScreenHeight(context);
    Size bestSize = chooseBestSize(cachedParameters.getSupportedPreviewSizes(), width, height);
    cachedParameters.setPreviewSize(bestSize.width, bestSize.height);
    pictureSizes = cachedParameters.getSupportedPictureSizes();
    // The back lens uses the helper's pick; the front lens, or a device reporting no sizes, gets a
    // fixed 1280x720.
    if (pictureSizes != null && !frontFacing) {
      Camera.Size size = CameraPhotoHelper.getInstance().pickPictureSize(pictureSizes);
      cachedParameters.setPictureSize(size.width, size.height);
    } else {
      cachedParameters.setPictureSize(1280, 720);
    }
    cachedParameters.setPictureFormat(ImageFormat.JPEG);
    cachedParameters.setJpegQuality(100);
    cachedParameters.setJpegThumbnailQuality(100);
    cachedParameters.setAutoExposureLock(false);
    setAutoFocus(cachedParameters);
    camera.setParameters(cachedParameters);
    // Each call replaces the previous orientation listener with a newly enabled one.
    startOrientationListener();
  }

  private OrientationEventListener orientationListener;

  /**
   * Only one listener stays enabled, because the previous one is disabled first. Readings within
   * 10 degrees of 0 snap to 0. Readings strictly between 80 and 100, 170 and 190, or 260 and 280
   * snap to 90, 180 or 270. Anything else is ignored, so the last value holds, for example at 45
   * degrees. ORIENTATION_UNKNOWN (-1) is below 10 and so counts as 0. Only a real change updates
   * the state and calls applyRotation.
   */
  private void startOrientationListener() {
    if (orientationListener != null) {
      orientationListener.disable();
    }
    OrientationEventListener listener = new OrientationEventListener(getContext()) {
      @Override
      public void onOrientationChanged(int orientation) {
        int rotation;
        if (orientation <= 350 && orientation >= 10) {
          if (orientation > 80 && orientation < 100) {
            rotation = 90;
          } else if (orientation > 170 && orientation < 190) {
            rotation = 180;
          } else if (orientation > 260 && orientation < 280) {
            rotation = 270;
          } else {
            return;
          }
        } else {
          rotation = 0;
        }
        if (rotation == CameraView.this.orientation) {
          return;
        }
        CameraView.this.orientation = rotation;
        needsResize = false;
        applyRotation();
      }
    };
    listener.enable();
    orientationListener = listener;
  }

  /**
   * Reads the live preview size; the camera must be open or this throws.
   */
  public Size getResolution() {
    return camera.getParameters().getPreviewSize();
  }

  /**
   * The rotation is reapplied on every call. The preview is restarted at the new size unless an
   * orientation change just cleared needsResize, in which case only that flag is reset.
   */
  public void updatePreviewSize(int w, int h) {
    applyRotation();
    if (camera != null && needsResize) {
      restartPreview(w, h);
    } else {
      needsResize = true;
    }
  }

  /**
   * Edits the lens's cached parameters in place when they exist, so a later reopen keeps the lock;
   * exceptions are logged.
   */
  public void setAutoExposureLock(boolean lock) {
    if (camera == null) return;
    try {
      Camera.Parameters parameters = null;
      if (frontFacing) {
        parameters = frontParameters != null ? frontParameters : camera.getParameters();
      } else {
        parameters = backParameters != null ? backParameters : camera.getParameters();
      }
      parameters.setAutoExposureLock(lock);
      camera.setParameters(parameters);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Picks continuous-video focus while recording, otherwise continuous-picture, and cancels any
   * pending autoFocus. An unsupported mode leaves the current mode, but the parameters are applied
   * anyway. With a null argument it reads the camera's parameters and returns if that fails.
   */
  public void setAutoFocus(Camera.Parameters parameters) {
    if (camera == null) return;
    if (parameters == null && camera != null) {
      try {
        parameters = camera.getParameters();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (parameters == null) {
      return;
    }
    if (isRecording()) {
      if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
      }
    } else {
      if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      }
      camera.cancelAutoFocus();
    }
    camera.setParameters(parameters);
  }

  /**
   * The flag is flipped first so openCamera picks the other lens. The outgoing lens's parameters
   * and resolution preference are saved before release. Clearing the 2160p key makes
   * setCameraParameters probe again for the new lens. Zoom is reset to 0 on the new lens, the last
   * preview size is requested again, and the texture and callback are attached before
   * startPreview.
   */
  public void switchCamera() {
    if (camera != null) {
      try {
        frontFacing = !frontFacing;
        if (frontFacing) {
          backParameters = camera.getParameters();
          backResolution = AppPreferences.getInstance().getString("video_resolution_key", "");
        } else {
          frontParameters = camera.getParameters();
          frontResolution = AppPreferences.getInstance().getString("video_resolution_key", "");
        }
        AppPreferences.getInstance().putString(FeatureSwitch.SUPPORT_2160P_KEY, "");
        releaseCamera();
        openCamera();
        setZoom(0);
        setCameraParameters(null);
        applyRotation();
        if (previewSize != null) {
          restartPreview(previewSize.width, previewSize.height);
        }
        camera.setPreviewTexture(surfaceTexture);

        if (previewCallback != null) {
          updatePreviewCallback(previewCallback, false);
        }
        camera.startPreview();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The value is passed to the camera as is; the range comes from getMaxExposureCompensation and
   * related API calls.
   */
  public void setExposureCompensation(int value) {
    if (camera == null) return;
    try {
      Camera.Parameters parameters = null;
      if (frontFacing) {
        parameters = frontParameters != null ? frontParameters : camera.getParameters();
      } else {
        parameters = backParameters != null ? backParameters : camera.getParameters();
      }
      parameters.setExposureCompensation(value);
      camera.setParameters(parameters);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns -1 when no camera is open or reading the parameters fails.
   */
  public int getExposureCompensation() {
    if (camera == null) {
      return -1;
    }
    try {
      return camera.getParameters().getExposureCompensation();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  public int getMaxExposureCompensation() {
    if (camera == null) {
      return -1;
    }
    try {
      return camera.getParameters().getMaxExposureCompensation();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * The back lens outside recording uses the helper's normal pick; the front lens or a recording
   * uses a size no wider than 1280 from the same list.
   */
  public void setPanoramaPictureSize(boolean isRecording) {
    if (camera == null) return;
    try {
      Camera.Parameters parameters = null;
      if (frontFacing) {
        parameters = frontParameters != null ? frontParameters : camera.getParameters();
      } else {
        parameters = backParameters != null ? backParameters : camera.getParameters();
      }
      if (pictureSizes != null && !frontFacing && !isRecording) {
        Camera.Size size = CameraPhotoHelper.getInstance().pickPictureSize(pictureSizes);
        parameters.setPictureSize(size.width, size.height);
      } else {
        Camera.Size size = CameraPhotoHelper.getInstance().pickPictureSizeNotWider(pictureSizes, 1280);
        parameters.setPictureSize(size.width, size.height);
      }
      camera.setParameters(parameters);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setVideoStatus(VideoStatus status) {
    this.videoStatus = status;
  }

  public FlashMode getFlashMode() { return flashMode; }

  /**
   * Returns -1 when no camera is open, zoom is unsupported or reading fails. The exposure values
   * are only logged.
   */
  public int getMaxZoom() {
    if (camera == null) {
      return -1;
    }

    try {
      Camera.Parameters params = camera.getParameters();
      Log.e("ExposureCompensation", "max:" + params.getMaxExposureCompensation() + "init" + params.getExposureCompensation());
      if (!params.isZoomSupported()) {
        return -1;
      }
      return params.getMaxZoom();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  public enum WhiteBalanceMode {
    AUTO, DAYLIGHT, FLUORESCENT, INCANDESCENT, CLOUDY_DAYLIGHT
  }

  /**
   * Reads the live parameters and also replaces the lens's cached set with them. API strings are
   * compared case-insensitively, and the CLOUDY_DAYLIGHT name has its underscore turned into a
   * hyphen to match "cloudy-daylight". An unrecognized mode leaves the previous whiteBalance
   * value.
   */
  public WhiteBalanceMode getWhiteBalanceMode() {
    if (camera == null) return WhiteBalanceMode.AUTO;
    if (!frontFacing) {
      try {
        backParameters = camera.getParameters();
        if (WhiteBalanceMode.AUTO.toString().equalsIgnoreCase(backParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.AUTO;
        } else if (WhiteBalanceMode.CLOUDY_DAYLIGHT.toString().replace("_", "-").equalsIgnoreCase(backParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.CLOUDY_DAYLIGHT;
        } else if (WhiteBalanceMode.DAYLIGHT.toString().equalsIgnoreCase(backParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.DAYLIGHT;
        } else if (WhiteBalanceMode.FLUORESCENT.toString().equalsIgnoreCase(backParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.FLUORESCENT;
        } else if (WhiteBalanceMode.INCANDESCENT.toString().equalsIgnoreCase(backParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.INCANDESCENT;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      try {
        frontParameters = camera.getParameters();
        if (WhiteBalanceMode.AUTO.toString().equalsIgnoreCase(frontParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.AUTO;
        } else if (WhiteBalanceMode.CLOUDY_DAYLIGHT.toString().replace("_", "-").equalsIgnoreCase(frontParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.CLOUDY_DAYLIGHT;
        } else if (WhiteBalanceMode.DAYLIGHT.toString().equalsIgnoreCase(frontParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.DAYLIGHT;
        } else if (WhiteBalanceMode.FLUORESCENT.toString().equalsIgnoreCase(frontParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.FLUORESCENT;
        } else if (WhiteBalanceMode.INCANDESCENT.toString().equalsIgnoreCase(frontParameters.getWhiteBalance())) {
          whiteBalance = WhiteBalanceMode.INCANDESCENT;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return whiteBalance;
  }

  public int getZoom() { return zoom; }

  /**
   * Focus uses a 300-unit square and metering a 450-unit one (coefficient 1.5), each with weight
   * 1000. Each is set only if the device supports at least one area of that kind. The mode must be
   * FOCUS_MODE_AUTO for autoFocus to run a focus sweep; the result goes to the callback.
   */
  public void focusOnTouch(MotionEvent event, Camera.AutoFocusCallback callback) {
    try {

      if (camera != null) {
        Rect focusRect = calculateFocusArea(event.getRawX(), event.getRawY(), 1f);
        Rect meteringRect = calculateFocusArea(event.getRawX(), event.getRawY(), 1.5f);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (parameters.getMaxNumFocusAreas() > 0) {
          List<Camera.Area> focusAreas = new ArrayList<>();
          focusAreas.add(new Camera.Area(focusRect, 1000));
          parameters.setFocusAreas(focusAreas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
          List<Camera.Area> meteringAreas = new ArrayList<>();
          meteringAreas.add(new Camera.Area(meteringRect, 1000));
          parameters.setMeteringAreas(meteringAreas);
        }
        camera.setParameters(parameters);
        camera.autoFocus(callback);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * With start false the callback is stored and attached, clearing first so it replaces any
   * earlier one. With start true it is only detached, and the stored callback is kept for later
   * reattachment.
   */
  public void updatePreviewCallback(Camera.PreviewCallback previewCallback, boolean start) {
    if (camera == null) return;
    if (!start) {
      this.previewCallback = previewCallback;
      camera.setPreviewCallback(null);
      camera.setPreviewCallback(this.previewCallback);
    } else {
      camera.setPreviewCallback(null);
    }
  }

  /**
   * Passing null for the raw callback means only the JPEG callback gets data, rotated according to
   * applyRotation.
   */
  public void takePicture(Camera.PictureCallback callback, CameraContainer.BitmapCallback bitmapCallback) {
    try {
      //拍照并处理图片 Camera.PictureCallback是一个回调接口用于将照相得到的字节码数据转换成图片
      //callback：被触发的Camera.PictureCallback接口
      camera.takePicture(shutterCallback, null, callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The factor is not checked against getMaxZoom here. The zoom field changes only after the
   * camera accepts the value, and stays as it was when zoom is unsupported.
   */
  public void setZoom(int factor) {
    if (camera == null) {
      zoom = 0;
      return;
    }
    try {
      Camera.Parameters parameters = null;
      if (frontFacing) {
        parameters = frontParameters != null ? frontParameters : camera.getParameters();
      } else {
        parameters = backParameters != null ? backParameters : camera.getParameters();
      }
      if (!parameters.isZoomSupported()) {
        return;
      }
      parameters.setZoom(factor);
      camera.setParameters(parameters);
      zoom = factor;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The listener gets frames from onSurfaceTextureUpdated.
   */
  public void setBitmapListener(CameraFrameListener bitmapListener, boolean start) { this.bitmapListener = bitmapListener; }

  /**
   * With savePreference false the mode is applied to the camera without changing the remembered
   * flashMode. The camera's current parameters are stored as the lens's cached set.
   */
  public void setFlashMode(FlashMode flashMode, boolean savePreference) {
    if (camera == null) return;
    if (savePreference) {
      this.flashMode = flashMode;
    }
    Camera.Parameters parameters = camera.getParameters();
    switch (flashMode) {
      case OFF:
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        break;
      case AUTO:
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        break;
      case ON:
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        break;
      case TORCH:
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        break;
    }
    if (frontFacing) {
      frontParameters = parameters;
    } else {
      backParameters = parameters;
    }
    camera.setParameters(parameters);
  }

  /**
   * The requested mode is stored before the camera check. A mode the device does not list falls
   * back to auto, so CLOUDY_DAYLIGHT on a device without it applies auto. The applied parameters
   * become the lens's cached set.
   */
  public void setWhiteBalance(WhiteBalanceMode whiteBalance) {
    this.whiteBalance = whiteBalance;
    if (camera == null) return;
    try {
      Camera.Parameters parameters = camera.getParameters();
      List<String> modes = parameters.getSupportedWhiteBalance();
      if (whiteBalance == WhiteBalanceMode.AUTO && modes.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
      } else if (whiteBalance == WhiteBalanceMode.DAYLIGHT && modes.contains(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) {
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
      } else if (whiteBalance == WhiteBalanceMode.FLUORESCENT && modes.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
      } else if (whiteBalance == WhiteBalanceMode.INCANDESCENT && modes.contains(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)) {
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
      } else if (whiteBalance == WhiteBalanceMode.CLOUDY_DAYLIGHT && modes.contains(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
      } else {
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
      }
      if (frontFacing) {
        frontParameters = parameters;
      } else {
        backParameters = parameters;
      }
      camera.setParameters(parameters);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Chooses the supported preview size that best fits the given width and height and stores it in
   * previewSize for switchCamera. It then applies it and starts the preview; errors are logged.
   */
  public void restartPreview(int width, int height) {
    if (camera != null) {
      try {
        Camera.Parameters parameters = camera.getParameters();
        Log.d("CameraView", "getSupportedPreviewSizes()");
        previewSize = chooseBestSize(parameters.getSupportedPreviewSizes(), width, height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        camera.startPreview();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The surface is stored before openPreview because that method attaches surfaceTexture to the
   * camera.
   */
  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    surfaceTexture = surface;
    openPreview(null);
    updatePreviewSize(width, height);
  }

  /**
   * Recording is stopped first because the recorder holds the camera. The orientation listener is
   * disabled and the camera released. Returning true lets TextureView release the SurfaceTexture
   * itself.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    if (isRecording()) stopVideoRecording(null);
    if (orientationListener != null) {
      orientationListener.disable();
    }
    surfaceTexture = null;
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    updatePreviewSize(width, height);
  }

  /**
   * getBitmap(1280, 720) makes a scaled copy of the current frame on every update, and only while
   * a listener is set and the session is connected.
   */
  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    if (bitmapListener != null && SessionManager.getInstance().isConnected()) {
      lastFrame = getBitmap(1280, 720);
      if (camera != null) bitmapListener.onFrameAvailable(lastFrame, camera);
    }
  }
}
