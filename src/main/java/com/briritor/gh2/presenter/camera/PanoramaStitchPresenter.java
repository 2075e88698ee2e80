package com.briritor.gh2.presenter.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.briritor.gh2.callback.BitmapCallback;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.tracker.ImagesStitchUtil;
import com.briritor.gh2.util.CameraPhotoHelper;
import com.briritor.gh2.util.ToastUtil;

import java.util.List;

public class PanoramaStitchPresenter {
    private Context context;
    private BitmapCallback listener;
    private CameraContainer container;
    private Handler handler = new Handler();

    public PanoramaStitchPresenter(Context context, BitmapCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies the paths at call time, so later changes to the list do not affect this stitch.
     */
    public void startStitch(List<String> list, CameraContainer container) {
        this.container = container;
        final String paths[] = new String[list.size()];
        list.toArray(paths);
        // Stitching starts 5 s later on the handler's thread; repeated calls queue independent
        // tasks.
        handler.postDelayed(new Runnable() {
            public void run() {
                new StitchTask().execute(paths);
            }
          ///抛接5s 开始计算拼接图片
        },5000);
    }
    public  class StitchTask extends AsyncTask<String[], Void, Bitmap> {
        Bitmap result;
        byte[] jpeg;
        protected void onPreExecute() {
        }
        protected Bitmap doInBackground(String[]... params) {
            try {
                // The result is read straight after this call, so it relies on onSuccess having
                // run synchronously; on error it stays null.
                ImagesStitchUtil.StitchImages(params[0], new ImagesStitchUtil.onStitchResultListener() {
                    @Override
                    public void onError(final String message) {
                        // Called from the background thread: the toast is shown on the main thread.
                        handler.post(new Runnable() {
                            public void run() {
                                ToastUtil.showToast(context, message, Toast.LENGTH_LONG);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        result = bitmap;

                    }
                });
                // Any exception here, including a null result, is only printed and nothing is
                // saved; the listener still gets whatever result holds, possibly null.
                jpeg = CameraPhotoHelper.getInstance().toJpegBytes(result);
            } catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Saved on the main thread: saving shows the flash and the preview on the screen.
            if (jpeg != null) {
                container.saveImage(jpeg, false);
            }
            listener.onBitmapReady(bitmap);
        }
    }
}
