/*
 * Drives one running cashdesk program through its settings screens, in method-name order, and
 * checks where each change lands: user_config.xml on disk, a LAN socket client, a serial pty, the
 * stub cloud or the skin stylesheet. Class setup creates two socat pty pairs, starts the stub
 * cloud and the program, then connects a socket client to the program's Android server port and
 * logs it in as the cashier; the static fields keep these for every test. Later tests start from
 * the screen and data earlier ones left behind, so the order matters. The helpers run node lookups
 * on the FX thread through fx, poll with waitFor, and read the config file back with retries.
 * Teardown closes the client, stops the cloud, ends socat and writes back the stylesheet bytes
 * saved before the program started.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientController;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunWriteJson;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;

import io.ixdenor.pc.cashdesk.controller.dialog.CustomerDisplayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ElectronicScaleSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.SpitOrderSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.controller.main.MainSettingManageController;
import io.ixdenor.pc.cashdesk.controller.setting.EatInSettingController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterCacheController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.cashdesk.controller.setting.SelftakeSettingController;
import io.ixdenor.pc.cashdesk.controller.setting.TakeoutSettingController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.cashdesk.model.table.AppExceptionData;
import io.ixdenor.pc.cashdesk.view.EatSettingCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;

/**
 * The settings and what they reach (jobs ST1, ST6, ST7, ST2, ST3, ST5, ST10, U3, U5), one program run on a
 * shift with a LAN client logged in. The customer display and the scale are socat pty pairs COM5/COM5.peer and
 * COM6/COM6.peer in the install folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsSyncTest {
    /**
     * The bytes the customer display receives before each value frame; b_ builds its expected
     * stream from four copies of this prefix.
     */
    private static final String INIT = "\u001bb2\u001b@\f";
    /**
     * One socat process per pty pair, started in setup and destroyed in stopAll.
     */
    private static final List<Process> SOCATS = new ArrayList<>();
    private static CloudServer cloud;
    private static CateDatabaseManager db;
    private static LanClient lan;
    /**
     * The socket client whose worker sends the login; stopAll closes it.
     */
    private static MixunClientController client;
    /**
     * The stylesheet as it was before reset and the program start, so stopAll can put back
     * whatever g_ writes.
     */
    private static byte[] skinstyle;

    @BeforeClass
    public static void onAShiftWithALanClient() throws Exception {
        // RXTX lists only the ports named here
        System.setProperty("gnu.io.rxtx.SerialPorts", "COM5:COM6");
        // Each pair links a program-side name (COM5, COM6) to a ".peer" end in the working folder;
        // the test reads or writes the peer end.
        for (String port : new String[]{"COM5", "COM6"}) {
            // raw and echo=0 pass the bytes through unchanged and without echo, so b_ reads
            // exactly what the program writes and the scale frames arrive as sent.
            SOCATS.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + port + ".peer")
                    .inheritIO().start());
            // The program must not start before both links exist, or its port list would miss
            // them.
            waitFor("the pty " + port, () -> new File(port).exists() && new File(port + ".peer").exists());
        }
        // Read before reset() so the copy is the content from before this run.
        skinstyle = Files.readAllBytes(new File("data/css/skinstyle.css").toPath());
        reset();
        cloud = startCloud();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
        lan = new LanClient();
        // LanClient handles what the program sends back, and MixunWriteJson writes the outgoing
        // data as JSON, to localhost on the program's Android server port.
        client = MixunSocketMain.getInstance().startClient("lan-settings",
                new MixunSocketConfig("127.0.0.1", ApplicationConfig.ANDROID_SERVER_PORT), lan, new MixunWriteJson<>());
        // getWorker() is null until the connection is up, and writing before the worker runs would
        // fail.
        waitFor("the LAN connection", () -> client.getWorker() != null && client.getWorker().isRunning());
        // Action 3 is also the code LanClient.login listens on, so the program's answer ends up in
        // lan.logins; the password is MD5-hashed after a fixed suffix is appended.
        client.getWorker().writeJsonData(new MixunSocketData<ActionMessageLogin>().setAction(3).setData(new ActionMessageLogin()
                .setUsername("cashier").setPassword(MXUtilsMD5.getMD5Code("888888" + "#&%@##%%^^&@$#%@$#^%&"))));
        // poll returns null after 30 seconds, so a missing answer fails here with an exception
        // instead of hanging the run.
        assertTrue(lan.logins.poll(30, TimeUnit.SECONDS).isLogined());
    }

    @AfterClass
    public static void stopAll() throws Exception {
        // The client closes first, while the program is still there to answer it; the pty
        // processes are destroyed after the cloud.
        client.closeClient();
        cloud.stop();
        SOCATS.forEach(Process::destroy);
        // Undoes the skin that g_ writes into the stylesheet.
        Files.write(new File("data/css/skinstyle.css").toPath(), skinstyle);
    }

    @Test
    public void a_twoEatInSwitchesAreSavedAndTheSyncedOneReachesTheLanClient() throws Exception {
        openSetting("堂食设置");
        // Waiting for the controller makes sure the cells exist before toggle polls for them.
        waitForRoot(EatInSettingController.class);
        toggle("声音提醒模式");
        toggle("微来分机收银台收银");
        // Both switches start on, so one flip each saves "false".
        assertEquals("false", saved("switch_voice"));
        assertEquals("false", saved("switch_extention_checkout"));
        // opening the pane sends the synced switches' states; the one switched off follows
        waitFor("the switch at the LAN client", () -> lan.switches.contains("关闭"));
        // After the first "关闭" message arrives, a further second lets any duplicate arrive too;
        // the count then proves only one switch sent that value.
        Thread.sleep(1000);
        assertEquals(1, lan.switches.stream().filter("关闭"::equals).count());
    }

    @Test
    public void b_theCustomerDisplaySwitchTestsThePortItPicksAndSavesIt() throws Exception {
        // The peer end is opened before the toggle so no byte the dialog writes to COM5 is missed.
        try (InputStream display = new FileInputStream("COM5.peer")) {
            toggle("是否启用客显");
            CustomerDisplayController dialog = waitForDialog(CustomerDisplayController.class);
            // The port rows fill in after the dialog opens; port returns null until a COM5 row
            // exists.
            waitFor("the ports", () -> port(dialog, "COM5") != null);
            ButtonBase row = (ButtonBase) port(dialog, "COM5");
            // fire() changes UI state, so it runs on the FX thread through fx.
            fx(() -> {
                row.fire();
                return null;
            });
            assertEquals("已选：COM5", text(dialog.getRoot(), "#labelSelected"));
            // Each button sends INIT and then a frame with its own selector digit and a test
            // value, ending in a carriage return: the four buttons give 3/1.00, 4/2.00, 1/3.00 and
            // 2/4.00, in that order.
            for (String button : new String[]{"金额", "找零", "价格", "合计"}) {
                click(dialog.getRoot(), button);
            }
            String expected = INIT + "\u001bs3\u001bQA1.00\r" + INIT + "\u001bs4\u001bQA2.00\r"
                    + INIT + "\u001bs1\u001bQA3.00\r" + INIT + "\u001bs2\u001bQA4.00\r";
            // read blocks until exactly this many bytes have arrived, so extra or missing bytes
            // show up as a mismatch or a hang.
            assertEquals(expected, read(display, expected.length()));
            click(dialog.getRoot(), "确定");
            waitForToast("保存成功!");
            assertEquals("COM5", saved("customer_display_name"));
            assertEquals("true", saved("switch_customer_display"));
        }
    }

    @Test
    public void c_theScaleProbeFindsTheScaleOnTheSecondPortAndTheSavedScaleKeepsWeighing() throws Exception {
        clickId(mainRoot(), "#orderSwitch");
        toggle("电子秤设置");
        ElectronicScaleSettingController dialog = waitForDialog(ElectronicScaleSettingController.class);
        // COM5 carries no scale frames, so the probe of the first listed port ends in this label
        // before COM6 is picked.
        waitFor("the probe of the first port", () -> "*未选中正确的COM口!".equals(fxText(dialog, "#labelElectronicScale")));
        // The combo box is opened, set and closed on the FX thread the way a user would pick a
        // port.
        fx(() -> {
            ComboBox<String> ports = (ComboBox<String>) dialog.getRoot().lookup("#cbboxList");
            ports.show();
            ports.getSelectionModel().select("COM6");
            ports.hide();
            return null;
        });
        // Frames are sent until the label names COM6 as the scale port.
        weigh(() -> "*正确的电子秤串口COM6!".equals(fxText(dialog, "#labelElectronicScale")));
        // Worked example: the frame 0001250/0001980/0002475 reads as 1.250 kg at 19.80 a kg, and
        // 1.250 × 19.80 = 24.75, the total shown next.
        assertEquals("1.25KG", text(dialog.getRoot(), "#lbWeigh"));
        assertEquals("24.75元", text(dialog.getRoot(), "#lbTatol"));
        click(dialog.getRoot(), "确定");
        assertEquals("COM6", saved("electronic_scale_com_name"));
        // After 确定, frames keep coming until the program has saved a weight.
        weigh(() -> savedNow("electronic_weight") != null && !savedNow("electronic_weight").isEmpty());
        // compareTo ignores scale, so "1.250" and "1.25" count as equal.
        assertEquals(0, new BigDecimal("1.25").compareTo(new BigDecimal(saved("electronic_weight"))));
        click(mainRoot(), "关闭");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void d_takeoutSwitchesAreSavedAndTheMeituanShopRestsOnlyWhenConfirmed() throws Exception {
        openSetting("外卖设置");
        waitForRoot(TakeoutSettingController.class);
        // The store's state loads after the pane opens; pressing the button before it reads "true"
        // would test the wrong direction.
        waitFor("the Meituan shop's state", () -> "true".equals(savedNow("switch_meituan_takeout_poi_status")));
        toggle("外卖自动接单");
        toggle("外卖不打单");
        assertEquals("true", saved("switch_auto_receive_takeout"));
        assertEquals("true", saved("switch_not_print_takeout"));
        pressInCell("美团外卖营业状态", "#btnSwitch");
        ConfirmController confirm = waitForDialog(ConfirmController.class);
        assertEquals("当前美团外卖的营业状态为【营业中】，修改为【休息】状态用户则下不了美团外卖订单，是否继续？", message(confirm));
        // Cancelling must leave the cloud's subbranch row without status 3.
        click(confirm.getRoot(), "取消");
        assertNotEquals(3, subbranch().getIntValue("mtPoiStatus"));
        pressInCell("美团外卖营业状态", "#btnSwitch");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        waitForToast("美团外卖营业状态已修改");
        // After confirming, the cloud row holds 3 and the local switch is saved as "false".
        assertEquals(3, subbranch().getIntValue("mtPoiStatus"));
        assertEquals("false", saved("switch_meituan_takeout_poi_status"));
        click(mainRoot(), "关闭");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void e_selfTakeSwitchesAreSaved() throws Exception {
        openSetting("自提设置");
        waitForRoot(SelftakeSettingController.class);
        toggle("货到付款免接单模式");
        toggle("线上订单自动完成");
        assertEquals("true", saved("switch_selftake_order_cash"));
        assertEquals("true", saved("switch_selftake_auto_finish"));
        click(mainRoot(), "关闭");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void f_theSplitOrderStyleIsSaved() throws Exception {
        openSetting("打印设置");
        waitForRoot(PrinterSettingController.class);
        click(mainRoot(), "分单设置");
        SpitOrderSettingController dialog = waitForDialog(SpitOrderSettingController.class);
        // Worked example: the third style button shows its name and is stored as "2" in
        // spit_order_setting.
        clickId(dialog.getRoot(), "#tb3");
        assertEquals("普通模式(取餐号)", text(dialog.getRoot(), "#lbName"));
        click(dialog.getRoot(), "确定");
        waitForToast("设置成功");
        assertEquals("2", saved("spit_order_setting"));
        click(mainRoot(), "关闭");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void g_aSkinIsWrittenToTheSkinStyleAndThePlaceholderIsRefused() throws Exception {
        openSetting("皮肤");
        click(mainRoot(), "皮肤3");
        // Clicking the third skin brings up the refusal dialog.
        ErrorController refused = waitForDialog(ErrorController.class);
        assertEquals("非法的皮肤文件！请在合法范围内使用程序，不要修改客户端！", message(refused));
        close(refused);
        // After the refusal, the stylesheet on disk is checked for the bg3 image reference.
        assertTrue(new String(Files.readAllBytes(new File("data/css/skinstyle.css").toPath()), StandardCharsets.UTF_8)
                .contains("url(../image/bg/bg3.jpg);"));
    }

    @Test
    public void h_aProductTheBackOfficeChangesReachesTheLanClient() throws Exception {
        // Only id and name are sent, so the change touches one field of the second product row.
        JSONObject product = cloud.getData().rows("product").get(1);
        JSONObject renamed = new JSONObject();
        renamed.put("id", product.getLongValue("id"));
        renamed.put("name", "分机可见新名");
        cloud.change("product", renamed);
        // Products arrive at LanClient.product as raw strings, so a substring match is enough.
        waitFor("the product at the LAN client", () -> lan.products.stream().anyMatch(p -> p.contains("分机可见新名")));
    }

    @Test
    public void i_aFaultIsReportedStoredAndUploaded() throws Exception {
        // An exception thrown on the FX thread reaches the program's fault handling, which opens
        // the error dialog.
        Platform.runLater(() -> {
            throw new IllegalStateException("a fault for the exception upload");
        });
        ErrorController reported = waitForDialog(ErrorController.class);
        assertTrue(message(reported).startsWith("系统检测出一个问题"));
        close(reported);
        // The stub cloud gets the fault before the local row is flagged as uploaded.
        waitFor("the fault in the cloud", () -> cloud.getData().rows("app_exception").stream()
                .anyMatch(e -> e.getString("exceptionDetail").contains("a fault for the exception upload")));
        // The first row of the local exception table is taken as the stored fault; its id is then
        // polled until isUpload reads 1.
        AppExceptionData stored = (AppExceptionData) db.getAppExceptionTable().getFirstData();
        waitFor("the row marked uploaded", () -> db.getAppExceptionTable().findDataById(stored.getId()).getIsUpload() == 1);
    }

    @Test
    public void j_aProductTheBackOfficeRemovesAndRestoresComesBack() throws Exception {
        // The third product row; the same JSONObject is reused, only isDelete changes between the
        // two sends.
        long id = cloud.getData().rows("product").get(2).getLongValue("id");
        JSONObject product = new JSONObject();
        product.put("id", id);
        product.put("isDelete", 1);
        cloud.change("product", product);
        // findDataById returns null while the product is marked deleted, so the row's absence
        // proves the removal.
        waitFor("the product removed", () -> db.getProductTable().findDataById(id) == null);
        product.put("isDelete", 0);
        cloud.change("product", product);
        waitFor("the product back", () -> db.getProductTable().findDataById(id) != null);
    }

    @Test
    public void k_thePrintersStillPageOnceThePrintCacheIsClosed() throws Exception {
        // Adds printers 4 to 9 with matching names and addresses; for example id 4 gives 打印机4 at
        // 127.0.0.4.
        for (int id = 4; id <= 9; id++) {
            cloud.change("printer_device", JSON.parseObject(String.format("{id:%d,name:'打印机%d',ip:'127.0.0.%d',"
                    + "printType:1,pageType:2,cutType:1,inType:1,status:1,isDelete:0}", id, id, id)));
        }
        // Nine printers that are not deleted, six of them sent here.
        waitFor("the nine printers", () -> db.getPrinterDeviceTable().getAllDataListNotDelete().size() == 9);
        openSetting("打印设置");
        waitForRoot(PrinterSettingController.class);
        waitForText(mainRoot(), "#labelPrinterStatus", status -> status.startsWith("打印机：共8台"));
        click(mainRoot(), "打印缓存");
        waitForRoot(PrinterCacheController.class);
        click(mainRoot(), "关闭");
        waitForRoot(PrinterSettingController.class);
        click(mainRoot(), "下一页");
        // The second page must hold printer 9 and nothing else; the names of all shown cells are
        // joined with commas and compared.
        waitForText(() -> String.join(",", cells(mainRoot(), "#flowPaneContent", "#labelPrinterName")), "打印机9"::equals);
    }

    /** Opens the settings module on the main pane and presses the button there. */
    private static void openSetting(String button) throws Exception {
        click(mainRoot(), "设置");
        // The settings submenu only exists once its controller is registered, so clicking before
        // that would miss the button.
        waitFor("the settings", () -> MXController.getController(MainSettingManageController.class) != null);
        click(mainRoot(), button);
    }

    /** The check box of the port's row in the customer display dialog. */
    private static Node port(CustomerDisplayController dialog, String name) {
        try {
            // Each check box is matched through its parent's #labelName; the lookups run on the FX
            // thread.
            return fx(() -> dialog.getRoot().lookupAll("#checkBox").stream().filter(box -> name.equals(
                    ((Label) box.getParent().lookup("#labelName")).getText())).findFirst().orElse(null));
        } catch (Exception e) {
            // Null on any failure lets waitFor keep polling while the rows are being built.
            return null;
        }
    }

    /** Flips the switch of the setting cell with the text. */
    private static void toggle(String content) throws Exception {
        pressInCell(content, "#toggleSwitch");
    }

    /** Presses the control with the id in the setting cell with the text, once the pane shows the cell. */
    private static void pressInCell(String content, String id) throws Exception {
        // The lookup and the press are retried until the cell is there, since the pane fills its
        // cells after opening.
        waitFor("the setting " + content, () -> {
            try {
                return fx(() -> {
                    // Hidden panes can hold cells with the same text, so only a visible
                    // EatSettingCell whose #labelContent matches is pressed.
                    Node cell = mainRoot().lookupAll("*").stream().filter(n -> n instanceof EatSettingCell && n.isVisible()
                            && content.equals(((Label) n.lookup("#labelContent")).getText())).findFirst().orElse(null);
                    if (cell != null) {
                        ((ButtonBase) cell.lookup(id)).fire();
                    }
                    // False, and false on any exception, keeps waitFor polling.
                    return cell != null;
                });
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The value user_config.xml holds on disk (read again while the program is rewriting it). */
    private static String saved(String key) throws Exception {
        // Up to 21 tries 100 ms apart, about two seconds, because a read during a rewrite can find
        // an incomplete file; the last failure is rethrown. An absent key gives null.
        for (int i = 0; ; i++) {
            Properties config = new Properties();
            try (InputStream in = new FileInputStream("data/xml/user_config.xml")) {
                config.loadFromXML(in);
                return config.getProperty(key);
            } catch (Exception e) {
                if (i == 20) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Null instead of an exception, for use inside waitFor conditions.
     */
    private static String savedNow(String key) {
        try {
            return saved(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject subbranch() {
        // The stub cloud's first subbranch row, which d_ reads the shop status from.
        return cloud.getData().rows("subbranch").get(0);
    }

    /** The scale sends a frame (1.250 kg at 19.80, 24.75) every half second until the condition holds. */
    private static void weigh(java.util.function.BooleanSupplier done) throws Exception {
        // Opening the peer end of COM6 makes the bytes arrive at the program's COM6.
        try (FileOutputStream scale = new FileOutputStream("COM6.peer")) {
            // At most 60 frames, about 30 seconds; the condition is checked before each frame so
            // no frame is sent once it holds.
            for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
                // Three 7-digit ASCII fields back to back: weight, unit price, total.
                scale.write(("0001250" + "0001980" + "0002475").getBytes(StandardCharsets.US_ASCII));
                Thread.sleep(500);
            }
        }
        // Checked once more after the stream is closed, so running out of tries fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static String fxText(ElectronicScaleSettingController dialog, String id) {
        try {
            return text(dialog.getRoot(), id);
        } catch (Exception e) {
            // An empty string makes the equals checks in waitFor conditions fail instead of
            // throwing.
            return "";
        }
    }

    private static String read(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        // read may return fewer bytes than asked, so it loops until the buffer is full.
        for (int i = 0; i < length; ) {
            i += in.read(bytes, i, length - i);
        }
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /** The LAN test client's reader: login answers, switch syncs and product syncs. */
    public static class LanClient extends MixunReadInject<MixunClientWorker> {
        /**
         * Filled on the socket reading thread and drained by the tests, hence the thread-safe
         * queues.
         */
        final BlockingQueue<ActionMessageLogin> logins = new LinkedBlockingQueue<>();
        final BlockingQueue<String> switches = new LinkedBlockingQueue<>();
        final BlockingQueue<String> products = new LinkedBlockingQueue<>();

        /**
         * Action 3 answers the login sent in setup; the data is parsed into ActionMessageLogin so
         * the test can check isLogined.
         */
        @MixunReadLogic(3)
        public void login(MixunClientWorker worker, MixunSocketData<String> data) {
            logins.add(JSON.parseObject(data.getData(), ActionMessageLogin.class));
        }

        /**
         * Each switch sync is kept as its raw data string; a_ looks for and counts its values.
         */
        @MixunReadLogic(SocketAction4Android.ACTION_SYNC_SWITCH)
        public void switched(MixunClientWorker worker, MixunSocketData<String> data) {
            switches.add(data.getData());
        }

        /**
         * Product syncs under action 2205, kept raw for h_'s substring match.
         */
        @MixunReadLogic(2205)
        public void product(MixunClientWorker worker, MixunSocketData<String> data) {
            products.add(data.getData());
        }
    }
}
