/*
 * Drives one running cash desk through front-desk jobs against a cloud server and a network
 * printer started once for the class, then checks the screens, the local database, the cloud's
 * rows and the printed bytes. The tests share the static handles and the program's state, so they
 * run in name order. The member list that b opens is where c finds 李四's row, and the ticket taken
 * in a counts toward the fourteen that f needs. Each step goes through the CashdeskRun and Screens
 * helpers: nodes are read on the FX thread through fx, and slow effects are polled with waitFor.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;

import io.ixdenor.pc.cashdesk.controller.dialog.LoadingDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.cashdesk.controller.dialog.MergeMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeselfController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.view.LabelCombobox;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The front desk's jobs on the seed shop: a queue ticket with its QR code, a member's recharge with its slip,
 * a member card found by its number and merged, and a self-take order for its pick-up time; the reply that closes the
 * waiting dialog of a recharge or member pay; a queue type with more tickets than one page. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontDeskJobsTest {
    /**
     * The cloud and the printer live for the whole class, and stop shuts both after the last test.
     */
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * The desk's own table manager, read only after toMainPane so that tests can see what the desk
     * stored locally.
     */
    private static CateDatabaseManager db;

    @BeforeClass
    public static void onAShift() throws Exception {
        // The program state is reset first, and both servers are up before the desk is started and
        // brought to its main pane.
        reset();
        cloud = startCloud();
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_aQueueTicketOfTheShopsTableTypeCarriesTheQueuesQrCode() throws Exception {
        click(mainRoot(), "排队");
        ComboBox<?> types = node(mainRoot(), "#cbTableType");
        // The queue pane opens with 小桌(1-4人) as its selected table type, so 取号 takes a ticket of
        // that type.
        assertEquals("小桌(1-4人)", fx(() -> ((QueueTableData) types.getValue()).getTableType()));
        click(mainRoot(), "取号");
        // printedBytes returns the job that holds the type's name, and the bytes are decoded as
        // GBK before matching.
        byte[] ticket = printedBytes("小桌(1-4人)");
        String text = new String(ticket, "GBK");
        // (?s) lets .* cross line breaks, so the shop name, A1, today's date and the phone number
        // only need to appear in that order.
        assertTrue(text, text.matches("(?s).*示例小馆.*A1.*" + today() + ".*020-12345678.*"));
        QueueOrderData queue = db.getQueueOrderTable().getAllDataList().get(0);
        // With one ticket taken, the queue table's only row gives the id. The expected text is
        // BIND_QRCODE filled with 1, "mx10001" and that id, compared with what qrCode reads from
        // the printed bytes.
        assertEquals(String.format(ApplicationStatic.BIND_QRCODE, 1, "mx10001", queue.getId()), qrCode(ticket));
    }

    @Test
    public void b_aRechargeRaisesTheBalanceInTheCloudAndItsSlipShowsTheMembersCardAndBalance() throws Exception {
        click(mainRoot(), "会员");
        ListView<MemberInfoData> members = node(mainRoot(), "#listviewMembersInformation");
        // Waits until the list shows as many members as the cloud's member_info rows, so that
        // member 1 is there to select.
        waitFor("the members", () -> members.getItems().size() == cloud.getData().rows("member_info").size());
        fx(() -> {
            // Selection happens on the FX thread. If no member has id 1, nothing is selected and
            // the recharge below cannot go to member 1.
            members.getItems().stream().filter(m -> m.getId() == 1).forEach(members.getSelectionModel()::select);
            return null;
        });
        click(mainRoot(), "提交充值");
        click(waitForDialog(MemberTopUp.class).getRoot(), "确认充值");
        MemberTopUpResult result = waitForDialog(MemberTopUpResult.class);
        // The dialog, the cloud row and the slip must agree on 610.00. The slip also shows 100.00
        // paid and 10.00 given.
        assertEquals("张三：当前余额为 610.00 元", text(result.getRoot(), "#labelMemberTopUpInfo"));
        assertEquals("610.00", cloud.getData().find("member_info", 1).getString("remainAmount"));
        // Closing the result leaves the member pane, with its list, for test c.
        close(result);
        String slip = printed("充值", "张三");
        assertTrue(slip, slip.matches("(?s).*卡号: +10000001.*充值: +100\\.00.*赠送: +10\\.00.*余额: +610\\.00.*" + today() + ".*"));
    }

    @Test
    public void c_aMembersCardIsFoundByTheNumberOnItAndMergedIntoAnotherMember() throws Exception {
        // Opens 李四's details from the row in the member list that b loaded.
        clickInRow(mainRoot(), "#listviewMembersInformation", "李四", "查看详情");
        waitForRoot(MemberInformationController.class);
        click(mainRoot(), "合并卡");
        MergeMemberController merge = waitForDialog(MergeMemberController.class);
        // Selects the second wallet-pay choice and types card number 10000003, both on the FX
        // thread.
        fx(() -> {
            ((LabelCombobox<?>) merge.getRoot().lookup("#comboBoxWalletsPay")).getCombobox().getSelectionModel().select(1);
            ((TextFieldIntegerImagePane) merge.getRoot().lookup("#textFieldMemberNum")).getTextField().setText("10000003");
            return null;
        });
        clickId(merge.getRoot(), "#buttonWalletsPayQuery");
        // The query resolves the typed number to 王五 before the merge is confirmed.
        waitForText(merge.getRoot(), "#labelWalletsPayName", "昵称：王五"::equals);
        click(merge.getRoot(), "确认绑定");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        // The merge is complete once the cloud marks member 3 with isDelete 1. Only then is member
        // 2's balance read as 88.50.
        waitFor("the merge", () -> cloud.getData().find("member_info", 3).getIntValue("isDelete") == 1);
        assertEquals("88.50", cloud.getData().find("member_info", 2).getString("remainAmount"));
        click(mainRoot(), "返回");
    }

    @Test
    public void d_aSelfTakeOrderIsListedForItsPickUpTimeAcceptedAndBilled() throws Exception {
        // The cloud gets the pick-up time with seconds appended, but the bill must show it as
        // today's date plus 18:30.
        String pickUp = today() + " 18:30";
        long order = cloud.placeOrder(JSON.parseObject("{moduleKey:'selfTake',nickname:'张三',telephone:'13800138001',"
                + "bookingTime:'" + pickUp + ":00',items:[{productId:7,count:1}]}")).getLongValue("id");
        // The pushed order opens the untreated self-take dialog, which must be closed before the
        // main pane takes clicks.
        click(waitForDialog(ShowUntreatedTakeselfController.class).getRoot(), "关闭");
        click(mainRoot(), "自提");
        ListView<OrderInfoData> today = node(mainRoot(), "#listViewTakeSelfOrder");
        waitFor("the order in today's list", () -> today.getItems().stream().anyMatch(o -> o.getId() == order));
        fx(() -> {
            today.getItems().stream().filter(o -> o.getId() == order).forEach(today.getSelectionModel()::select);
            return null;
        });
        clickId(mainRoot(), "#buttonTakeSelfLeft");
        // The left button accepts the order, which shows as deliverStatus 2 on the local row.
        // After that the same button reads 确认取餐.
        waitFor("the order accepted", () -> db.getOrderInfoTable().findDataById(order).getDeliverStatus() == 2);
        waitForText(mainRoot(), "#buttonTakeSelfLeft", "确认取餐"::equals);
        // The center button bills the order, and its 自提结账单 job must name 扬州炒饭, the pick-up time,
        // the customer and the phone.
        clickId(mainRoot(), "#buttonTakeSelfCenter");
        String bill = printed("自提结账单", "扬州炒饭");
        assertTrue(bill, bill.matches("(?s).*取餐: +" + pickUp + ".*张三.*13800138001.*"));
    }

    @Test
    public void e_theReplyThatClosesTheWaitingDialogLeavesTheFxThreadUninterrupted() throws Exception {
        // a recharge's or member pay's reply closes it on the FX thread, whose database work an interrupt breaks
        LoadingDialog.showTimeout("正在充值...", () -> { }, 60000);
        // The 60000 ms timeout keeps the dialog open for the whole check.
        waitForDialog(LoadingDialogController.class);
        // Thread.interrupted both reports and clears the FX thread's flag, so that thread carries
        // no interrupt into later tests whatever the result.
        assertFalse(fx(() -> {
            LoadingDialog.closeTimeoutLoading();
            return Thread.interrupted();
        }));
    }

    @Test
    public void f_aQueueTypeWithMoreTicketsThanAPageTurnsToItsSecondPage() throws Exception {
        click(mainRoot(), "排队");
        // Tickets are taken until the queue table holds 14, and each pass waits for the new row
        // before clicking again.
        while (db.getQueueOrderTable().getAllDataList().size() < 14) {
            int taken = db.getQueueOrderTable().getAllDataList().size();
            click(mainRoot(), "取号");
            waitFor("the ticket", () -> db.getQueueOrderTable().getAllDataList().size() > taken);
        }
        // Fourteen tickets give 13 on the first page and the 1 left over on the second, as the two
        // waits expect.
        clickCell(mainRoot(), "#flowTableType", "小桌(1-4人)");
        ListView<QueueOrderData> tickets = node(mainRoot(), "#listviewQueueTakeNo");
        // The list size is read on the FX thread and turned into text so that waitForText can poll
        // it.
        waitForText(() -> String.valueOf(fx(tickets.getItems()::size)), "13"::equals);
        Button next = node(mainRoot(), "#btnNext");
        assertTrue("下一页 shows", fx(next::isVisible));
        clickId(mainRoot(), "#btnNext");
        waitForText(() -> String.valueOf(fx(tickets.getItems()::size)), "1"::equals);
    }

    @Test
    public void f_bWaitingDialogClosedByItsReplyDoesNotTimeOutTheNextOne() throws Exception {
        // a member pay's reply closes its dialog; the next pay's dialog opens before the first one's wait ends
        AtomicBoolean firstTimedOut = new AtomicBoolean();
        // The 2000 ms timeout sets firstTimedOut only if the first dialog's wait is still running
        // when it ends.
        LoadingDialog.showTimeout("正在支付...", () -> firstTimedOut.set(true), 2000);
        LoadingDialogController dialog = waitForDialog(LoadingDialogController.class);
        fx(() -> {
            LoadingDialog.close();
            return null;
        });
        // The second dialog opens well inside the first one's 2000 ms and has a 60000 ms timeout
        // of its own.
        LoadingDialog.showTimeout("正在支付...", () -> { }, 60000);
        waitForDialog(LoadingDialogController.class);
        // Sleeping 3000 ms passes the first timeout's 2000 ms, so a wait left over from the first
        // dialog would have fired by now.
        Thread.sleep(3000);
        assertFalse(firstTimedOut.get());
        // The controller from the first wait must still be showing. This means the first timeout
        // did not close the dialog the second call opened.
        assertTrue(fx(dialog::isShowing));
        fx(() -> {
            // Closes the second dialog so that no loading dialog is left over for later tests.
            LoadingDialog.closeTimeoutLoading();
            return null;
        });
    }
}
