package org.xvolks.jnative;

import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.pointers.Pointer;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Stand-in for a JNative call into the UnionPay terminal's UnitPad_dll.dll (OpenComm, SendReq, RecvResp,
 * CloseComm, as core/FastMoneyManage makes them). Neither the library nor the terminal is rebuilt: the terminal
 * answers RecvResp with the 146-byte reply the cashdesk parses (model/data/RespInfoData) and declines every
 * payment (response code "05", return value 0). Only code among the tests may make it approve, by setting
 * {@link #approve}.
 */
public class JNative {

    /** Test hook: when true the terminal approves (response code "00", return value 1). */
    public static volatile boolean approve;

    private static final String LIBRARY = "UnitPad_dll.dll";
    private static String request = "";

    private final String function;
    private final Object[] parameters = new Object[3];
    private int retVal;

    public JNative(String library, String function) throws NativeException {
        if (!LIBRARY.equalsIgnoreCase(library) || !Arrays.asList("OpenComm", "SendReq", "RecvResp", "CloseComm").contains(function)) {
            throw new NativeException(String.format("no function %s in %s", function, library));
        }
        this.function = function;
    }

    public void setRetVal(Type type) throws IllegalAccessException {
    }

    public void setParameter(int index, int value) throws NativeException {
        parameters[index] = value;
    }

    public void setParameter(int index, String value) throws NativeException {
        parameters[index] = value;
    }

    public void setParameter(int index, Pointer value) throws NativeException {
        parameters[index] = value;
    }

    public void invoke() throws NativeException, IllegalAccessException {
        synchronized (JNative.class) {
            switch (function) {
                case "SendReq":
                    request = String.valueOf(parameters[1]);
                    retVal = 1;
                    break;
                case "RecvResp":
                    if (request.isEmpty()) {
                        retVal = 0;
                        break;
                    }
                    ((Pointer) parameters[0]).setMemory(reply(request, approve));
                    retVal = approve ? 1 : 0;
                    request = "";
                    break;
                default:
                    retVal = 1;
                    break;
            }
        }
    }

    public int getRetValAsInt() throws NativeException, IllegalAccessException {
        return retVal;
    }

    /** transType, code, card, card type, reference, time, amount, trace, auth code, terminal, message, remark. */
    private static byte[] reply(String request, boolean approved) {
        String now = new SimpleDateFormat("MMddHHmmss").format(new Date());
        String amount = request.length() >= 14 ? request.substring(2, 14) : "000000000000";
        String[] fields = {request.substring(0, Math.min(2, request.length())), approved ? "00" : "05",
                approved ? "6222**1234" : "", approved ? "DEBIT" : "", approved ? now + "01" : "", now, amount,
                approved ? now.substring(4) : "", approved ? "A1B2C3" : "", "UP000001", approved ? "交易成功" : "交易拒绝", ""};
        int[] widths = {2, 2, 10, 10, 12, 10, 12, 6, 6, 8, 48, 20};
        byte[] reply = new byte[146];
        Arrays.fill(reply, (byte) ' ');
        int at = 0;
        for (int i = 0; i < fields.length; i++) {
            byte[] bytes = fields[i].getBytes(Charset.forName("GBK"));
            System.arraycopy(bytes, 0, reply, at, Math.min(bytes.length, widths[i]));
            at += widths[i];
        }
        return reply;
    }
}
