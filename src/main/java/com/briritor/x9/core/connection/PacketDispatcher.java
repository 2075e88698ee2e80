/*
 * Receives raw UDP bytes, rebuilds frames byte by byte with a FrameDecoder, decrypts encrypted
 * payloads and routes each packet by group and command. Group and command pairs listed in the code
 * tables go through dispatchFrame. There the transport's receiver and sender first confirm an ack
 * or resend, and then a per-group method parses the matching message and forwards it through
 * MessageDispatcher. Any other pair goes to dispatchSubscription, which forwards only two
 * control-group commands. The receiver and sender must be set before known frames are dispatched.
 */
package com.briritor.x9.core.connection;

import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.connect.DataReceiver;
import com.briritor.kernel.connect.interfaces.Lifecycle;
import com.briritor.kernel.connect.interfaces.ResultCallback;
import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.protocol.codec.Frame;
import com.briritor.kernel.protocol.codec.FrameDecoder;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.x9.command.DroneCommand;
import com.briritor.x9.core.LogHub;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.errors.FlightErrorMonitor;
import com.briritor.x9.firmware.FirmwareRepository;
import com.briritor.x9.message.AckMsg;
import com.briritor.x9.message.CameraDataMsg;
import com.briritor.x9.message.CameraFlagMsg;
import com.briritor.x9.message.CameraLevelMsg;
import com.briritor.x9.message.CameraPhotoParamsMsg;
import com.briritor.x9.message.CameraPreviewParamsMsg;
import com.briritor.x9.message.CameraStatusMsg;
import com.briritor.x9.message.CameraVideoParamsMsg;
import com.briritor.x9.message.DeviceInfoMsg;
import com.briritor.x9.message.EmptyMsg;
import com.briritor.x9.message.FcUpdateMcuMsg;
import com.briritor.x9.message.FcVersionMsg;
import com.briritor.x9.core.message.KeepConnectMsg;
import com.briritor.x9.message.McuVersionMsg;
import com.briritor.x9.message.ModeFlagMsg;
import com.briritor.x9.message.NoopMsg;
import com.briritor.x9.message.PaddingMsg;
import com.briritor.x9.message.SensorStatusMsg;
import com.briritor.x9.message.SignalStatusMsg;
import com.briritor.x9.message.SysVersionMsg;
import com.briritor.x9.message.SystemInfoMsg;
import com.briritor.x9.message.UavStatusMsg;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

/**
 * 解码收到的帧，并按组和命令分发消息
 */

public class PacketDispatcher implements DataReceiver {
	/**
	 * One decoder for the dispatcher's life, so a frame split across two datagrams is still
	 * completed on the next onReceive call.
	 */
	private FrameDecoder parser = new FrameDecoder();
	/**
	 * Both are set by the transport; until both are present, dispatchFrame drops every known
	 * frame.
	 */
	private ResultCallback receiver;
	private Lifecycle sender;

	@Override
	public void setSender(Lifecycle lifecycle) {
		this.sender=lifecycle;
	}
	
	@Override
	public void setReceiver(ResultCallback callback) {
		this.receiver=callback;
	}
	
	@Override
	public void onReceive(byte[] data) {
		try {
			// A null or empty datagram is ignored without touching the decoder.
			if (data == null || data.length <= 0) {
				return;
			}

			// Several frames in one datagram each yield their own dispatch, in arrival order; an
			// exception ends the loop and the rest of that datagram's bytes are lost.
			for (int i = 0; i < data.length; i++) {
				Frame frame = parser.decode(data[i] & 0xff);
				if (frame != null) {
					final DataPacket packet = new DataPacket();
					packet.setLength(frame.getHeader().getLength());
					byte[] payload = frame.buffer.toByteArray();
					// Type flag 1 marks an AES-encrypted payload, the same flag DroneCommand sets
					// on outgoing frames; other flags pass the bytes through as received.
					if(frame.getHeader().getTypeFlags() == 1){
						packet.setPayload(RsaEncrypt.aesDecrypt(payload));
					}else{
						packet.setPayload(payload);
					}

					// Parsing fills in the group and command ids that the routing below depends
					// on.
					packet.parse();

					int cmdId = packet.getCommandId();
					int groupId = packet.getGroupId();


					// 已知命令走确认/重传检查，其余作为订阅消息处理
					boolean known= isKnownCode(groupId,cmdId);
					if(known){
						dispatchFrame(groupId, cmdId, packet, frame);
					}else{
						dispatchSubscription(groupId, cmdId, packet, frame);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Masks each table byte to 0–255 before comparing, so table entries are matched as unsigned
	 * values against the int code.
	 */
	public boolean containsCode(byte[]codes,int code){
		for(int i=0;i<codes.length;i++){
			if((codes[i]&0xff)==code){
				return true;
			}
		}
		return false;
	}
	/**
	 * These codes match the cases in dispatchHandshake; a code added there must also be added
	 * here, or its packets go to dispatchSubscription.
	 */
	private byte []handshakeCodes={11, 8, 7, 9, 18, 12, 6, 19, 21};
	/**
	 * Matches the cases of dispatchControl; control commands 2 and 15 are absent on purpose, as
	 * dispatchSubscription handles them.
	 */
	private byte []controlCodes={8, 19, 17, 16, 12, 20, 22};
	/**
	 * Built from DroneCommand's codes 1–5, 7, 8, 13, 17 and 18, the same values dispatchData
	 * tests.
	 */
	private byte [] dataCodes={
			DroneCommand.subTypeV,DroneCommand.subTypeW,DroneCommand.subTypeX,DroneCommand.subTypeY,
			DroneCommand.typeZ,DroneCommand.typeB,DroneCommand.typeA,DroneCommand.typeC,DroneCommand.typeD
			,DroneCommand.typeE};

	/**
	 * Every unknown packet is passed to the subscribe log, which keeps only group 4, command 2.
	 */
	public  void dispatchSubscription(int groupId,int cmdId,DataPacket packet,Frame frame)
			throws Exception{

		LogHub.getInstance().logSubscribe(packet);

		// Only control-group commands 2 and 15 are parsed and forwarded; every other unknown pair
		// is dropped without notice.
		if (groupId == DroneCommand.groupControl) {
			switch (cmdId) {
				case 2: {
					SystemInfoMsg systemInfoMsg = new SystemInfoMsg();

					systemInfoMsg.setPayload(packet.getPayload());
					systemInfoMsg.parse();
					// Error flags are stored before listeners are notified, so a listener reading
					// FlightErrorMonitor sees this packet's flags.
					FlightErrorMonitor.setStatusFlags(systemInfoMsg.getErrorFlags());

					forwardMessage(groupId, cmdId, systemInfoMsg, frame);
					break;
				}
				case 15: {
					//--------------固件升级 -------------------------
					FcUpdateMcuMsg fcUpdateMcuMsg = new FcUpdateMcuMsg();
					fcUpdateMcuMsg.setPayload(packet.getPayload());
					fcUpdateMcuMsg.parse();
					forwardMessage(groupId, cmdId, fcUpdateMcuMsg, frame);
					break;
				}
				
			}		
	}
	}

	/**
	 * Any group other than handshake, control or data counts as unknown.
	 */
	public boolean isKnownCode(int groupId,int cmdId){
		if(groupId==DroneCommand.groupHandshake){
			return containsCode(handshakeCodes,cmdId);
		}else if(groupId==DroneCommand.groupControl){
			return containsCode(controlCodes,cmdId);
		}else if(groupId==DroneCommand.groupData){
			return containsCode(dataCodes,cmdId);
		}else{
			return false;
		}
	}
	/**
	 * A frame without a device is notified to every target; one with a device goes only to that
	 * device's target.
	 */
	public void forwardMessage(int groupId,int cmdId,DataPacket basePacket,Frame frame){
		if(frame.getDevice() == null){
			MessageDispatcher.getInstance().notifyTarget(groupId,cmdId,basePacket);
		}else{
			MessageDispatcher.getInstance().sendTarget(groupId,cmdId,basePacket,frame.getDevice());
		}
	}
	/**
	 * Cases 6 and 19 forward a null message and case 21 an EmptyMsg; a code in the table without a
	 * case here is acknowledged but not forwarded.
	 */
	public void dispatchHandshake(int groupId,int cmdId,DataPacket baseMessage,Frame frame) throws Exception{
		switch (cmdId){
            case  6:
 				forwardMessage(groupId,cmdId,null,frame);
				break;
            case  8:{
            	UavStatusMsg uavStatusMsg = new UavStatusMsg();
            	uavStatusMsg.setPayload(baseMessage.getPayload());
            	uavStatusMsg.parse();
				forwardMessage(groupId,cmdId,uavStatusMsg,frame);
                break;
            }

            case  7: {
                DeviceInfoMsg deviceInfoMsg = new DeviceInfoMsg();
                // The device info length is the frame length minus one, and the frame timestamp is
                // passed along with the payload.
                deviceInfoMsg.setLength(frame.getHeader().getLength() - 1);
                deviceInfoMsg.setPayload(baseMessage.getPayload());
                deviceInfoMsg.setRequestTimestamp(frame.getTimestamp());
                deviceInfoMsg.parse();

                forwardMessage(groupId, cmdId, deviceInfoMsg,frame);
                break;
            }
            case  9: {
				KeepConnectMsg keepConnectMsg = new KeepConnectMsg();
				keepConnectMsg.setPayload(baseMessage.getPayload());
				keepConnectMsg.parse();
				forwardMessage(groupId, cmdId, keepConnectMsg, frame);
				break;
			}

			case 11:
				// 特殊处理：未加密时直接读取帧数据
				CameraDataMsg dataMsg = new CameraDataMsg();
				// When the frame was encrypted, the decrypted payload is parsed; otherwise the
				// message reads the frame buffer itself instead of the packet payload.
				if(frame.getHeader().getTypeFlags() == 1){
					dataMsg.setPayload(baseMessage.getPayload());
					dataMsg.parse();
				}else{
					dataMsg.readFrom(frame.buffer);
				}
				forwardMessage(groupId, cmdId, dataMsg, frame);
				break;
			case 12: {
				CameraFlagMsg eraseResultMsg=new CameraFlagMsg();
				eraseResultMsg.setPayload(baseMessage.getPayload());
				eraseResultMsg.parse();
				forwardMessage(groupId, cmdId, eraseResultMsg, frame);
				break;
			}
			case 19:
				forwardMessage(groupId, cmdId, null, frame);
				break;
			case 21:
				forwardMessage(groupId,cmdId,new EmptyMsg(),frame);
				break;
			case 18: {
				// 根据系统版本设置固件等级
				SysVersionMsg sysVersionMsg = new SysVersionMsg();
				sysVersionMsg.setPayload(baseMessage.getPayload());
				sysVersionMsg.parse();
				// RunMode's level is updated before forwarding, so listeners of this message
				// already see the new level.
				RunMode.setLevel(FirmwareRepository.toLevel(sysVersionMsg.getSysVersion()));
				LogUtil.log("jdoe",sysVersionMsg.toString());

				forwardMessage(groupId, cmdId, sysVersionMsg, frame);

				break;
			}
		}
	}
	/**
	 * The command values tested here are all distinct, so at most one branch runs for a packet;
	 * commands 1 to 4 all yield a NoopMsg.
	 */
	public void dispatchData(int groupId,int cmdId,DataPacket baseMessage,Frame frame) throws Exception {
		if(cmdId==DroneCommand.subTypeV || cmdId==DroneCommand.subTypeW ||
				cmdId==DroneCommand.subTypeX || cmdId==DroneCommand.subTypeY){
			NoopMsg noopMsg=new NoopMsg();
			noopMsg.setPayload(baseMessage.getPayload());
			noopMsg.parse();
			forwardMessage(groupId, cmdId, noopMsg, frame);

		}

		if(cmdId==DroneCommand.typeZ){
			CameraPreviewParamsMsg cameraPreviewParamsMsg=new CameraPreviewParamsMsg();
			cameraPreviewParamsMsg.setPayload(baseMessage.getPayload());
			cameraPreviewParamsMsg.parse();

			forwardMessage(groupId, cmdId, cameraPreviewParamsMsg, frame);

		}
		if(cmdId==DroneCommand.typeB){
			CameraPhotoParamsMsg msgPhotoParam=new CameraPhotoParamsMsg();
			msgPhotoParam.setPayload(baseMessage.getPayload());
			msgPhotoParam.parse();

			forwardMessage(groupId, cmdId, msgPhotoParam, frame);

		}
		if(cmdId==DroneCommand.typeA){

			AckMsg ackMsg=new AckMsg();
			ackMsg.setPayload(baseMessage.getPayload());
			ackMsg.parse();
			forwardMessage(groupId, cmdId, ackMsg, frame);

		}
		if(cmdId==DroneCommand.typeC){
			CameraVideoParamsMsg cameraVideoParamsMsg =new CameraVideoParamsMsg();
			cameraVideoParamsMsg.setPayload(baseMessage.getPayload());
			cameraVideoParamsMsg.parse();
			
			forwardMessage(groupId, cmdId, cameraVideoParamsMsg, frame);
			
		}
		if(cmdId==DroneCommand.typeD){
			CameraStatusMsg cameraStatusMsg=new CameraStatusMsg();
			cameraStatusMsg.setPayload(baseMessage.getPayload());
			cameraStatusMsg.parse();

			forwardMessage(groupId, cmdId, cameraStatusMsg, frame);
		}
		if(cmdId==DroneCommand.typeE){
			CameraLevelMsg cameraLevelMsg=new CameraLevelMsg();
			cameraLevelMsg.setPayload(baseMessage.getPayload());
			cameraLevelMsg.parse();

			forwardMessage(groupId, cmdId, cameraLevelMsg, frame);
		}
	}
	/**
	 * An unknown control command has no case and is ignored; command 12 is forwarded with a null
	 * message.
	 */
	public void dispatchControl(int groupId,int cmdId,DataPacket baseMessage,Frame frame) throws Exception{
		switch (cmdId){
			case 8:{
					PaddingMsg paddingMsg = new PaddingMsg();
					paddingMsg.setPayload(baseMessage.getPayload());
					paddingMsg.parse();

					forwardMessage(groupId, cmdId, paddingMsg, frame);
					break;
				}
            case  12:{
				forwardMessage(groupId, cmdId, null, frame);

				break;
			}
            case  22:{
				// 仅解析，不转发
				ModeFlagMsg modeFlagMsg = new ModeFlagMsg();

                modeFlagMsg.setPayload(baseMessage.getPayload());
                modeFlagMsg.parse();
                break;
			}
            case  16:
			{
					McuVersionMsg mcuVersionMsg = new McuVersionMsg();
					mcuVersionMsg.setPayload(baseMessage.getPayload());
					mcuVersionMsg.parse();
				forwardMessage(groupId, cmdId, mcuVersionMsg, frame);
                break;
            }
            case  17:
			{
					SensorStatusMsg sensorStatusMsg = new SensorStatusMsg();
					sensorStatusMsg.setPayload(baseMessage.getPayload());
					sensorStatusMsg.parse();
					forwardMessage(groupId, cmdId, sensorStatusMsg, frame);
                break;
            }
            case  19:
			 {
					FcVersionMsg fcVersionMsg = new FcVersionMsg();
					fcVersionMsg.setPayload(baseMessage.getPayload());
					fcVersionMsg.parse();
					forwardMessage(groupId, cmdId, fcVersionMsg, frame);
                break;
            }
            case  20:{
                SignalStatusMsg signalStatusMsg = new SignalStatusMsg();
				signalStatusMsg.setPayload(baseMessage.getPayload());
				signalStatusMsg.parse();

				forwardMessage(groupId, cmdId, signalStatusMsg, frame);

				break;
			}
        }
	}


	/**
	 * Logs the packet first, then checks it against the sender's ack tracking. A packet of length
	 * 0 counts as acked, and a packet that is not acked gets a resend check. If it is still not
	 * acked it is dropped, except control command 20 and handshake command 9. Surviving packets go
	 * to the dispatcher for their group.
	 */
	public void dispatchFrame(int groupId,int cmdId,DataPacket baseMessage,Frame frame) throws Exception{
		if(receiver==null || sender==null){
			return;
		}
		LogHub.getInstance().logReturn(baseMessage);

		boolean ack;
		// 握手组11号命令类型非零时停止当前传输
		if(groupId==DroneCommand.groupHandshake && cmdId==11
				&& baseMessage.getType()!=0 && !busy){
			// The busy flag keeps a nested call from reaching stopTransport again while it runs.
			busy=true;
			SessionManager.getInstance().stopTransport();
			busy=false;
		}

		// The sequence index passed on is the length minus one, so a packet of length 3 is checked
		// as index 2.
		ack=receiver.checkAck(groupId,cmdId,baseMessage.getLength() - 1,frame);

		if(ack || baseMessage.getLength() == 0){
			ack=true;
		}
		if (!ack) {

			ack=sender.checkResend(groupId,cmdId,baseMessage.getLength() - 1,frame);

		}
		// 控制组20号命令无论确认结果都要分发
		// The drone's firmware-upgrade progress (handshake group, command 9) also comes unasked.
		if(!ack && !(groupId == DroneCommand.groupControl && cmdId == 20)
				&& !(groupId == DroneCommand.groupHandshake && cmdId == 9)){
			return;
		}

		if(groupId==DroneCommand.groupHandshake){
			dispatchHandshake(groupId,cmdId,baseMessage,frame);
		}
		if(groupId==DroneCommand.groupControl){
			dispatchControl(groupId, cmdId, baseMessage, frame);
		}
		if(groupId==DroneCommand.groupData){
			dispatchData(groupId, cmdId, baseMessage,frame);
		}
	}
	/**
	 * Set only around stopTransport in dispatchFrame.
	 */
	boolean busy;

}
