package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;

import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodePayController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.WarningController;
import io.ixdenor.pc.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.math.BigDecimal;

import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;

/**
 * The cashdesk and the cloud stand-in over the cloud socket (issue 9), on a shift after registration:
 * uploads, the cloud login, a member recharge and wallet pay, an online pay and a push. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudTest {
    private static CloudServer cloud;
    private static CateDatabaseManager db;
    private static RestaurantWorker worker;

    @BeforeClass
    public static void startOnAShift() throws Exception {
        reset();
        cloud = startCloud();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
        worker = CateAppManager.getInstance().getRestaurantWorker();
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void a_theNewShiftIsUploadedStoredAndMarkedUploaded() throws Exception {
        WorkRecordData shift = db.getWorkRecordTable().findServerPadLastData();
        waitFor("the shift uploaded", () -> db.getWorkRecordTable().findDataById(shift.getId()).getIsUpload() == 1);
        assertEquals(200, cloud.getData().find("work_record", shift.getId()).getIntValue("backupAmount"));
    }

    @Test
    public void b_aWrongSecretIsRefusedAndTheStoredOneLogsInAndUploadsWhatWaited() throws Exception {
        JSONObject shop = cloud.getData().find("subbranch_setting", 1);
        String secret = shop.getString("appSecret");
        shop.put("appSecret", "revoked"); // the shop's back office gives the shop a new secret
        reconnect();
        WarningController refused = waitForDialog(WarningController.class);
        assertEquals("40014：appId或appSecret错误，请重新激活", label(refused, "#message"));
        fx(() -> {
            refused.close();
            return null;
        });
        WorkRecordData shift = db.getWorkRecordTable().findServerPadLastData();
        shift.setBackupAmount(new BigDecimal(300));
        db.getWorkRecordTable().update(shift);
        Thread.sleep(1000);
        assertEquals(0, db.getWorkRecordTable().findDataById(shift.getId()).getIsUpload());
        shop.put("appSecret", secret);
        reconnect();
        waitFor("the waiting row uploaded", () -> db.getWorkRecordTable().findDataById(shift.getId()).getIsUpload() == 1);
        assertEquals(300, cloud.getData().find("work_record", shift.getId()).getIntValue("backupAmount"));
    }

    @Test
    public void c_aMemberRechargeRaisesTheBalanceInTheCloudAndShowsIt() throws Exception {
        click(mainRoot(), "会员");
        waitFor("the member pane", () -> node(mainRoot(), "#listviewMembersInformation") != null);
        ListView<MemberInfoData> members = node(mainRoot(), "#listviewMembersInformation");
        waitFor("the members", () -> members.getItems().size() == cloud.getData().rows("member_info").size());
        fx(() -> {
            members.getItems().stream().filter(m -> m.getId() == 2).forEach(members.getSelectionModel()::select);
            return null;
        });
        click(mainRoot(), "提交充值");
        click(waitForDialog(MemberTopUp.class).getRoot(), "确认充值");
        MemberTopUpResult result = waitForDialog(MemberTopUpResult.class);
        assertEquals("李四：当前余额为 110.00 元", label(result, "#labelMemberTopUpInfo"));
        assertEquals("110.00", cloud.getData().find("member_info", 2).getString("remainAmount"));
        fx(() -> {
            result.close();
            return null;
        });
    }

    @Test
    public void d_aWalletPayTakesFromTheBalanceInTheCloudAndPaysTheDebt() throws Exception {
        MemberInfoData member = CateSerializableManager.getInstance().getCurMemberMap().get(2L);
        CreditRecordData debt = debt();
        worker.creditBackMemberPay(member, new BigDecimal(30), new BigDecimal(30), "100", debt, null);
        waitFor("the debt paid", () -> db.getCreditRecordTable().findDataById(debt.getId()).getIsPay() == 1);
        assertEquals("80.00", cloud.getData().find("member_info", 2).getString("remainAmount"));
        assertEquals(0, new BigDecimal("80").compareTo(member.getRemainAmount()));
    }

    @Test
    public void e_anOnlinePayFailsUnpaidUntilTheServiceTakesTheCustomersCode() throws Exception {
        CreditRecordData debt = debt();
        String code = "134567890123456789";
        worker.creditBackWxPay(new BigDecimal(20), new BigDecimal(20), "100", debt, null);
        scan(waitForDialog(ScanCodePayController.class), code);
        OnlinePayStatusController status = waitForDialog(OnlinePayStatusController.class);
        waitFor("the refusal", () -> !"正在支付中...".equals(label(status, "#dialogBottom")));
        assertEquals("支付未完成：在线支付服务未收到付款", label(status, "#dialogBottom"));
        assertEquals(0, db.getCreditRecordTable().findDataById(debt.getId()).getIsPay());
        cloud.getPay().markCodePaid(code);
        Thread.sleep(2000); // the scanner's guard against a repeated read
        click(status.getRoot(), "重新支付");
        scan(waitForDialog(ScanCodePayController.class), code);
        waitFor("the debt paid", () -> db.getCreditRecordTable().findDataById(debt.getId()).getIsPay() == 1);
    }

    @Test
    public void f_aProductChangedInTheCloudIsPushedAppliedAndAcknowledged() throws Exception {
        long id = cloud.getData().rows("product").get(0).getLongValue("id");
        JSONObject product = new JSONObject();
        product.put("id", id);
        product.put("name", "云端改名");
        cloud.change("product", product);
        waitFor("the product applied", () -> "云端改名".equals(db.getProductTable().findDataById(id).getName()));
        waitFor("the acknowledgement", () -> cloud.pendingCount() == 0);
    }

    /** Breaks the cloud connection; the cashdesk connects again and logs in with what it stored. */
    private static void reconnect() {
        MixunSocketMain.getInstance().getClient("server").getWorker().close();
    }

    /** A credit record as the repayment dialog stores it before it asks for the money. */
    private static CreditRecordData debt() {
        CreditRecordData debt = new CreditRecordData();
        db.getCreditRecordTable().addData(debt);
        return debt;
    }

    /** A scanner gun reads the code into the dialog: one key typed per character, then Enter. */
    private static void scan(ScanCodePayController dialog, String code) throws Exception {
        fx(() -> {
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(dialog.getRoot(), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
    }

    /** The node under root with the id (looked up on the JavaFX thread, once a pulse has laid it out). */
    private static <T> T node(Parent root, String id) {
        try {
            return fx(() -> (T) root.lookup(id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String label(MXDialogController dialog, String id) {
        return CloudTest.<Label>node(dialog.getRoot(), id).getText();
    }
}
