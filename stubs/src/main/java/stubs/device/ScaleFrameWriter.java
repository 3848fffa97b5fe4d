package stubs.device;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for an electronic scale on a serial line: writes the scale's frames into one end of a pty pair,
 * for trying the cashdesk's scales by hand (001 display/MXScaleAclas, MXScaleShunzhan, MXScaleShunzhanJW).
 * Make the pair with {@code socat -d -d pty,raw,echo=0,link=/tmp/scale pty,raw,echo=0,link=/tmp/COM9}, point the
 * cashdesk at the other end, then run:
 * {@code ScaleFrameWriter /tmp/scale aclas|shunzhan|shunzhanjw <weight kg> [unit price] [interval ms, default 500]}.
 * aclas: 16 bytes, SOH STX 'S' (stable) sign, weight in 6 characters, "kg", ETX EOT CR LF;
 * shunzhan: 21 bytes, three right-aligned 7-character numbers: grams, unit price in cents, total in cents;
 * shunzhanjw: 21 bytes of text, the weight in kg then "kg".
 */
public class ScaleFrameWriter {

    static byte[] frame(String kind, BigDecimal weight, BigDecimal unitPrice) {
        BigDecimal kg = weight.setScale(3, RoundingMode.HALF_UP);
        switch (kind) {
            case "aclas":
                String digits = String.format("%06.3f", kg.abs());
                String text = "\u0001\u0002S" + (kg.signum() < 0 ? "-" : " ") + digits.substring(digits.length() - 6) + "kg\u0003\u0004\r\n";
                return text.getBytes(StandardCharsets.US_ASCII);
            case "shunzhan":
                long grams = kg.movePointRight(3).longValue();
                long cents = unitPrice.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
                long total = kg.multiply(unitPrice).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
                return String.format("%7d%7d%7d", grams, cents, total).getBytes(StandardCharsets.US_ASCII);
            case "shunzhanjw":
                return String.format("%-21s", (kg.signum() < 0 ? "-  " + kg.abs() : "  " + kg) + " kg").getBytes(StandardCharsets.US_ASCII);
            default:
                throw new IllegalArgumentException("scale kind: aclas, shunzhan or shunzhanjw");
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 3) {
            System.err.println("usage: ScaleFrameWriter <pty> aclas|shunzhan|shunzhanjw <weight kg> [unit price] [interval ms]");
            return;
        }
        byte[] frame = frame(args[1], new BigDecimal(args[2]), new BigDecimal(args.length > 3 ? args[3] : "0"));
        long interval = args.length > 4 ? Long.parseLong(args[4]) : 500;
        try (OutputStream out = new FileOutputStream(args[0])) {
            while (true) {
                out.write(frame);
                out.flush();
                Thread.sleep(interval);
            }
        }
    }
}
