/*
 * Drives the cashdesk through its JavaFX screens against a test cloud server and a network
 * printer, one program run for the whole class. Tests run in name order and build on each other:
 * later tests search for the member added in one test, the recharge made in another and the
 * booking and marketing rows pushed earlier. Results are checked in three places: the program's
 * local tables through db, the cloud server's rows through cloud.getData(), and the receipts
 * through printed. Each test starts and ends on the main pane, so a failing test can leave the
 * next one on the wrong screen. The static rechargedAt and lastRead carry timing from one test or
 * helper call to the next.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.AddEntityCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.AddMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.BookOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChooseRefundMethod;
import io.ixdenor.pc.cashdesk.controller.dialog.FindDebtorController;
import io.ixdenor.pc.cashdesk.controller.dialog.MarketingFoundLuckyRecordController;
import io.ixdenor.pc.cashdesk.controller.dialog.MarketingFoundTheOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.MarketingScanFoundOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.MarketingVerifyOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberInfoUpdateController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberPrintSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberResetPassDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.cashdesk.controller.dialog.ModuleLockController;
import io.ixdenor.pc.cashdesk.controller.dialog.ReadCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowAndConfirmInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.UpdateCreditUserController;
import io.ixdenor.pc.cashdesk.controller.main.child.BookRecordInfoController;
import io.ixdenor.pc.cashdesk.controller.main.child.BookSearchController;
import io.ixdenor.pc.cashdesk.controller.main.child.DebtorDisplayController;
import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberWalletRecordData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * Members, credit, booking and marketing through their screens, and the quick collection (jobs P12, V1, V2,
 * V4, V5, V6 issue, loss and re-make, V7, V8, V9, C1, C2, BK2, BK1, BK3, MK1-MK4), with the manager on a shift. The shop runs
 * its counter off the tables (onlineMethod 3), as its back office sets it, so the collection module can be pinned.
 * One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MembersMarketingTest {
    /**
     * Read by tests to see what the program uploaded, and written through change, put or pushOrder
     * to hand back-office rows and orders to the program.
     */
    private static CloudServer cloud;
    /**
     * Started before the program and stopped after the class; receipts are checked through
     * printed.
     */
    private static NetworkPrinter printer;
    /**
     * The program's local tables, fetched once the main pane is reached and shared by every test.
     */
    private static CateDatabaseManager db;
    /**
     * Wall-clock time the top-up result dialog appeared; the cancel test waits until 125 seconds
     * past it, which clears the two-minute block on cancelling with five seconds to spare.
     */
    private static long rechargedAt;
    /**
     * Time of the last code fed to a reader dialog; it starts at zero, so the first read does not
     * wait.
     */
    private static long lastRead;

    /**
     * The cloud's branch setting is changed before startBehindSkinCheck starts the program, then
     * the program is brought to the main pane, and only after that is db taken from the app
     * manager.
     */
    @BeforeClass
    public static void managerOnAShift() throws Exception {
        reset();
        cloud = startCloud();
        // The row is edited in place and handed back through change, so the cloud holds
        // onlineMethod 3 when the program starts.
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("onlineMethod", 3);
        cloud.change("subbranch_setting", setting);
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
    }

    /**
     * Stops only the printer and the cloud; the program run is left as it is.
     */
    @AfterClass
    public static void stopServers() throws Exception {
        printer.stop();
        cloud.stop();
    }

    /**
     * Pins the collection module, then checks that an empty amount is refused and that 25 is taken
     * as a single cash trade and printed.
     */
    @Test
    public void a_theQuickCollectionAsksForAnAmountAndTakesItInCash() throws Exception {
        // the collection has no entry at the top: it is pinned to the bar in the module lock
        click(mainRoot(), "首页设置");
        click(mainRoot(), "模块锁定");
        ModuleLockController lock = waitForDialog(ModuleLockController.class);
        // Picks the module whose key is collection among the cells of the lock pane; after 确定 the
        // bar is expected to show #btnCollection.
        clickCell(lock.getRoot(), "#flowModuleLock", (AppModuleData m) -> m.getModuleKey().equals("collection"));
        click(lock.getRoot(), "确定");
        clickId(mainRoot(), "#btnCollection");
        // Reaching the trade list confirms the collection pane is open before its checkout button
        // is pressed.
        node(mainRoot(), "#lvOrderTrade");
        clickId(mainRoot(), "#btnCheckout");
        // This first press uses up the button's one click per three seconds, which is why the
        // sleep comes before the second press.
        waitForToast("请输入订单金额");
        type(mainRoot(), "25");
        Thread.sleep(3000); // the checkout button takes one click in three seconds
        clickId(mainRoot(), "#btnCheckout");
        // A count of exactly one means this trade is the first of the run, so getFirstData returns
        // it.
        waitFor("the trade", () -> db.getOrderTradeTable().getAllCount() == 1);
        OrderTradeData trade = db.getOrderTradeTable().getFirstData();
        assertEquals(3, trade.getPayStatus());
        assertEquals("cash", trade.getPayTypeList());
        assertAmount("25", trade.getIncomeAmount());
        // The receipt must carry the title, the amount with two decimals and the cash label.
        printed("结账单", "25.00", "现金");
    }

    /**
     * Starts on the collection pane left open by the previous test.
     */
    @Test
    public void b_aWalletPaymentAtTheCollectionShowsInTheMembersConsumptionRecords() throws Exception {
        type(mainRoot(), "12");
        // The last 会员 button is the pane's own one, not the bar's.
        clickLast(mainRoot(), "会员");
        CheckoutMemberController member = waitForDialog(CheckoutMemberController.class);
        type(member.getRoot(), "13800138001");
        click(member.getRoot(), "搜索");
        waitForText(member.getRoot(), "#lbMemberName", "张三"::equals);
        click(member.getRoot(), "关闭");
        clickCell(mainRoot(), "#flowPanePayment", (PayModelData p) -> p.getPayName().equals("会员钱包"));
        MemberPayController pay = waitForDialog(MemberPayController.class);
        // A wrong pay password must raise the resource bundle's error toast, and the dialog stays
        // open for the second try.
        enter(pay.getRoot(), "#lfInputPassWord", "123456");
        click(pay.getRoot(), "确定");
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("dialog_pay_pwd_error"));
        enter(pay.getRoot(), "#lfInputPassWord", "666666");
        click(pay.getRoot(), "确定");
        // 488.00 is what remains once the 12 is taken, and exactly one wallet record means this
        // payment is the only one so far.
        waitFor("the wallet", () -> "488.00".equals(cloud.getData().find("member_info", 1).getString("remainAmount")));
        assertEquals(1, cloud.getData().rows("member_wallet_record").size());

        toMembers();
        memberInfo("13800138001");
        ListView<MemberWalletRecordData> sales = node(mainRoot(), "#listViewConsumptionRecord");
        waitFor("the consumption", () -> sales.getItems().size() == 1);
        // compareTo ignores scale, so 12 and 12.00 both pass.
        assertEquals(0, new BigDecimal("12").compareTo(sales.getItems().get(0).getPayCash()));
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /**
     * An unknown phone gives the no-result toast; phone, member number and card each must narrow
     * the list to a single member.
     */
    @Test
    public void c_aMemberIsFoundByPhoneByNumberAndByCard() throws Exception {
        search("13999999999");
        waitForToast("没有查询到结果");
        search("13800138002");
        waitFor("the member by phone", () -> names().equals(List.of("李四")));
        search("M0003");
        waitFor("the member by number", () -> names().equals(List.of("王五")));
        // 读卡 opens the reader dialog that readCard waits for.
        click(mainRoot(), "读卡");
        readCard("0000000001");
        waitFor("the member by card", () -> names().equals(List.of("张三")));
    }

    /**
     * Tops up the member with the phone 13800138002 and checks that the fresh recharge cannot be
     * cancelled yet; the cancel test later goes back to this record.
     */
    @Test
    public void d_aRechargeShowsInTheRecordsAndCannotBeCancelledAtOnce() throws Exception {
        search("13800138002");
        waitFor("the member", () -> names().equals(List.of("李四")));
        // The selection is made on the FX thread, since 提交充值 acts on the picked member.
        fx(() -> {
            ListView<MemberInfoData> members = (ListView<MemberInfoData>) mainRoot().lookup("#listviewMembersInformation");
            members.getSelectionModel().select(0);
            return null;
        });
        click(mainRoot(), "提交充值");
        // The top-up is confirmed without typing an amount, so the record is expected to carry the
        // dialog's own amount of 100.
        click(waitForDialog(MemberTopUp.class).getRoot(), "确认充值");
        MemberTopUpResult result = waitForDialog(MemberTopUpResult.class);
        // Taken after the result dialog shows, so it is no earlier than the recharge and waiting
        // from it never cuts the two minutes short.
        rechargedAt = System.currentTimeMillis();
        close(result);
        memberInfo("13800138002");
        clickId(mainRoot(), "#tgbRechargeRecord");
        ListView<MemberWalletRecordData> recharges = node(mainRoot(), "#listViewRechargeRecord");
        waitFor("the recharge", () -> recharges.getItems().size() == 1);
        assertEquals(0, new BigDecimal("100").compareTo(recharges.getItems().get(0).getBaseCash()));
        fx(() -> {
            recharges.getSelectionModel().clearSelection(); // the row may still be picked from the last visit
            recharges.getSelectionModel().select(0);
            return null;
        });
        // Pressing return on a fresh recharge must bring the toast about the two-minute sync
        // instead of a confirm dialog.
        clickId(mainRoot(), "#buttonReturn");
        waitForToast("充值成功后正在同步数据，两分钟内不能撤销");
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /**
     * A seven-digit phone is refused with the bundle's illegal-phone text; an eleven-digit one is
     * accepted and the cloud row is found by that phone.
     */
    @Test
    public void e_aNewMemberNeedsAValidPhoneAndIsStoredInTheCloud() throws Exception {
        clickId(mainRoot(), "#btnAddMember");
        AddMemberController add = waitForDialog(AddMemberController.class);
        enter(add.getRoot(), "#textFieldAddMemberName", "赵六");
        enter(add.getRoot(), "#textFieldAddMemberPhone", "1370013");
        click(add.getRoot(), "确定");
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_illegal"));
        enter(add.getRoot(), "#textFieldAddMemberPhone", "13700137004");
        click(add.getRoot(), "确定");
        waitFor("the member in the cloud", () -> cloud.getData().findBy("member_info", "phone", "13700137004") != null);
        assertEquals("赵六", cloud.getData().findBy("member_info", "phone", "13700137004").getString("name"));
    }

    /**
     * Edits the member stored as cloud row 3; its phone becomes 13900139033, which the next test
     * and the search for it depend on.
     */
    @Test
    public void f_aMembersProfileIsEditedAndThePayPasswordReset() throws Exception {
        memberInfo("13900139003");
        click(mainRoot(), "编辑");
        MemberInfoUpdateController edit = waitForDialog(MemberInfoUpdateController.class);
        enter(edit.getRoot(), "#textFieldMemberName", "王五一");
        enter(edit.getRoot(), "#textFieldMemberPhone", "12345678");
        click(edit.getRoot(), "立即更新");
        // An eight-digit phone is refused before anything reaches the cloud.
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_illegal"));
        enter(edit.getRoot(), "#textFieldMemberPhone", "13900139033");
        click(edit.getRoot(), "立即更新");
        waitFor("the profile in the cloud", () -> "王五一".equals(cloud.getData().find("member_info", 3).getString("name")));
        assertEquals("13900139033", cloud.getData().find("member_info", 3).getString("phone"));

        // Only a change of the stored value is checked, so the test does not depend on how the
        // password is stored.
        String before = cloud.getData().find("member_info", 3).getString("memberPayPwd");
        click(mainRoot(), "重置密码");
        MemberResetPassDialogController reset = waitForDialog(MemberResetPassDialogController.class);
        enter(reset.getRoot(), "#textField", "135790");
        // Two different entries must be refused with the mismatch toast before the matching pair
        // is tried.
        enter(reset.getRoot(), "#textFieldTwo", "135791");
        click(reset.getRoot(), "确定");
        waitForToast("两次输入的密码不一致!");
        enter(reset.getRoot(), "#textField", "135790");
        enter(reset.getRoot(), "#textFieldTwo", "135790");
        click(reset.getRoot(), "确定");
        waitFor("the new password in the cloud", () -> !before.equals(cloud.getData().find("member_info", 3).getString("memberPayPwd")));
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /**
     * Runs after the edit test, as f_a sorts before f_b, and so finds the member by the new phone.
     */
    @Test
    public void f_bAPayPasswordOfFewerThanSixDigitsIsRefused() throws Exception {
        memberInfo("13900139033");
        String before = cloud.getData().find("member_info", 3).getString("memberPayPwd");
        click(mainRoot(), "重置密码");
        MemberResetPassDialogController reset = waitForDialog(MemberResetPassDialogController.class);
        enter(reset.getRoot(), "#textField", "135");
        enter(reset.getRoot(), "#textFieldTwo", "135");
        click(reset.getRoot(), "确定");
        // Three digits are refused; cancelling and comparing with the value read before shows
        // nothing was sent.
        waitForToast("请输入会员6位数字密码");
        click(reset.getRoot(), "取消");
        assertEquals(before, cloud.getData().find("member_info", 3).getString("memberPayPwd"));
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /**
     * Gives the member in cloud row 2 a card, reports it lost and issues a new one, checking the
     * status label and the cloud row after each step.
     */
    @Test
    public void g_aCardIsIssuedReportedLostAndMadeAgain() throws Exception {
        memberInfo("13800138002");
        clickId(mainRoot(), "#buttonrSetCard");
        AddEntityCardController issue = waitForDialog(AddEntityCardController.class);
        enter(issue.getRoot(), "#textFieldAddMemberNumber", "10002");
        // Confirming before any card is read must ask for a swipe.
        click(issue.getRoot(), "确定");
        waitForToast("请刷卡!");
        readCard(issue, "0000000002");
        click(issue.getRoot(), "确定");
        waitForText(mainRoot(), "#labelMemberStatus", "使用中"::equals);
        assertEquals("0000000002", cloud.getData().find("member_info", 2).getString("chipNumber"));

        clickId(mainRoot(), "#buttonrReportLoss");
        // Reporting loss goes through a warning dialog that must be confirmed.
        click(waitForDialog(CheckoutRepayWarningController.class).getRoot(), "确定");
        waitForText(mainRoot(), "#labelMemberStatus", "已挂失"::equals);
        assertEquals(3, cloud.getData().find("member_info", 2).getIntValue("cardStatus"));

        clickId(mainRoot(), "#buttonrRemakeCard");
        AddEntityCardController remake = waitForDialog(AddEntityCardController.class);
        // The re-made card gets its own number and chip, and both replace the old ones in the
        // cloud row.
        enter(remake.getRoot(), "#textFieldAddMemberNumber", "10012");
        readCard(remake, "0000000012");
        click(remake.getRoot(), "确定");
        waitForText(mainRoot(), "#labelMemberStatus", "使用中"::equals);
        JSONObject member = cloud.getData().find("member_info", 2);
        assertEquals("0000000012", member.getString("chipNumber"));
        assertEquals("10012", member.getString("cardNumber"));
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /**
     * Deletes the member added two tests earlier; the cloud may drop the row or mark isDelete 1,
     * and either passes.
     */
    @Test
    public void h_aMemberIsDeleted() throws Exception {
        memberInfo("13700137004");
        click(mainRoot(), "删除会员");
        clickId(waitForDialog(ShowAndConfirmInfoController.class).getRoot(), "#btnConfirm");
        waitForRoot(MainPaneController.class);
        waitFor("the deletion in the cloud", () -> {
            JSONObject member = cloud.getData().findBy("member_info", "phone", "13700137004");
            return member == null || member.getIntValue("isDelete") == 1;
        });
        // After deletion the search must come back empty.
        search("13700137004");
        waitForToast("没有查询到结果");
    }

    @Test
    public void i_theMemberPrinterIsChosenAndSaved() throws Exception {
        // Saving with no printer picked must be refused; after picking the named printer its id,
        // expected to be 1, is saved in the user config.
        clickId(mainRoot(), "#btnPrintSetting");
        MemberPrintSettingController print = waitForDialog(MemberPrintSettingController.class);
        click(print.getRoot(), "确定");
        waitForToast("请选择一个打印机作为会员打印机");
        clickCell(print.getRoot(), "#flowPanePrinter", (PrinterDeviceData p) -> p.getName().equals("前台打印机"));
        click(print.getRoot(), "确定");
        waitForToast("保存成功");
        // The empty default makes a missing key fail the comparison.
        assertEquals("1", CateXmlConfig.getUserConfig().getString("cate_city_printer_id", ""));
    }

    /**
     * Cancels the recharge from the earlier test once it is old enough and expects the balance of
     * cloud row 2 back at zero.
     */
    @Test
    public void j_theRechargeIsCancelledOnceItIsTwoMinutesOld() throws Exception {
        // If the recharge was made at T and this runs at T+60 s, the sleep is 65 s; once more than
        // 125 s have passed, max gives zero and there is no wait.
        Thread.sleep(Math.max(0, rechargedAt + 125_000 - System.currentTimeMillis()));
        memberInfo("13800138002");
        clickId(mainRoot(), "#tgbRechargeRecord");
        ListView<MemberWalletRecordData> recharges = node(mainRoot(), "#listViewRechargeRecord");
        waitFor("the recharge", () -> recharges.getItems().size() == 1);
        fx(() -> {
            recharges.getSelectionModel().clearSelection(); // the row may still be picked from the last visit
            recharges.getSelectionModel().select(0);
            return null;
        });
        clickId(mainRoot(), "#buttonReturn");
        ShowAndConfirmInfoController confirm = waitForDialog(ShowAndConfirmInfoController.class);
        // Unlike the refusal toast, an old enough recharge brings a confirm dialog whose button
        // reads 撤销.
        assertEquals("撤销", text(confirm.getRoot(), "#btnConfirm"));
        clickId(confirm.getRoot(), "#btnConfirm");
        // The 100 is taken back; compareTo accepts 0 at any scale.
        waitFor("the balance back", () -> new BigDecimal("0").compareTo(cloud.getData().find("member_info", 2).getBigDecimal("remainAmount")) == 0);
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /**
     * Adds a credit user through the finance pages, refusing a seven-digit phone first, then
     * renames the user from the row's 编辑 button.
     */
    @Test
    public void k_aDebtorIsAddedListedAndEdited() throws Exception {
        click(mainRoot(), "财务");
        click(mainRoot(), "更多挂账记录");
        waitForRoot(DebtorDisplayController.class);
        click(mainRoot(), "增加挂账用户");
        FindDebtorController add = waitForDialog(FindDebtorController.class);
        enter(add.getRoot(), "#lfName", "周七");
        enter(add.getRoot(), "#lfPhone", "1391234");
        click(add.getRoot(), "确定");
        // This dialog uses the phone-format key, not the illegal-phone key of the member dialogs.
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"));
        enter(add.getRoot(), "#lfPhone", "13912345678");
        enter(add.getRoot(), "#lfMark", "月结");
        click(add.getRoot(), "确定");
        ListView<CreditUserData> debtors = node(mainRoot(), "#lvDebtor");
        waitFor("the debtor listed", () -> debtors.getItems().stream().anyMatch(d -> "13912345678".equals(d.getCellphone())));
        // The local table is read by phone to check the stored name.
        assertEquals("周七", db.getCreditUserTable().findDataPhone("13912345678").getUsername());
        clickInRow(mainRoot(), "#lvDebtor", "13912345678", "编辑");
        UpdateCreditUserController edit = waitForDialog(UpdateCreditUserController.class);
        enter(edit.getRoot(), "#tfName", "周七公司");
        click(edit.getRoot(), "确定");
        // The text checked is every #lbName label in the list joined by commas, read on the FX
        // thread, so the new name may sit in any row.
        waitForText(() -> fx(() -> debtors.lookupAll("#lbName").stream().map(n -> ((Labeled) n).getText())
                .collect(Collectors.joining(","))), names -> names.contains("周七公司"));
        assertEquals("周七公司", db.getCreditUserTable().findDataPhone("13912345678").getUsername());
        click(mainRoot(), "返回");
        waitForRoot(MainPaneController.class);
    }

    /**
     * Books a table for four for the next day, first refusing a short phone, and checks the
     * booking reaches the cloud.
     */
    @Test
    public void l_aTableIsBookedForTomorrow() throws Exception {
        clickId(mainRoot(), "#lbBook");
        node(mainRoot(), "#listViewBookOrder");
        click(mainRoot(), "新增预订");
        BookOrderController book = waitForDialog(BookOrderController.class);
        enter(book.getRoot(), "#tfCustomerName", "孙八");
        enter(book.getRoot(), "#tfCustomerPhone", "1381234");
        click(book.getRoot(), "确定");
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"));
        enter(book.getRoot(), "#tfCustomerPhone", "13812345678");
        // The date is set straight on the DatePicker on the FX thread rather than through its
        // popup.
        fx(() -> {
            ((DatePicker) book.getRoot().lookup("#datePickerTime")).setValue(LocalDate.now().plusDays(1));
            return null;
        });
        // The party size is chosen with the 4人 button, which the cloud row must show as peopleNum
        // 4.
        click(book.getRoot(), "4人");
        click(book.getRoot(), "确定");
        waitForToast("预约成功!");
        waitFor("the booking in the cloud", () -> cloud.getData().findBy("book_record", "cellphone", "13812345678") != null);
        JSONObject booking = cloud.getData().findBy("book_record", "cellphone", "13812345678");
        assertEquals("孙八", booking.getString("contacts"));
        assertEquals(4, booking.getIntValue("peopleNum"));
    }

    /**
     * Runs after the booking test and before the one with dishes, since 'T' sorts before 'a' in
     * l_bThe and l_baA.
     */
    @Test
    public void l_bTheBookingIsListedOnTheShiftAndAccepted() throws Exception {
        ListView<BookRecordData> bookings = node(mainRoot(), "#listViewBookOrder");
        waitFor("the booking in the list", () -> bookings.getItems().stream().anyMatch(b -> "13812345678".equals(b.getCellphone())));
        fx(() -> {
            // Selecting the row must fill the customer label with the name and the phone in
            // brackets.
            bookings.getItems().stream().filter(b -> "13812345678".equals(b.getCellphone())).forEach(bookings.getSelectionModel()::select);
            return null;
        });
        assertEquals("孙八(13812345678)", text(mainRoot(), "#lbCustomerAndPhone"));
        click(mainRoot(), "接受预订");
        // The id is read from the cloud row so the same booking can be checked both locally and in
        // the cloud.
        long id = cloud.getData().findBy("book_record", "cellphone", "13812345678").getLongValue("id");
        waitFor("the booking accepted", () -> db.getBookRecordTable().findDataById(id).getBookStatus() == 2
                && cloud.getData().find("book_record", id).getIntValue("bookStatus") == 2);
        // Once accepted, the pane is expected to offer the confirm-arrival button.
        node(mainRoot(), "#btnConfirmArrive");
    }

    /**
     * Adds a second booking tied to an order with dishes and checks the detail labels follow the
     * selection, not the newest row.
     */
    @Test
    public void l_baABookingWithDishesShowsItsOrderAfterOneWithout() throws Exception {
        // Product 1 at count 1 is the order whose price, 38.00, the detail label must show.
        long order = cloud.placeOrder(JSON.parseObject("{moduleKey:'appoint',items:[{productId:1,count:1}]}")).getLongValue("id");
        waitFor("the booked dishes", () -> db.getOrderInfoTable().findDataById(order) != null);
        // Going through toJSONString and back gives a separate copy, so changing its id, phone and
        // orderId leaves the first booking's cloud row as it is.
        JSONObject booking = JSON.parseObject(cloud.getData().findBy("book_record", "cellphone", "13812345678").toJSONString());
        booking.put("id", cloud.getData().newId());
        booking.put("cellphone", "13912340000");
        booking.put("orderId", order);
        cloud.change("book_record", booking);
        ListView<BookRecordData> bookings = node(mainRoot(), "#listViewBookOrder");
        waitFor("the booking with dishes", () -> bookings.getItems().stream().anyMatch(b -> b.getOrderId() == order));
        // Until the new row is picked, the detail still belongs to the booking without dishes,
        // whose order number shows as 0.
        assertEquals("订单编号：0", text(mainRoot(), "#lbOrderNumber")); // the booking without dishes is still picked
        fx(() -> {
            bookings.getItems().stream().filter(b -> b.getOrderId() == order).forEach(bookings.getSelectionModel()::select);
            return null;
        });
        assertEquals("订单编号：" + order, text(mainRoot(), "#lbOrderNumber"));
        assertEquals("￥38.00", text(mainRoot(), "#lbOrderPrice"));
    }

    /**
     * Searches by the first seven digits of the phone, which must find the booking by a partial
     * match, then cancels it from its detail page.
     */
    @Test
    public void l_cTheBookingIsFoundByPartOfItsPhoneAndCancelledFromItsDetails() throws Exception {
        click(mainRoot(), "更多订单");
        waitForRoot(BookSearchController.class);
        enter(mainRoot(), "#tfPhone", "1381234");
        click(mainRoot(), "搜索");
        // The search result is picked by exact phone, so the booking with the other phone is not
        // taken.
        clickCell(mainRoot(), "#flowContent", (BookRecordData b) -> "13812345678".equals(b.getCellphone()));
        waitForRoot(BookRecordInfoController.class);
        assertEquals("13812345678", text(mainRoot(), "#lbBookPhone"));
        click(mainRoot(), "取消预订");
        click(waitForDialog(CheckoutRepayWarningController.class).getRoot(), "确定");
        long id = cloud.getData().findBy("book_record", "cellphone", "13812345678").getLongValue("id");
        // Cancelling is checked in the local table only.
        waitFor("the booking cancelled", () -> db.getBookRecordTable().findDataById(id).getBookStatus() == 4);
        click(mainRoot(), "关闭");
        waitForRoot(BookSearchController.class);
        // The close box is clicked with the mouse, as it is not fired like the buttons.
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
    }

    /**
     * Pushes a flash-sale activity with one product and a lucky draw with one winning record, and
     * checks the counts on both tabs.
     */
    @Test
    public void m_theBackOfficesFlashSaleAndLuckyDrawAreShown() throws Exception {
        cloud.change("market_second_kill_activity", JSON.parseObject("{id:501,activityName:'周末秒杀',status:1,isDelete:0}"));
        // Sale price 19.90 against 38.00, stock 10 and one per buyer; the refund test expects the
        // 19.90.
        cloud.change("market_second_kill_product", JSON.parseObject("{id:601,activityId:501,productId:1,originPrice:'38.00',"
                + "killPrice:'19.90',buyLimit:1,stock:10,isUse:1,isDelete:0}"));
        cloud.change("market_lucky_draw_activity", JSON.parseObject("{id:701,activityName:'幸运抽奖',status:1,isDelete:0}"));
        // Record 8801 is the one the lucky-draw test later finds by its id.
        cloud.change("market_lucky_draw_record", JSON.parseObject("{id:8801,activityId:701,memberId:1,productId:8,"
                + "productName:'酸梅汤',isWin:1,status:0,isDelete:0}"));
        clickId(mainRoot(), "#lbMarketing");
        node(mainRoot(), "#lvSecondKill");
        waitForText(mainRoot(), "#lbSecondKillCount", "共1个活动"::equals);
        waitForText(mainRoot(), "#lbSecondKillProductCount", "共1个商品"::equals);
        clickId(mainRoot(), "#tbLuckyDraw");
        waitForText(mainRoot(), "#lbLuckyDrawCount", "共1个抽奖"::equals);
        waitForText(mainRoot(), "#lbLuckyDrawProductCount", "本次有1条抽奖记录，"::equals);
        // Leaves the flash-sale tab showing, where the next test scans.
        clickId(mainRoot(), "#tbSecondKill");
    }

    /**
     * Ties record 901 to a new take-out order, refuses a code that matches no order, then checks
     * the order at a table and prints it.
     */
    @Test
    public void n_aFlashSaleOrderIsVerifiedAtATable() throws Exception {
        long orderId = cloud.placeOrder(JSON.parseObject("{moduleKey:'takeOut',nickname:'张三',telephone:'13800138001',"
                + "items:[{productId:1,count:1}]}")).getLongValue("id");
        cloud.change("market_second_kill_record", JSON.parseObject(String.format("{id:901,activityId:501,killId:601,orderId:%d,"
                + "productName:'宫保鸡丁',originPrice:'38.00',killPrice:'19.90',status:1,isVerify:0,isDelete:0}", orderId)));
        // Both the record and its order must be in the local tables before scanning, or the lookup
        // could miss them.
        waitFor("the record", () -> db.getMarketSecondKillRecordTable().findDataById(901) != null && db.getOrderInfoTable().findDataById(orderId) != null);
        click(mainRoot(), "扫码核销");
        // The second read waits until 2.1 s after this one, through read.
        read(waitForDialog(MarketingScanFoundOrderController.class), "123");
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("tips_not_find_order"));
        click(mainRoot(), "扫码核销");
        read(waitForDialog(MarketingScanFoundOrderController.class), String.valueOf(orderId));
        MarketingFoundTheOrderController found = waitForDialog(MarketingFoundTheOrderController.class);
        clickId(found.getRoot(), "#buttonVerify");
        MarketingVerifyOrderController table = waitForDialog(MarketingVerifyOrderController.class);
        click(table.getRoot(), "确定");
        // Confirming with no table is refused; ticking #cbNeedTable on the FX thread is what lets
        // the second confirm pass.
        waitForToast("请选择一个餐台");
        fx(() -> {
            ((CheckBox) table.getRoot().lookup("#cbNeedTable")).setSelected(true);
            return null;
        });
        click(table.getRoot(), "确定");
        waitFor("the verification", () -> db.getMarketSecondKillRecordTable().findDataById(901).getIsVerify() == 1);
        // The product's verified count rises to 1 with this first check of the run.
        assertEquals(1, db.getMarketSecondKillProductTable().findDataById(601).getVerifiedNum());
        printed("宫保鸡丁");
    }

    /**
     * Finds record 8801 by typing its id into the lucky-draw search, checks the prize name and
     * verifies it locally, on the counter label and in the cloud.
     */
    @Test
    public void o_aLuckyDrawPrizeIsVerified() throws Exception {
        clickId(mainRoot(), "#tbLuckyDraw");
        enter(mainRoot(), "#tfSearch", "8801");
        click(mainRoot(), "搜索");
        MarketingFoundLuckyRecordController found = waitForDialog(MarketingFoundLuckyRecordController.class);
        assertEquals("酸梅汤", text(found.getRoot(), "#labelName"));
        clickId(found.getRoot(), "#buttonVerify");
        waitFor("the verification", () -> db.getMarketLuckyDrawRecordTable().findDataById(8801).getStatus() == 1);
        waitForText(mainRoot(), "#lbLuckyDrawVerificationCount", "已核销1条"::equals);
        waitFor("in the cloud", () -> cloud.getData().find("market_lucky_draw_record", 8801).getIntValue("status") == 1);
    }

    /**
     * Builds a paid take-out order for record 902 and refunds it through the flash-sale search.
     */
    @Test
    public void p_aPaidFlashSaleOrderIsRefunded() throws Exception {
        JSONObject order = cloud.placeOrder(JSON.parseObject("{moduleKey:'takeOut',nickname:'王五',telephone:'13900139003',"
                + "items:[{productId:1,count:1}]}"));
        // the customer paid the flash-sale price online
        JSONObject trade = cloud.getData().put("order_trade", JSON.parseObject(String.format("{moduleKey:'takeOut',payStatus:3,"
                + "tradeStatus:1,payTypeList:'wx',payableAmount:'19.90',incomeAmount:'19.90',receiveAmount:'19.90',orderId:%d}",
                order.getLongValue("id"))));
        // The trade is stored in the cloud's data first, so its id can be written into the order
        // before the order is pushed to the program.
        order.put("tradeId", trade.getLongValue("id"));
        order.put("payStatus", 3);
        cloud.pushOrder(cloud.getData().put("order_info", order));
        cloud.change("market_second_kill_record", JSON.parseObject(String.format("{id:902,activityId:501,killId:601,orderId:%d,"
                + "productName:'宫保鸡丁',originPrice:'38.00',killPrice:'19.90',status:1,isVerify:0,isDelete:0}", order.getLongValue("id"))));
        // Both the record and the trade must be local before the search, since the refund amount
        // comes from the paid order.
        waitFor("the paid order", () -> db.getMarketSecondKillRecordTable().findDataById(902) != null
                && db.getOrderTradeTable().findDataById(trade.getLongValue("id")) != null);
        clickId(mainRoot(), "#tbSecondKill");
        enter(mainRoot(), "#tfSearch", order.getString("id"));
        click(mainRoot(), "搜索");
        MarketingFoundTheOrderController found = waitForDialog(MarketingFoundTheOrderController.class);
        clickId(found.getRoot(), "#buttonRefound");
        ChooseRefundMethod method = waitForDialog(ChooseRefundMethod.class);
        // The amount due is the 19.90 paid online, not the 38.00 list price.
        assertEquals("请选择如下退款方式，应退金额:￥19.90", text(method.getRoot(), "#lbRefundAmount"));
        click(method.getRoot(), "确定");
        // The refund is checked in the local table and in the cloud row.
        waitFor("the refund", () -> db.getMarketSecondKillRecordTable().findDataById(902).getStatus() == 3);
        waitFor("the refund in the cloud", () -> cloud.getData().find("market_second_kill_record", 902).getIntValue("status") == 3);
    }

    /** Goes to the member module from the bar. */
    private static void toMembers() throws Exception {
        clickId(mainRoot(), "#btnMember");
        // The member module is awaited under the main pane root.
        waitForRoot(MainPaneController.class);
    }

    /** Types the phone, number or card into the member search and presses 搜索. */
    private static void search(String like) throws Exception {
        enter(mainRoot(), "#tfSearch", like);
        // The last 搜索 under the main root is pressed, which is the pane's own button when the bar
        // also has one.
        clickLast(mainRoot(), "搜索");
    }

    /** Finds the member by phone and opens the information pane with the row's 查看详情. */
    private static void memberInfo(String phone) throws Exception {
        search(phone);
        // The row is picked by its phone text, so the phone must be the member's current one, as
        // after the edit test.
        clickInRow(mainRoot(), "#listviewMembersInformation", phone, "查看详情");
        waitForRoot(MemberInformationController.class);
    }

    /**
     * Reads the member list's names on the FX thread and rethrows any failure as an
     * AssertionError, so it can be called from a waitFor condition without a throws clause.
     */
    private static List<String> names() {
        try {
            return fx(() -> ((ListView<MemberInfoData>) mainRoot().lookup("#listviewMembersInformation")).getItems().stream()
                    .map(MemberInfoData::getName).collect(Collectors.toList()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The card reader in the dialog's 扫码卡 reads the card's chip. */
    private static void readCard(MXDialogController dialog, String chip) throws Exception {
        // The dialog's scan button opens the reader dialog that the one-argument readCard waits
        // for.
        clickId(dialog.getRoot(), "#btnScanStatus");
        readCard(chip);
        // The button's own text turning to the success message shows the dialog took the chip.
        waitForText(dialog.getRoot(), "#btnScanStatus", "卡片读取成功！"::equals);
    }

    /** The card reader reads the chip. */
    private static void readCard(String chip) throws Exception {
        read(waitForDialog(ReadCardController.class), chip);
    }

    /** The reader or scanner reads the code, no sooner than the dialogs take a new one (two seconds after the last). */
    private static void read(MXDialogController dialog, String code) throws Exception {
        // With lastRead at 10,000 ms and now at 11,000 ms, the sleep is 1,100 ms; the 2,100 is 100
        // ms over the dialogs' two seconds.
        Thread.sleep(Math.max(0, lastRead + 2100 - System.currentTimeMillis()));
        scan(dialog, code);
        // Stamped after scan returns, so the next read waits from the end of this one.
        lastRead = System.currentTimeMillis();
    }

    /** Fires the last button with the text under root (a pane's own button where the bar has one of the same name). */
    private static void clickLast(Parent root, String text) throws Exception {
        // Runs on the FX thread; if no button has the text, get throws NoSuchElementException and
        // the test fails.
        fx(() -> {
            ((ButtonBase) root.lookupAll(".button").stream().filter(b -> text.equals(((ButtonBase) b).getText()))
                    .reduce((first, second) -> second).get()).fire();
            return null;
        });
    }
}
