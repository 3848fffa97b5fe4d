/*
 * Runs one start of a fresh install through the tests in name order, each test relying on what the
 * one before left behind. The cloud server, the skin-check dialog and the database manager sit in
 * static fields that fill in as the run goes. Setup wipes the install, starts the cloud and drops
 * takeOut from the shop's module list before the program first pulls its settings. Every step goes
 * through CashdeskRun's helpers, which act on the JavaFX thread and poll until the expected pane
 * or dialog shows.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientController;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunWriteJson;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;

import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.RegisteredController_1;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.WarningController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;

/**
 * A new install from its start, as a user goes: one program run, its jobs in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CashdeskFlowTest {
    /**
     * Its seed rows are what the first pull in d is counted against.
     */
    private static CloudServer cloud;
    /**
     * The dialog is left open by a and closed by b, so b depends on a having run first.
     */
    private static ErrorController skin;
    /**
     * Set in b once the app manager has built its tables; d and f read counts and the shift record
     * through it.
     */
    private static CateDatabaseManager db;

    @BeforeClass
    public static void newInstall() throws Exception {
        // Wiping db and data/cache is what makes b find no database and land on registration.
        reset();
        cloud = startCloud();
        // the shop's back office takes the takeout module off the shop's list
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        // This runs before the program starts, so the first pull already carries the shorter list
        // and g finds takeout hidden.
        setting.getJSONArray("appModuleList").remove("takeOut");
        cloud.change("subbranch_setting", setting);
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void a_startsFullScreenOnTheLauncherAndTheSkinCheckRefusesThePlaceholderSkin() throws Exception {
        // The dialog is kept rather than submitted, because its onSubmit would end the program.
        skin = startToSkinCheck();
        // Stage state is read on the JavaFX thread through fx.
        assertTrue(fx(() -> MXStateManager.findMainStage().isFullScreen()));
    }

    @Test
    public void b_behindTheCheckANewDatabaseIsCreatedAndLeadsToRegistration() throws Exception {
        // goNext closes the dialog and initializes the app manager, which creates the database.
        goNext(skin);
        waitForRoot(RegisteredController_1.class);
        db = CateAppManager.getInstance().getCateTableManager();
        // A seg0 folder under db shows the database exists on disk, and the empty staff table
        // shows nothing has been pulled yet.
        assertTrue(new File("db/seg0").isDirectory());
        assertEquals(0, db.getStaffAccountTable().getAllCount());
    }

    @Test
    public void c_aCodeTheCloudDoesNotHoldIsRefusedWithItsMessage() throws Exception {
        // toRegistrationCode waits for the cloud connection, so the refusal is the cloud's own
        // answer, shown as code：text.
        toRegistrationCode();
        enterCode("MX-0000");
        WarningController refused = waitForDialog(WarningController.class);
        assertEquals("40004：注册码无效", fx(() -> ((Label) refused.getRoot().lookup("#message")).getText()));
        // Closing the warning leaves registered_3 showing, so d types into the same field.
        fx(() -> {
            refused.close();
            return null;
        });
    }

    @Test
    public void d_theShopsCodeIsAcceptedAndTheFirstPullFillsTheTables() throws Exception {
        enterCode(CODE);
        waitForRoot(LoginController.class);
        // A missing key would read as the default 0, so -1 shows the program wrote get_data after
        // its first pull.
        assertEquals(-1, CateXmlConfig.getUserConfig().getInt("get_data", 0));
        assertEquals(cloud.getData().rows("staff_account").size(), db.getStaffAccountTable().getAllCount());
        assertEquals(cloud.getData().rows("product").size(), db.getProductTable().getAllCount());
        assertEquals(1, db.getSubbranchSettingTable().getAllCount());
    }

    @Test
    public void e_loginRefusesAWrongPasswordAndAcceptsAStaffAccount() throws Exception {
        login("admin", "654321");
        // The wrong password for admin raises an error dialog with the bundle's dialog_pwd_error
        // text.
        ErrorController refused = waitForDialog(ErrorController.class);
        assertEquals(MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_error"),
                fx(() -> ((Label) refused.getRoot().lookup("#message")).getText()));
        // Closed so the login pane takes the second attempt.
        fx(() -> {
            refused.close();
            return null;
        });
        login("admin", "123456");
        waitForRoot(DailyReportControllerNew.class);
    }

    @Test
    public void f_theDailyReportStartsAShiftWithAFloat() throws Exception {
        // The float is typed on the keypad as 2, 0, 0; the latest shift record must hold 200 and
        // user id 1, the admin who logged in.
        startShift("200");
        WorkRecordData shift = db.getWorkRecordTable().findServerPadLastData();
        assertEquals(200, shift.getBackupAmount().intValue());
        assertEquals(1, shift.getUserId());
    }

    @Test
    public void g_theMainPaneShowsTheModulesTheShopLists() throws Exception {
        // Eat-in stays listed while takeout was removed in setup.
        assertTrue(fx(() -> mainRoot().lookup("#moduleEatin").isVisible()));
        assertFalse(fx(() -> mainRoot().lookup("#moduleTakeout").isVisible()));
    }

    @Test
    public void h_theLanServerAnswersAClientLogin() throws Exception {
        LanAnswers answers = new LanAnswers();
        // Connects to the program's LAN port on this machine, with answers as the reader for the
        // replies.
        MixunClientController client = MixunSocketMain.getInstance().startClient("lan-test",
                new MixunSocketConfig("127.0.0.1", ApplicationConfig.ANDROID_SERVER_PORT), answers, new MixunWriteJson<>());
        // Writes need a running worker, so the test polls for one.
        waitFor("the LAN connection", () -> client.getWorker() != null && client.getWorker().isRunning());
        // Each password is sent as the MD5 of the password with this string appended.
        String salt = "#&%@##%%^^&@$#%@$#^%&";
        client.getWorker().writeJsonData(new MixunSocketData<ActionMessageLogin>().setAction(3)
                .setData(new ActionMessageLogin().setUsername("cashier").setPassword(MXUtilsMD5.getMD5Code("000000" + salt))));
        // poll gives null after 30 seconds, so a missing reply fails with a NullPointerException
        // instead of hanging.
        assertEquals("登陆失败！输入密码错误！", answers.logins.poll(30, TimeUnit.SECONDS).getMessage());
        client.getWorker().writeJsonData(new MixunSocketData<ActionMessageLogin>().setAction(3)
                .setData(new ActionMessageLogin().setUsername("cashier").setPassword(MXUtilsMD5.getMD5Code("888888" + salt))));
        // 888888 is the cashier's seed password, so this login is accepted.
        assertTrue(answers.logins.poll(30, TimeUnit.SECONDS).isLogined());
        client.closeClient();
    }

    /** The LAN test client's reader: keeps each login answer. */
    public static class LanAnswers extends MixunReadInject<MixunClientWorker> {
        /**
         * Filled on the socket reader's thread and drained by the test thread, hence a blocking
         * queue.
         */
        final BlockingQueue<ActionMessageLogin> logins = new LinkedBlockingQueue<>();

        /**
         * Action 3 is the login, the same number the client writes with.
         */
        @MixunReadLogic(3)
        public void login(MixunClientWorker worker, MixunSocketData<String> data) {
            // The reply arrives as JSON text and is parsed into the login message.
            logins.add(JSON.parseObject(data.getData(), ActionMessageLogin.class));
        }
    }
}
