package com.drasatro.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Serial devices stand in as socat pty pairs: the library opens COMn (named to RXTX by
 * -Dgnu.io.rxtx.SerialPorts), the test reads or writes the other end COMn.peer.
 */
public class DevicesTest {
    private static final List<Process> SOCATS = new ArrayList<>();
    private static final String INIT = "\u001bb2\u001b@\f";

    @BeforeClass
    public static void startPtys() throws Exception {
        for (String port : new String[]{"COM2", "COM9"}) {
            SOCATS.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + port + ".peer")
                    .inheritIO().start());
            long end = System.currentTimeMillis() + 10000;
            while (!(new File(port).exists() && new File(port + ".peer").exists()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }

    @AfterClass
    public static void stopPtys() {
        SOCATS.forEach(Process::destroy);
    }

    private static String read(InputStream in, int length) throws Exception {
        byte[] bs = new byte[length];
        for (int i = 0; i < length; ) {
            i += in.read(bs, i, length - i);
        }
        return new String(bs, StandardCharsets.US_ASCII);
    }

    @Test(timeout = 30000)
    public void customerDisplayShowsPriceTotalPaidAndChange() throws Exception {
        try (InputStream display = new FileInputStream("COM9.peer")) {
            MXCustomerDisplay.writeDataPrice("COM9", "12.50");
            MXCustomerDisplay.writeDataTotal("COM9", "36.00");
            MXCustomerDisplay.writeDataAmount("COM9", "50.00");
            // at most 8 digits and one dot are shown
            MXCustomerDisplay.writeDataChange("COM9", "14.0000000001");
            String expected = INIT + "\u001bs1\u001bQA12.50\r" + INIT + "\u001bs2\u001bQA36.00\r"
                    + INIT + "\u001bs3\u001bQA50.00\r" + INIT + "\u001bs4\u001bQA14.000000\r";
            assertEquals(expected, read(display, expected.length()));
        }
    }

    @Test(timeout = 30000)
    public void test2WritesAnAmount() throws Exception {
        try (InputStream display = new FileInputStream("COM9.peer")) {
            Test2.main(new String[0]);
            String expected = INIT + "\u001bs3\u001bQA500.00\r";
            assertEquals(expected, read(display, expected.length()));
        }
    }

    @Test(timeout = 30000)
    public void displayHoldPassesAThirdPartyDisplaysBytesOnAndReportsStatusAndAmount() throws Exception {
        // a third-party program writes to its display on COM2; the hold passes it on to the real display on COM9
        try (InputStream display = new FileInputStream("COM9.peer"); FileOutputStream program = new FileOutputStream("COM2.peer")) {
            BlockingQueue<String> heard = new LinkedBlockingQueue<>();
            MXDisplayHold hold = new MXDisplayHold("COM9", "COM2", (status, amount) -> heard.add((char) status + "/" + amount));
            Thread holding = new Thread(hold::start);
            holding.setDaemon(true);
            holding.start();
            String first = "\u001bs2\u001bQA12.50\r";
            String second = "\u001bs4\u001bQA3.00\r";
            program.write(first.getBytes(StandardCharsets.US_ASCII));
            assertEquals("2/12.50", heard.poll(10, TimeUnit.SECONDS));
            program.write(second.getBytes(StandardCharsets.US_ASCII));
            assertEquals("4/3.00", heard.poll(10, TimeUnit.SECONDS));
            String expected = INIT + first + second;
            assertEquals(expected, read(display, expected.length()));
            // stop() waits for the read the hold is blocked in: the program's next byte ends it
            Thread stopping = new Thread(hold::stop);
            stopping.start();
            program.write(12);
            stopping.join();
        }
    }

    private static BigDecimal[] weigh(MXSerialDisplay scale, BlockingQueue<BigDecimal[]> readings, String frame) throws Exception {
        try (FileOutputStream out = new FileOutputStream("COM2.peer")) {
            out.write(frame.getBytes(StandardCharsets.US_ASCII));
            return readings.poll(10, TimeUnit.SECONDS);
        } finally {
            scale.close();
        }
    }

    private static void assertReading(BigDecimal[] reading, String weight, String unitPrice, String total) {
        assertEquals(0, reading[0].compareTo(new BigDecimal(weight)));
        assertEquals(0, reading[1].compareTo(new BigDecimal(unitPrice)));
        assertEquals(0, reading[2].compareTo(new BigDecimal(total)));
    }

    @Test(timeout = 60000)
    public void scalesReportWeightUnitPriceAndTotal() throws Exception {
        BlockingQueue<BigDecimal[]> readings = new LinkedBlockingQueue<>();
        MXScaleCallBack callBack = (weight, unitPrice, total) -> readings.add(new BigDecimal[]{weight, unitPrice, total});

        MXScaleShunzhan shunzhan = MXScaleShunzhan.getNewIntance("COM2", callBack);
        shunzhan.startListener();
        assertReading(weigh(shunzhan, readings, "0001250" + "0001980" + "0002475"), "1.25", "19.80", "24.75");

        MXScaleShunzhanJW jw = MXScaleShunzhanJW.getNewIntance("COM2", callBack);
        jw.startListener();
        // the gap after a minus sign is closed
        assertReading(weigh(jw, readings, "-  0.350 kg"), "-0.350", "0", "0");

        MXScaleAclas aclas = MXScaleAclas.getNewIntance("COM2", callBack);
        aclas.startListener();
        assertReading(weigh(aclas, readings, "\u0001\u0002S 001.25kg\u0003\u0004\r\n"), "1.25", "0", "0");
    }

    @Test(timeout = 30000)
    public void steamPanSendsCommandsAndReportsStatus() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MXSteamPan pan = MXSteamPan.createInstance("127.0.0.1", server.getLocalPort());
            assertTrue(pan.connect());
            try (Socket device = server.accept()) {
                BlockingQueue<int[]> states = new LinkedBlockingQueue<>();
                pan.setStatusLisnter((steamPan, data) -> states.add(new int[]{data.getSteamStatus(), data.getLocation(),
                        data.getMinutes(), data.getSeconds(), data.getMoveStatus(), data.getStatus0()}));
                pan.setBrokenLisnter(steamPan -> { });
                pan.startListening();
                device.getOutputStream().write(new byte[]{(byte) 0x90, 0x06, 0, 2, 30, 12, 0, 0, 1, 0, 0, 0});
                int[] state = states.poll(10, TimeUnit.SECONDS);
                assertArrayEquals(new int[]{MXSteamPan.STEAM_STATUS_MIDDLE, MXSteamPan.LOCATION_BOTTOM, 12, 30,
                        MXSteamPan.MOVE_STATUS_UP, (byte) 0x90}, state);
                assertTrue(MXSteamPan.getBoolean(state[5], MXSteamPan.STATUS0_WATER));

                pan.bigSteam();
                pan.addTime(5);
                pan.createStream().write(MXSteamPan.ACTION_DEBUG).write(MXSteamPan.ACTION_EXHAUST).send();
                byte[] commands = new byte[5];
                for (int i = 0; i < commands.length; ) {
                    i += device.getInputStream().read(commands, i, commands.length - i);
                }
                assertArrayEquals(new byte[]{0x04, 0x03, 0x05, 0x0B, 0x0E}, commands);
                pan.close();
            }
        }
    }
}
