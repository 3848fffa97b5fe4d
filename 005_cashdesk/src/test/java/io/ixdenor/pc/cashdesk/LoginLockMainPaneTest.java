package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.CashBoxPwdController;
import io.ixdenor.pc.cashdesk.controller.dialog.ModuleLockController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ErrorController;
import io.ixdenor.pc.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.cashdesk.controller.main.child.CateOfficialWebsiteController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * Login, lock and the main pane's own buttons (jobs L1, L4, M3, L3, M2, M7, M6, M1; M4), one program run: the
 * back office has given both staff cards, the manager a drawer password, and taken the drawer off the cashier.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginLockMainPaneTest {
    private static final String ADMIN_CARD = "8800001";
    private static final String CASHIER_CARD = "8800002";
    private static final String SALT = "#&%@##%%^^&@$#%@$#^%&";
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static CateDatabaseManager db;

    @BeforeClass
    public static void registered() throws Exception {
        reset();
        cloud = startCloud();
        JSONObject admin = cloud.getData().find("staff_account", 1);
        admin.put("card", ADMIN_CARD);
        admin.put("cashBoxPwd", MXUtilsMD5.getMD5Code("2468" + SALT));
        cloud.change("staff_account", admin);
        JSONObject cashier = cloud.getData().find("staff_account", 2);
        cashier.put("card", CASHIER_CARD);
        cashier.put("permissionList", cashier.getString("permissionList").replace("eat_open_cash_box,", ""));
        cloud.change("staff_account", cashier);
        printer = startPrinter();
        startBehindSkinCheck();
        toRegistrationCode();
        enterCode(CODE);
        waitForRoot(LoginController.class);
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        cloud.stop();
        printer.stop();
    }

    @Test
    public void a_anUnknownCardIsRefusedAndAStaffCardLogsIn() throws Exception {
        mouseClick(node(mainRoot(), "#lbLoginType"));
        assertEquals("使用账号密码登录", text(mainRoot(), "#lbLoginType"));
        scan(mainRoot(), "8800009");
        ErrorController refused = waitForDialog(ErrorController.class);
        assertEquals("登录失败，请检查员工卡是否正常。", message(refused));
        close(refused);
        Thread.sleep(2100); // the reader's guard against a repeated read
        scan(mainRoot(), ADMIN_CARD);
        waitForRoot(DailyReportControllerNew.class);
        assertEquals("店长(店长)", text(mainRoot(), "#labelOperator"));
    }

    @Test
    public void b_theDailyReportSwitchesToAnotherAccount() throws Exception {
        click(mainRoot(), "修改登录账号");
        waitForRoot(LoginController.class);
        login("cashier", "888888");
        waitForRoot(DailyReportControllerNew.class);
        assertEquals("收银员小王(收银员)", text(mainRoot(), "#labelOperator"));
        startShift("100");
        assertEquals(2, db.getWorkRecordTable().findServerPadLastData().getUserId());
    }

    @Test
    public void c_theDrawerOpensOnAnotherStaffsPermissionAndTheirDrawerPassword() throws Exception {
        clickId(mainRoot(), "#lbCashBox");
        waitForToast("您没有该权限");
        PermissionVerificationController permission = waitForDialog(PermissionVerificationController.class);
        fx(() -> {
            ComboBox<StaffAccountData> staff = (ComboBox<StaffAccountData>) permission.getRoot().lookup("#comboboxAccount");
            staff.getItems().stream().filter(s -> s.getAccount().equals("admin")).forEach(staff.getSelectionModel()::select);
            return null;
        });
        type(permission.getRoot(), "123456");
        click(permission.getRoot(), "确定");
        CashBoxPwdController drawer = waitForDialog(CashBoxPwdController.class);
        type(drawer.getRoot(), "1357");
        click(drawer.getRoot(), "确定");
        waitForToast("钱箱密码错误");
        for (int i = 0; i < 4; i++) {
            click(drawer.getRoot(), "删除");
        }
        type(drawer.getRoot(), "2468");
        click(drawer.getRoot(), "确定");
        printed("\u001bp\u0000\u001e");
        StaffAuthorizationRecordsData record = (StaffAuthorizationRecordsData) db.getStaffAuthorizationRecordsTable().getFirstData();
        assertEquals("eat_open_cash_box", record.getPermissionKey());
        assertEquals(1, record.getAuthorizationUserId());
        assertEquals(2, record.getOperationUserId());
    }

    @Test
    public void d_theLockedScreenOpensOnlyToTheCardOfTheStaffOnDuty() throws Exception {
        clickId(mainRoot(), "#btnLockScreen");
        waitForRoot(MainLockScreenController.class);
        mouseClick(node(mainRoot(), "#lbLoginType"));
        scan(mainRoot(), ADMIN_CARD);
        waitForToast("请使用当班员工卡");
        Thread.sleep(2100);
        scan(mainRoot(), CASHIER_CARD);
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void e_aModulePinnedInTheModuleLockStaysOnTheBar() throws Exception {
        Parent bar = node(mainRoot(), "#hboxModule");
        assertNull(fx(() -> bar.lookup("#moduleFinance")));
        click(mainRoot(), "模块锁定");
        ModuleLockController lock = waitForDialog(ModuleLockController.class);
        Node cell = fx(() -> ((Pane) lock.getRoot().lookup("#flowModuleLock")).getChildren().stream()
                .filter(c -> "财务".equals(((Label) c.lookup("#lbModuleName")).getText())).findFirst().get());
        mouseClick(cell);
        click(lock.getRoot(), "确定");
        assertEquals(1, db.getAppModuleTable().getModuleByKey("finance").getIsLock());
        assertNotNull(fx(() -> bar.lookup("#moduleFinance")));
    }

    @Test
    public void f_theFullScreenButtonLeavesAndEntersFullScreen() throws Exception {
        assertEquals("退出全屏", text(mainRoot(), "#lbFullScreen"));
        clickId(mainRoot(), "#lbFullScreen");
        waitFor("a window", () -> !MXStateManager.findMainStage().isFullScreen());
        waitFor("the button's text", () -> "打开全屏".equals(fxText("#lbFullScreen")));
        clickId(mainRoot(), "#lbFullScreen");
        waitFor("full screen", () -> MXStateManager.findMainStage().isFullScreen());
        waitFor("the button's text", () -> "退出全屏".equals(fxText("#lbFullScreen")));
    }

    @Test
    public void g_theBackOfficeOpensAtTheServerKeepsItsSessionAndTheManagerLogsInThere() throws Exception {
        click(mainRoot(), "管理");
        waitForRoot(CateOfficialWebsiteController.class);
        WebView page = node(mainRoot(), "#wvContent");
        waitFor("the page", () -> loaded(page));
        assertEquals("http://" + CateXmlConfig.getUserConfig().getString("server_host", "") + "/ManagerV3/User/login",
                fx(() -> page.getEngine().getLocation()));
        waitForText(() -> CateXmlConfig.getUserConfig().getString("business_backstage_cookies", ""), c -> c.startsWith("mx_manager="));
        fx(() -> page.getEngine().executeScript("var f = document.forms[0]; f.account.value = 'admin';"
                + " f.password.value = '123456'; f.submit();"));
        waitFor("the shop's figures", () -> loaded(page) && bodyText(page).contains("今日订单"));
        // the kept cookie is the page's logged-in session
        assertEquals(fx(() -> page.getEngine().executeScript("document.cookie")),
                CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "").split(";")[0]);
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void h_aModuleNotPinnedLeavesTheBarToTheNextAndOpensAgainFromTheTop() throws Exception {
        Parent bar = node(mainRoot(), "#hboxModule");
        click(mainRoot(), "设置");
        waitFor("the settings", () -> centerHolds("#gpSkin"));
        assertNotNull(fx(() -> bar.lookup("#moduleSettings")));
        click(mainRoot(), "堂食");
        waitFor("the tables", () -> centerHolds("#flowFloor"));
        assertNull(fx(() -> bar.lookup("#moduleSettings")));
        click(mainRoot(), "设置");
        waitFor("the settings again", () -> centerHolds("#gpSkin"));
    }

    @Test
    public void i_aNoticeOfTheBackOfficeCountsOnTheBadgeUntilItIsRead() throws Exception {
        cloud.change("app_notice", JSON.parseObject("{id:7001,title:'今晚停电检修',content:'22点停电',isRead:0,isDelete:0}"));
        waitForText(mainRoot(), "#lbMessage", "1"::equals);
        ListView<AppNoticeData> notices = node(mainRoot(), "#lvAppNotice");
        assertEquals("今晚停电检修", fx(() -> notices.getItems().get(0).getTitle()));
        select(mainRoot(), "#lvAppNotice", 0);
        waitForText(mainRoot(), "#lbMessage", "0"::equals);
        assertEquals(1, db.getAppNoticeTable().findDataById(7001).getIsRead());
        waitFor("the notice read in the cloud", () -> cloud.getData().find("app_notice", 7001).getIntValue("isRead") == 1);
    }

    @Test
    public void j_everyCartTheCloudPushesShowsOnThePendingOrderLine() throws Exception {
        ListView<AppNoticeData> notices = node(mainRoot(), "#lvAppNotice");
        for (int table = 1; table <= 3; table++) {
            cloud.change("shopping_cart", JSON.parseObject("{id:" + (600 + table) + ",tableId:" + table
                    + ",status:0,peopleNum:2,orderFrom:1,productList:[{productId:7,count:1}]}"));
            String carts = "共" + table + "条";
            // the cart dialog shows the push after the main pane has heard it
            waitForText(waitForDialog(ShoppingCartProductController.class).getRoot(), "#lbOrderInfo", t -> t.startsWith(carts));
            assertEquals("您有" + table + "条堂食订单待接单，点击查看!", fx(() -> notices.getItems().get(0).getTitle()));
            assertEquals("1", text(mainRoot(), "#lbMessage"));
        }
    }

    private static boolean centerHolds(String id) {
        try {
            return fx(() -> {
                Node center = ((BorderPane) mainRoot()).getCenter();
                return center != null && center.lookup(id) != null;
            });
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean loaded(WebView page) {
        try {
            return fx(() -> page.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);
        } catch (Exception e) {
            return false;
        }
    }

    private static String bodyText(WebView page) {
        try {
            return fx(() -> String.valueOf(page.getEngine().executeScript("document.body.innerText")));
        } catch (Exception e) {
            return "";
        }
    }

    private static String fxText(String id) {
        try {
            return text(mainRoot(), id);
        } catch (Exception e) {
            return "";
        }
    }
}
