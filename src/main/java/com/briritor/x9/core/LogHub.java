/*
 * Holds the SLF4J loggers for drone traffic behind one eagerly created instance. Incoming packets
 * pass returnFilter into the communication log, or subscribeFilter into the subscribe log.
 * Outgoing commands pass sendFilter into the communication log, and logApp writes free text there
 * unfiltered. The filters are exposed through getters, and the log methods read them through those
 * getters.
 */
package com.briritor.x9.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.protocol.DataPacket;
import com.briritor.kernel.protocol.codec.MessageFormatter;
import com.briritor.x9.command.DroneCommand;

public class LogHub {
    private static LogHub instance = new LogHub();
    public static LogHub getInstance(){return instance;}

    Logger handLog = LoggerFactory.getLogger("x9_hand_log");
    Logger communicationLog = LoggerFactory.getLogger("x9_communication_log");
    Logger subscribeLog = LoggerFactory.getLogger("x9_subscribe_log");


    /**
     * Decides which received packets reach the communication log; a null packet is rejected before
     * any field is read.
     */
    private ReturnFilter returnFilter = new ReturnFilter() {
        @Override
        public boolean accept(DataPacket baseResponse) {
            if(baseResponse == null){
                return false;
            }
            int cmdId = baseResponse.getCommandId();
            int channelId =baseResponse.getGroupId();

            //Ignore the 241-243 packets
            if (channelId == 0xf1 || channelId == 0xf2 || channelId == 0xf3) {
                return false;
            }

            // Group 4 with command 2 is left out here because subscribeFilter routes that pair to
            // the subscribe log instead.
            if(channelId == 5 && cmdId == 3){
                return false;
            }
            if(channelId == 4 && cmdId == 2 ){
                return false;
            }

            return true;
        }
    };

    /**
     * Accepts exactly the pair returnFilter rejects (group 4, command 2), so that traffic lands
     * only in x9_subscribe_log.
     */
    private ReturnFilter subscribeFilter = new ReturnFilter(){

        @Override
        public boolean accept(DataPacket baseResponse) {
            if(baseResponse == null){
                return false;
            }
            int cmdId = baseResponse.getCommandId();
            int channelId =baseResponse.getGroupId();

            if(channelId == 4 && cmdId == 2 ){
                return true;
            }else{
                return false;
            }
        }
    };

    /**
     * Leaves handshake-group command 8 and control-group command 1 out of the send log; all other
     * commands are logged with their raw bytes.
     */
    private SendFilter sendFilter = new SendFilter(){

        @Override
        public boolean accept(BaseResponse baseResponse) {
            if(baseResponse.getGroup() == DroneCommand.groupHandshake && baseResponse.getCmd() == 8){
                return false;
            }

            if(baseResponse.getGroup() == DroneCommand.groupControl && baseResponse.getCmd() == 1){
                return false;
            }

            return true;
        }
    };

    public interface ReturnFilter{
        boolean accept(DataPacket baseResponse);
    }
    public interface SendFilter{
        boolean accept(BaseResponse baseResponse);
    }

    public ReturnFilter getSubscribeFilter() {
        return subscribeFilter;
    }

    public ReturnFilter getReturnFilter() {
        return returnFilter;
    }

    public SendFilter getSendFilter() {
        return sendFilter;
    }

    /**
     * SeqIndex is the packet length minus one, the same value PacketDispatcher passes to checkAck;
     * a length of 5 prints 4.
     */
    public void logReturn(DataPacket baseResponse){
        if(getReturnFilter().accept(baseResponse)){
            communicationLog.info("return ==> groupId = " + baseResponse.getGroupId() + ";cmdId = "  + baseResponse.getCommandId()+ "; SeqIndex = "+(baseResponse.getLength() - 1)
                    +";content = "+ MessageFormatter.bytesToHex(baseResponse.getPayload()));
        }

    }

    public void logApp(String str){
        communicationLog.info("               App ==> "+str);
    }

    public void logSend(BaseResponse baseResponse){
        if(getSendFilter().accept(baseResponse)){

            communicationLog.info("        send ==> groupId = " + baseResponse.getGroup() + ";cmdId = "  + baseResponse.getCmd() + ";rawCmd = "+MessageFormatter.bytesToHex(baseResponse.getRawCmd()));
        }

    }

    /**
     * PacketDispatcher calls this for every packet it does not recognise, but only group 4,
     * command 2 gets written.
     */
    public void logSubscribe(DataPacket baseResponse){
        if(getSubscribeFilter().accept(baseResponse)){
            subscribeLog.info("subscribe ==> groupId = " + baseResponse.getGroupId() + ";cmdId = "  + baseResponse.getCommandId()+ "; SeqIndex = "+(baseResponse.getLength() - 1)
                    +";content = "+MessageFormatter.bytesToHex(baseResponse.getPayload()));
        }

    }
}
