/*
 * Full-screen player for one video whose URL and title arrive as Intent extras from VideoJsBridge.
 * It tracks networkConnected and netType in two ways: EventBus events from TeacherReceiver go to
 * netNotWork, and a default-network callback is registered in onResume on API 24 and above. When
 * on mobile data before the user has consented (isFinishedPlay false), it pauses and shows the
 * mobile-data dialog. Otherwise it opens or resumes the video. The player reports through
 * VideoPlayerListener, and its loading changes drive a Handler that toggles the progress overlay
 * and, after 10 s of loading, the player's no-network panel. The package-private fields are read
 * and written by MobileTipTask and MobileTipDialogListener.
 */
package com.briritor.gh2.teacher;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.base.BaseGHTwoActivity;
import com.briritor.gh2.event.EventMessage;
import com.briritor.gh2.widget.VideoOnLinePlayer;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.receiver.NetworkStateReceiver;
import com.briritor.widget.DialogManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherPlayActivity extends BaseGHTwoActivity implements VideoPlayerListener {

    String videoUrl;
    String videoTitle;

    VideoOnLinePlayer videoPlayer;

    ConnectivityManager connectivityManager;
    DialogManager dialogManager;

    /**
     * Set true by the dialog's right button and reset in onDestroy. While false, mobile
     * connections pause playback and show the dialog.
     */
    boolean isFinishedPlay =false;

    private View progressLayout;

    private NetType netType=NetType.none;

    /**
     * Runs off the UI thread. The connection type is read here, and the player is only touched
     * inside runOnUiThread.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            networkConnected=true;
            final boolean mobile=NetworkUtils.isMobileConnected(TeacherPlayActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mobile){
                        netType=NetType.mobile;
                        // Before consent, a playing video is paused and the dialog is shown with
                        // autoPlay.
                        if(!isFinishedPlay){
                            if(videoPlayer.getPlayStatus()==PlayStatus.playing){
                                videoPlayer.pausePlayback();
                            }
                            showMobileTip(true);
                        }else{
                            // After consent, an idle or playing player is started; a paused one is
                            // left alone.
                            if(videoPlayer.getPlayStatus()==PlayStatus.idle||videoPlayer.getPlayStatus()==PlayStatus.playing){
                                videoPlayer.startPlayback();
                            }
                        }

                    }else{
                        netType=NetType.wifi;
                        // On Wi-Fi, message 2 cancels any pending timeout and hides the no-network
                        // panel before the video is reopened or resumed.
                        handler.sendEmptyMessage(2);
                        if(videoPlayer.getPlayStatus()==PlayStatus.idle||videoPlayer.getPlayStatus()==PlayStatus.error){
                            videoPlayer.openVideo(videoUrl,true);
                        }else if(videoPlayer.getPlayStatus()==PlayStatus.pause){
                            videoPlayer.startPlayback();
                        }
                    }
                }
            });

        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            networkConnected=false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // Losing the network only clears the flags; the player and views are left unchanged.
            netType=NetType.none;

        }
    };

    private boolean networkConnected=false;

    private TeacherReceiver teacherReceiver = new TeacherReceiver();

    /**
     * Message 1 is the loading timeout and shows the no-network panel. Message 2 cancels that
     * timeout and hides the panel. Message 3 shows the progress overlay unless the panel is up.
     * Message 4 hides the overlay.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    videoPlayer.netLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    handler.removeMessages(1);
                    videoPlayer.netLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    if(videoPlayer.netLayout.getVisibility()==View.GONE){
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    progressLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoadingChanged(boolean open) {
        if(!open){
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(4);
        }else{
            handler.sendEmptyMessage(3);
            // Only one timeout is pending at a time. For example, if loading starts at 0 s and
            // again at 4 s, the panel still appears at 10 s unless loading ends first.
            if(!handler.hasMessages(1)){
                handler.sendEmptyMessageDelayed(1,10000);
            }
        }
    }

    @Override
    public void onPlayerBack() {
        finish();
    }

    @Override
    public void initView() {
        // Paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(this);
        registerReceiver(teacherReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.teacher_player_layout;
    }

    @Override
    public void initData() {
        // Extra keys must match those written by VideoJsBridge.play; a missing extra yields null.
        videoUrl=getIntent().getStringExtra("video_url");
        videoTitle=getIntent().getStringExtra("video_title");
        videoPlayer=(VideoOnLinePlayer) findViewById(R.id.media_play_v);
        progressLayout=findViewById(R.id.progress_layout);

        // On mobile data, playback waits for the dialog; otherwise the video opens and plays at
        // once.
        if(!NetworkUtils.isMobileConnected(this)){
            videoPlayer.openVideo(videoUrl,true);
        }else{
            showMobileTip(true);
        }
        videoPlayer.setLoadListener(this);
    }

    @Override
    protected void setListeners() {

    }

    /**
     * Mirrors the player's last playing state and is passed as autoPlay when onResume re-shows the
     * dialog.
     */
    boolean pendingMobileResume=false;

    @Override
    public void onRetry() {
        // Without consent, a retry on mobile data asks again; any other retry simply resumes.
        if(!isFinishedPlay&&networkConnected&&netType==NetType.mobile){
            showMobileTip(true);
        }else{
            videoPlayer.startPlayback();
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        pendingMobileResume=playing;
    }

    @Override
    protected void initParams() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netNotWork(EventMessage<NetworkStateReceiver.NetState> eventMessage) {
        if (!AppConstants.noMobileNetKey.equals(eventMessage.getTag())) return;
        NetworkStateReceiver.NetState data=eventMessage.getData();
        boolean connected=false;
        // netType is updated even when the change is deduplicated below. For example, going from
        // Mobile to Wifi keeps connected true but switches netType to wifi.
        if(data!= NetworkStateReceiver.NetState.None){
            if(data== NetworkStateReceiver.NetState.Mobile||data== NetworkStateReceiver.NetState.Wifi){
                connected=true;
                if(data== NetworkStateReceiver.NetState.Mobile){
                    netType=NetType.mobile;
                }else if(data== NetworkStateReceiver.NetState.Wifi){
                    netType=NetType.wifi;
                }
            }
        }
        if(networkConnected==connected)return;
        networkConnected=connected;

        if(!connected){
            netType=NetType.none;
        }else{
            // A failed video is reopened directly on Wi-Fi, but on mobile data it waits for the
            // dialog.
            if(videoPlayer.getPlayStatus()==PlayStatus.error){
                if(netType==NetType.mobile){
                    showMobileTip(true);
                }else{
                    videoPlayer.openVideo(videoUrl,true);
                }
            }else if(videoPlayer.getPlayStatus()==PlayStatus.pause||videoPlayer.getPlayStatus()==PlayStatus.idle){
                if(netType==NetType.mobile){
                    if(isFinishedPlay){
                        videoPlayer.startPlayback();
                    }else{
                        if(videoPlayer.getPlayStatus()==PlayStatus.playing){
                            videoPlayer.pausePlayback();
                        }
                        showMobileTip(true);
                    }
                }else{
                    videoPlayer.startPlayback();
                }
            }
        }

        // Sent on every connection change, including a loss, and it cancels any pending loading
        // timeout.
        handler.sendEmptyMessage(2);

    }

    /**
     * Callers include the network callback thread, so the dialog work is posted to the UI thread.
     */
    private void showMobileTip(boolean autoPlay){
        runOnUiThread(new MobileTipTask(this,autoPlay));
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registerDefaultNetworkCallback actually registered the callback.
        if(networkCallbackRegistered){
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered=false;
        }
        videoPlayer.releasePlayer();
        isFinishedPlay=false;
        EventBus.getDefault().unregister(this);
        unregisterReceiver(teacherReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pausePlayback();
    }

    private boolean networkCallbackRegistered=false;

    private void registerDefaultNetworkCallback(){
        // registerDefaultNetworkCallback exists only from API 24, and the flag prevents a second
        // registration on later resumes.
        if(!networkCallbackRegistered&&connectivityManager!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
            networkCallbackRegistered=true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setTitle(videoTitle,null);
        // Assigned before registration because registerDefaultNetworkCallback requires a non-null
        // manager.
        connectivityManager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        registerDefaultNetworkCallback();

        // When offline, only the progress overlay is shown, and the player is left as it was.
        networkConnected=NetworkUtils.isNetworkConnected(this);
        if(!networkConnected){
            progressLayout.setVisibility(View.VISIBLE);
        }else{
            // Returning on mobile data without consent shows the dialog again, auto-playing only
            // if the video was playing before.
            if(netType==NetType.mobile&&!isFinishedPlay){
                showMobileTip(pendingMobileResume);
            }
        }
        setFullScreen();
    }

    private enum NetType {
        mobile,wifi,none;
    }

}
