/*
 * Ties the handshake to the session layer. start2() registers this object as a session and message
 * listener and starts Wi-Fi discovery. initEncrypt() must have finished building the RsaEncrypt
 * before a session starts, because onSessionStart() passes it to HandshakeContext and hands it to
 * a new HandProcess. The link state is set to connected on a status change and to idle when the
 * session ends; stop() undoes start2().
 */
package com.briritor.x9.core.connection;

import android.content.Context;

import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.listener.BaseFragmentView;
import com.briritor.kernel.connect.listener.BaseView;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.LogHub;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.sdkkernel.hand.HandProcess;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

/**
 * 用于握手Controller
 *
 */
public class HandshakeController implements BaseFragmentView, BaseView {

    private static HandshakeController instance = new HandshakeController();

    public static HandshakeController getInstance(){
        return instance;
    }
    private enum HandshakeStep {
        IDLE,
        INITING,
        SUCCESS
    }

    private HandshakeStep state = HandshakeStep.IDLE;

    private boolean started;
    
    /**
     * In IDLE with no key it moves to INITING and builds the RsaEncrypt on a new thread; the
     * callback then runs on that thread. Calls made while INITING do nothing, so their callbacks
     * never fire. In SUCCESS the callback runs at once on the caller's thread.
     */
    public void initEncrypt(final ReadyCallback callback){
        if(state == HandshakeStep.IDLE){
            if(rsaEncrypt == null){
                state = HandshakeStep.INITING;

                // 在后台线程中初始化加密数据
                new Thread() {
                    @Override
                    public void run() {
                        LogHub.getInstance().logApp(" mEncryptData " + rsaEncrypt);
                        rsaEncrypt = new RsaEncrypt();
                        rsaEncrypt.initData();
                        LogHub.getInstance().logApp(" mEncryptData " + rsaEncrypt.hashCode());
                        // SUCCESS is set before the callback, so a callback that calls initEncrypt
                        // again is answered at once instead of starting a second build.
                        state = HandshakeStep.SUCCESS;
                        callback.onReady();
                    }
                }.start();

            }
        }else if(state == HandshakeStep.SUCCESS){
            if(rsaEncrypt != null){
                callback.onReady();
            }
        }
    }
    /**
     * Publishes this controller's RsaEncrypt, which is null until initEncrypt has completed, to
     * HandshakeContext along with the version tail.
     */
    public void applyVersion(String version){
        HandshakeContext.parseVersionTail(version);
        HandshakeContext.rsaEncrypt = this.rsaEncrypt;
    }

    private HandProcess handProcess;

    private RsaEncrypt rsaEncrypt ;
    public interface ReadyCallback{
        void onReady();
    }
    @Override
    public void notifyTarget(int groupId, int cmdId, BasePacket baseMessage) {
        if(groupId == DroneCommand.groupHandshake){
        }
    }

    @Override
    public void onSessionStart(String version) {
        applyVersion(version);
        startHandshake2();
    }

    /**
     * Rewinds the shared RsaEncrypt and starts a fresh HandProcess on each session; it needs
     * initEncrypt to have finished, or rsaEncrypt is null and this throws.
     */
    public void startHandshake2(){
        rsaEncrypt.resetPosition();
        handProcess =  new HandProcess(rsaEncrypt);
        handProcess.startHandshake();
    }



    @Override
    public void onSessionEnd(String message) {
        ConnectionConstants.setLinkState(ConnectionConstants.stateIdle);

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onStatusChanged() {
        // HandProcess reports the finished handshake as a status change: the link is up.
        ConnectionConstants.setLinkState(ConnectionConstants.stateConnected);

    }

    @Override
    public void onDisconnected(String message) {

    }

    @Override
    public void notifyPacket(int groupId, int cmdId, BaseResponse clientContext) {

    }

    /**
     * The started flag makes repeated calls harmless; listeners are registered before discovery
     * starts, so the first session already reaches them.
     */
    public void start2(Context context) {
        if(!started){
            started = true;
            SessionManager.getInstance().addSessionListener(this);
            MessageDispatcher.getInstance().addListener(this);
            DroneConnector.getInstance().start(context);
            SessionManager.getInstance().flushListeners();
        }
    }

    /**
     * Discovery stops first so no new session opens while the transport is torn down; the
     * listeners are removed last.
     */
    public void stop(){
        if(started){
            DroneConnector.getInstance().stop();
            SessionManager.getInstance().stopTransport();
            SessionManager.getInstance().flushListeners();
            started = false;
            SessionManager.getInstance().removeSessionListener(this);
            MessageDispatcher.getInstance().removeListener(this);
        }

    }

}
