/*
 * Runs the cashdesk against the cloud server over its socket on a logged-in shift and checks each
 * exchange in both the local tables and the cloud's data. It covers the shift upload, login
 * refused for a changed secret until the stored one works again, a member-wallet and an online
 * payment settling a credit record, and a product change pushed and acknowledged. The tests share
 * one program run and the cloud, db and worker set once in startOnAShift. NAME_ASCENDING order
 * matters because the second test reworks the shift the first one uploaded.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.socket.MixunSocketMain;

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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;

/**
 * The cashdesk and the cloud stand-in over the cloud socket, on a shift after registration:
 * uploads, the cloud login, a member's wallet pay, an online pay and a push. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudTest {
    private static CloudServer cloud;
    private static CateDatabaseManager db;
    /**
     * Gives the payment calls the tests make directly, without the repayment dialog.
     */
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
        // The shift opened at login, which must be marked uploaded and carry backupAmount 200 in
        // the cloud.
        WorkRecordData shift = db.getWorkRecordTable().findServerPadLastData();
        waitFor("the shift uploaded", () -> db.getWorkRecordTable().findDataById(shift.getId()).getIsUpload() == 1);
        assertEquals(200, cloud.getData().find("work_record", shift.getId()).getIntValue("backupAmount"));
    }

    @Test
    public void b_aWrongSecretIsRefusedAndTheStoredOneLogsInAndUploadsWhatWaited() throws Exception {
        JSONObject shop = cloud.getData().find("subbranch_setting", 1);
        String secret = shop.getString("appSecret");
        shop.put("appSecret", "revoked"); // the shop's back office gives the shop a new secret
        // Dropping the connection makes the cashdesk log in again with its stored secret, which
        // the cloud now refuses with error 40014.
        reconnect();
        WarningController refused = waitForDialog(WarningController.class);
        assertEquals("40014：appId或appSecret错误，请重新激活", message(refused));
        close(refused);
        WorkRecordData shift = db.getWorkRecordTable().findServerPadLastData();
        // Changed while logged out; after a second the row is still not uploaded.
        shift.setBackupAmount(new BigDecimal(300));
        db.getWorkRecordTable().update(shift);
        Thread.sleep(1000);
        assertEquals(0, db.getWorkRecordTable().findDataById(shift.getId()).getIsUpload());
        // With the stored secret valid again, the next login uploads the waiting row, so the cloud
        // holds 300.
        shop.put("appSecret", secret);
        reconnect();
        waitFor("the waiting row uploaded", () -> db.getWorkRecordTable().findDataById(shift.getId()).getIsUpload() == 1);
        assertEquals(300, cloud.getData().find("work_record", shift.getId()).getIntValue("backupAmount"));
    }

    @Test
    public void c_aWalletPayTakesFromTheBalanceInTheCloudAndPaysTheDebt() throws Exception {
        click(mainRoot(), "会员"); // the member pane asks the cloud for the shop's members
        // The members arrive asynchronously after the pane asks for them.
        waitFor("the members", () -> CateSerializableManager.getInstance().getCurMemberMap().get(1L) != null);
        MemberInfoData member = CateSerializableManager.getInstance().getCurMemberMap().get(1L);
        CreditRecordData debt = debt();
        // 30 is taken from the member's wallet to settle the debt.
        worker.creditBackMemberPay(member, new BigDecimal(30), new BigDecimal(30), "100", debt, null);
        waitFor("the debt paid", () -> db.getCreditRecordTable().findDataById(debt.getId()).getIsPay() == 1);
        // 470 is the balance after the 30 is taken, both in the cloud row and on the local member
        // object.
        assertEquals("470.00", cloud.getData().find("member_info", 1).getString("remainAmount"));
        assertEquals(0, new BigDecimal("470").compareTo(member.getRemainAmount()));
    }

    @Test
    public void d_anOnlinePayFailsUnpaidUntilTheServiceTakesTheCustomersCode() throws Exception {
        CreditRecordData debt = debt();
        String code = "134567890123456789";
        // Starting the online pay of 20 opens the scan dialog.
        worker.creditBackWxPay(new BigDecimal(20), new BigDecimal(20), "100", debt, null);
        scan(waitForDialog(ScanCodePayController.class), code);
        OnlinePayStatusController status = waitForDialog(OnlinePayStatusController.class);
        waitForText(status.getRoot(), "#dialogBottom", bottom -> !"正在支付中...".equals(bottom));
        assertEquals("支付未完成：在线支付服务未收到付款", text(status.getRoot(), "#dialogBottom"));
        // The unpaid answer leaves the debt open.
        assertEquals(0, db.getCreditRecordTable().findDataById(debt.getId()).getIsPay());
        // From now on the pay service accepts this code, so retrying the scan settles the debt.
        cloud.getPay().markCodePaid(code);
        Thread.sleep(2000); // the scanner's guard against a repeated read
        click(status.getRoot(), "重新支付");
        scan(waitForDialog(ScanCodePayController.class), code);
        waitFor("the debt paid", () -> db.getCreditRecordTable().findDataById(debt.getId()).getIsPay() == 1);
    }

    @Test
    public void e_aProductChangedInTheCloudIsPushedAppliedAndAcknowledged() throws Exception {
        // Only the id and the new name are sent in the change.
        long id = cloud.getData().rows("product").get(0).getLongValue("id");
        JSONObject product = new JSONObject();
        product.put("id", id);
        product.put("name", "云端改名");
        cloud.change("product", product);
        waitFor("the product applied", () -> "云端改名".equals(db.getProductTable().findDataById(id).getName()));
        // A pending count of 0 means the cloud has received the cashdesk's acknowledgement of the
        // push.
        waitFor("the acknowledgement", () -> cloud.pendingCount() == 0);
    }

    /** Breaks the cloud connection; the cashdesk connects again and logs in with what it stored. */
    private static void reconnect() {
        // Closes the worker of the socket client named server.
        MixunSocketMain.getInstance().getClient("server").getWorker().close();
    }

    /** A credit record as the repayment dialog stores it before it asks for the money. */
    private static CreditRecordData debt() {
        CreditRecordData debt = new CreditRecordData();
        // Stored empty so it has an id to look up when paid.
        db.getCreditRecordTable().addData(debt);
        return debt;
    }
}
