/*
 * Static bridge to a payment terminal's native library through JNative. openComm opens a port by
 * number and baud rate. sendRequest builds a request string with ReqInfoData and passes it with
 * its length to SendReq. recvResp reads the reply into a buffer and reports it through a
 * PosManage.PosListener, and closeComm ends the session. Each call binds the native function anew,
 * and native and access errors are printed rather than thrown. The transaction-type constants
 * decide which ReqInfoData fields sendRequest fills.
 */
package io.ixdenor.pc.cashdesk.core;

import com.alibaba.fastjson.JSON;

import io.ixdenor.pc.cashdesk.model.data.ReqInfoData;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;

import java.io.UnsupportedEncodingException;

import org.xvolks.jnative.JNative;
import org.xvolks.jnative.Type;
import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.pointers.Pointer;
import org.xvolks.jnative.pointers.memory.HeapMemoryBlock;

public class FastMoneyManage {

    /**
     * Payment types, matched with equals in sendRequest: card sends only order id and amount,
     * while the two scan types also send the scanned code.
     */
    public static String PAY_CARD = "00";
    public static String PAY_WX = "10";
    public static String PAY_ALIA = "12";

    /**
     * Refund types: both product refunds send the original trace, reference number and date-time,
     * while REFUND_ALL sends the trace and date-time without the reference number.
     */
    public static String REFUND_ALL = "02";
    public static String REFUND_PRODUCT_CARD = "20";
    public static String REFUND_PRODUCT_SCAN= "11";


    /**
     * PosInDate becomes the old date-time and ZK_TRNUM the old trace. An unrecognised type leaves
     * stringMsg empty, and that empty request is still passed to SendReq with length 0. Returns 1
     * in every case, so the outcome is only known from recvResp.
     */
    public  static  int sendRequest(String strTransType, String nOrderId, String Charge,String codePayInfo,
                                    String ZK_TRNUM, String PosInDate, String FranRefnum) {
        ReqInfoData reqInfo = new ReqInfoData();
        String stringMsg = "";
        if (strTransType.equals(PAY_CARD)) {
            stringMsg =   reqInfo
                    .setTransType(strTransType)
                    .setOrderID(nOrderId)
                    .setAmount(Charge)
                    .sendRequestStr();
        }
        else if (strTransType.equals(PAY_WX)||strTransType.equals(PAY_ALIA)) {
            stringMsg =   reqInfo
                    .setTransType(strTransType)
                    .setOrderID(nOrderId)
                    .setAmount(Charge)
                    .setQrInfo(codePayInfo)
                    .sendRequestStr();
        }
        else if (strTransType.equals(REFUND_PRODUCT_CARD)||strTransType.equals(REFUND_PRODUCT_SCAN)) {
            stringMsg =   reqInfo
                    .setTransType(strTransType)
                    .setOrderID(nOrderId)
                    .setAmount(Charge)
                    .setOldTrace(ZK_TRNUM)
                    .setOldRefnum(FranRefnum)
                    .setOldDateTime(PosInDate)
                    .sendRequestStr();
        }
        else if (strTransType.equals(REFUND_ALL)) {
            stringMsg =   reqInfo
                    .setTransType(strTransType)
                    .setOrderID(nOrderId)
                    .setAmount(Charge)
                    .setOldTrace(ZK_TRNUM)
                    .setOldDateTime(PosInDate)
                    .sendRequestStr();
        }

        System.out.println("send:"+stringMsg);
        JNative n = null;
        try {
            n = new JNative("UnitPad_dll.dll", "SendReq");
            try {

                n.setRetVal(Type.INT);
                // The length passed is the String's char count as Java measures it.
                n.setParameter(0, stringMsg.length());

                n.setParameter(1, stringMsg);

                n.invoke();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NativeException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Reads the reply into a 1024-byte heap block that is disposed in finally. An empty reply goes
     * to Fail, and so does a native or access error or a reply GBK cannot decode, with an empty
     * status. Always returns 1.
     */
    public static int recvResp(PosManage.PosListener posPosListener){
        JNative n = null;
        try {
            n = new JNative("UnitPad_dll.dll", "RecvResp");
            Pointer pTestStruct = new Pointer(new HeapMemoryBlock(1024));
            try {
                n.setRetVal(Type.INT);
                n.setParameter(0, pTestStruct);
                n.invoke();
                if(pTestStruct.getAsString().isEmpty())
                {
                    posPosListener.Fail(pTestStruct.getAsString());
                }
                else {

                    try {

                        // RespInfoData is built from the whole 1024-byte block, not just the text
                        // up to its terminator.
                        RespInfoData resp = new RespInfoData(pTestStruct.getMemory());
                        System.out.println(JSON.toJSON(resp));
                        // Success needs both response code 00 in the parsed reply and a native
                        // return value of 1; any other result goes to Fail with the raw block
                        // decoded as GBK.
                        if(resp.getResponseCode().equals("00")&& n.getRetValAsInt()==1)
                        {
                            posPosListener.Success(new String(pTestStruct.getMemory(), "GBK"),resp);
                        }
                        else
                        {
                            posPosListener.Fail(new String(pTestStruct.getMemory(), "GBK"));
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        posPosListener.Fail("");
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                posPosListener.Fail("");
            } finally {
                pTestStruct.dispose();
            }
        } catch (NativeException e) {
            e.printStackTrace();
            posPosListener.Fail("");
        }
        return 1;
    }

    /**
     * Port and timeout go to the native call as int, and the baud rate is narrowed from long to
     * int. Returns the timeout argument unchanged, not the native result.
     */
    public static int openComm(int lPComPort,long lPBaudRate,int timeout){
        JNative n = null;
        try {
            n = new JNative("UnitPad_dll.dll", "OpenComm");
            try {
                n.setRetVal(Type.INT);
                n.setParameter(0, lPComPort);
                n.setParameter(1, (int)lPBaudRate);
                n.setParameter(2, timeout);
                n.invoke();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NativeException e) {
            e.printStackTrace();
        }
        return timeout;

    }

    public static void closeComm(){
        JNative n = null;
        try {
            // Unlike the other calls, every Exception is caught here, not just NativeException.
            n = new JNative("UnitPad_dll.dll", "CloseComm");
            n.setRetVal(Type.INT);
            n.invoke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
