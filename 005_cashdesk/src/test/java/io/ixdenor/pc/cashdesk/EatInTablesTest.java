/*
 * Drives the cashdesk program through its eat-in screens, using a stub cloud and a stub network
 * printer, and checks the results in the program's local tables through db. JUnit runs the tests
 * in name order, a_ to m_, and each test builds on the state the earlier ones leave. The order
 * opened on A01 in a_ is filled in b_ and c_ and moved to A02 in d_. A02 is then merged, printed,
 * pre-checked out and finally cleared. Setup runs once for the class, and both stubs are stopped
 * after the last test. The helpers at the end click cells in the floor and table flows and read a
 * table's order or lines by table id, where ids 1, 2, 3 and 5 are taken as A01, A02, A03 and A05.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CancelPreOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.CancelTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChangeTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.MergeTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.OpenTableNeedTeaFeeController;
import io.ixdenor.pc.cashdesk.controller.dialog.OrderDetailChooseController;
import io.ixdenor.pc.cashdesk.controller.dialog.PreCheckOutConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.PrintTotalOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductNotifyController;
import io.ixdenor.pc.cashdesk.controller.dialog.RemarkController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShareTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.SplitTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.TurnProduct_1Controller;
import io.ixdenor.pc.cashdesk.controller.dialog.TurnProduct_2Controller;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.flowcell.OrderDetailCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController;
import io.ixdenor.pc.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * Eat-in tables through their screens: open, order, change, merge, split, move products, total order and
 * kitchen notify, cancel pre-checkout, a pushed scan-to-order cart, call-up and hold. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EatInTablesTest {
    /**
     * Started once in setup; j_ and l_ also use it to push a cart and a batch of orders into the
     * running program.
     */
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    /**
     * The program's local tables, read after each screen action to check what was stored.
     */
    private static CateDatabaseManager db;

    @BeforeClass
    public static void onTheEatInPane() throws Exception {
        reset();
        cloud = startCloud();
        printer = startPrinter();
        // Saved before the program starts, so that opening a table asks for people and a tea fee
        // in OpenTableNeedTeaFeeController, which a_, e_ and j_ go through.
        CateXmlConfig.getUserConfig().setValue("switch_open_table_need_tea_seat", true).saveConfig();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
        // The tests click the eat-in floor's table cells, so setup waits until that controller is
        // registered.
        waitFor("the eat-in floor", () -> MXController.getController(MainEatInFirstController.class) != null);
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    /** Prints of earlier tests don't count for the next. */
    @Before
    public void forgetEarlierPrints() {
        forgetPrints();
    }

    @Test
    public void a_aTableOpensWithItsPeopleAndTeaFee() throws Exception {
        // A01 is free here, so clicking it opens the people and tea fee dialog rather than an
        // order pane.
        table("A01");
        OpenTableNeedTeaFeeController open = waitForDialog(OpenTableNeedTeaFeeController.class);
        type(open.getRoot(), "2");
        // Confirming with only the people count typed is refused with a toast, so the tea fee must
        // be picked first.
        click(open.getRoot(), "确定");
        waitForToast("请选择茶位费");
        clickCell(open.getRoot(), "#flowTeaProduct", (ProductData p) -> p.getName().equals("茶位费"));
        click(open.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
        OrderInfoData order = order(1);
        assertEquals(2, order.getPeopleCount());
        // Table id 1 is A01; the test expects status 3 on a table holding an order, as d_ checks
        // again on A02.
        assertEquals(3, db.getSubbranchTableTable().findDataById(1).getStatus());
        OrderDetailData tea = lines(order).get(0);
        assertEquals("茶位费", tea.getProductName());
        // The tea fee is counted per person: 2 people give a count of 2, and with a payable amount
        // of 4 that is 2 each.
        assertEquals(2, tea.getCount());
        assertAmount("4", order.getPayableAmount());
    }

    @Test
    public void b_twoProductsAreOrderedAndSubmittedToTheKitchen() throws Exception {
        // Both products are added on the order pane still open from a_.
        product("宫保", "宫保鸡丁");
        product("米饭", "米饭");
        submit();
        // The tea fee line plus the two dishes make 3 lines once the submit is stored.
        waitFor("the submitted lines", () -> lines(order(1)).size() == 3);
        // 4 for the tea fee plus 38 for 宫保鸡丁, as its kitchen slip shows, leaves 2 for 米饭: 4 + 38 +
        // 2 = 44.
        assertAmount("44", order(1).getPayableAmount());
        printed("宫保鸡丁", "A01", "1份(38.00元)");
    }

    @Test
    public void c_aDishIsHeldWithARemarkThenCalledUpAndThePeopleCountChanged() throws Exception {
        product("酸梅", "酸梅汤");
        // The line is selected first, so the remark and the call-up below act on 酸梅汤.
        pickLine("酸梅汤");
        click(mainRoot(), "备注");
        RemarkController remark = waitForDialog(RemarkController.class);
        // An empty remark is refused first; the text is then set on the FX thread and confirmed.
        click(remark.getRoot(), "确定");
        waitForToast("备注不能为空!");
        fx(() -> {
            ((TextArea) remark.getRoot().lookup("#taRemark")).setText("少冰");
            return null;
        });
        click(remark.getRoot(), "确定");
        clickId(mainRoot(), "#btnCallUp");
        choose("酸梅汤");
        submit();
        waitFor("the held line", () -> line(1, "酸梅汤") != null);
        OrderDetailData held = line(1, "酸梅汤");
        // The test expects status 3 on a held line and 1 once it is called in.
        assertEquals(3, held.getStatus());
        assertEquals("少冰", held.getRemark());

        clickId(mainRoot(), "#btnCallIn");
        choose("酸梅汤");
        waitFor("the called-up line", () -> line(1, "酸梅汤").getStatus() == 1);
        // Calling in prints the dish to the kitchen together with its remark.
        printed("酸梅汤", "少冰");

        mouseClick(node(mainRoot(), "#hboxProductStatus"));
        CountController people = waitForDialog(CountController.class);
        // 清空 clears the field first, so the typed 3 is the whole count.
        click(people.getRoot(), "清空");
        type(people.getRoot(), "3");
        click(people.getRoot(), "确定");
        waitFor("the people count", () -> order(1).getPeopleCount() == 3);
        // Closing the order pane returns to the main pane, whose buttons d_ onward click.
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
    }

    @Test
    public void d_theOrderMovesToAnotherTable() throws Exception {
        // The id is read before the move, because afterwards the order is reached only through
        // A02.
        long order = order(1).getId();
        click(mainRoot(), "修改桌台");
        ChangeTableController change = waitForDialog(ChangeTableController.class);
        // A01 is picked as both source and target, which is refused with a toast before A02 is
        // picked as the target.
        pickTable(change.getRoot(), "#flowFloor", "#flowTable", "A01");
        pickTable(change.getRoot(), "#flowFloor2", "#flowTable2", "A01");
        click(change.getRoot(), "确定");
        waitForToast("不能选择同一张餐台");
        pickTable(change.getRoot(), "#flowFloor2", "#flowTable2", "A02");
        click(change.getRoot(), "确定");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        // The order itself moves: A02 carries its id, A01 goes back to status 1, and the order's
        // table name becomes A02.
        waitFor("the moved order", () -> db.getSubbranchTableTable().findDataById(2).getOrderId() == order);
        assertEquals(1, db.getSubbranchTableTable().findDataById(1).getStatus());
        assertEquals(3, db.getSubbranchTableTable().findDataById(2).getStatus());
        assertEquals("A02", db.getOrderInfoTable().findDataById(order).getTableName());
    }

    @Test
    public void e_aSecondTableIsMergedIntoTheFirst() throws Exception {
        // A03 is opened with 1 person and the tea fee is picked before confirming, so no toast
        // appears; the pane is then closed to reach the merge button.
        table("A03");
        OpenTableNeedTeaFeeController open = waitForDialog(OpenTableNeedTeaFeeController.class);
        type(open.getRoot(), "1");
        clickCell(open.getRoot(), "#flowTeaProduct", (ProductData p) -> p.getName().equals("茶位费"));
        click(open.getRoot(), "确定");
        waitForRoot(OrderPaneController.class);
        mouseClick(node(mainRoot(), "#hboxClose"));
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "合并桌台");
        MergeTableController merge = waitForDialog(MergeTableController.class);
        pickTable(merge.getRoot(), "#flowFloor", "#flowTable", "A02");
        pickTable(merge.getRoot(), "#flowFloor2", "#flowTable2", "A03");
        click(merge.getRoot(), "确定");
        // A merged table records the table it joined: A03 (id 3) gets combineId 2, which is A02's
        // id.
        waitFor("the merged table", () -> db.getSubbranchTableTable().findDataById(3).getCombineId() == 2);
    }

    @Test
    public void f_theMergedTableIsSplitOff() throws Exception {
        click(mainRoot(), "拆台");
        SplitTableController split = waitForDialog(SplitTableController.class);
        clickCell(split.getRoot(), "#flowTable", (SubbranchTableData t) -> t.getTableName().equals("A03"));
        click(split.getRoot(), "确定");
        // A combineId of 0 marks a table merged with none; after the split, neither A03 nor A02
        // has one.
        waitFor("the split table", () -> db.getSubbranchTableTable().findDataById(3).getCombineId() == 0);
        assertEquals(0, db.getSubbranchTableTable().findDataById(2).getCombineId());
    }

    @Test
    public void g_aDishMovesToAnotherTable() throws Exception {
        // Moving a dish goes through two dialogs: the first picks source A02 and target A03, the
        // second picks dishes from A02's lines.
        click(mainRoot(), "转商品");
        TurnProduct_1Controller tables = waitForDialog(TurnProduct_1Controller.class);
        pickTable(tables.getRoot(), "#flowFloor", "#flowTable", "A02");
        pickTable(tables.getRoot(), "#flowFloor2", "#flowTable2", "A03");
        click(tables.getRoot(), "确定");
        TurnProduct_2Controller dishes = waitForDialog(TurnProduct_2Controller.class);
        click(dishes.getRoot(), "确定");
        waitForToast("请选择要转出的菜品");
        // A02 has the one 米饭 from b_; it is selected on the FX thread and 1 is typed before
        // confirming.
        ListView<OrderDetailData> list = node(dishes.getRoot(), "#lvProdut");
        fx(() -> {
            list.getItems().stream().filter(l -> l.getProductName().equals("米饭")).forEach(list.getSelectionModel()::select);
            return null;
        });
        type(dishes.getRoot(), "1");
        click(dishes.getRoot(), "确定");
        // The dish leaves A02's order and joins the order A03 got in e_, and its kitchen slip
        // names A03.
        waitFor("the moved dish", () -> line(3, "米饭") != null);
        assertNull(line(2, "米饭"));
        printed("米饭", "A03");
    }

    @Test
    public void h_theTotalOrderAndAKitchenNoticePrint() throws Exception {
        click(mainRoot(), "打印");
        PrintTotalOrderController total = waitForDialog(PrintTotalOrderController.class);
        pickTable(total.getRoot(), "#flowFloor", "#flowTable", "A02");
        click(total.getRoot(), "确定");
        // The total order is refused without a printer, then goes to 前台打印机 and lists A02's dishes.
        waitForToast("请选择一台打印机");
        clickCell(total.getRoot(), "#flowPrinter", (PrinterDeviceData d) -> d.getName().equals("前台打印机"));
        click(total.getRoot(), "确定");
        printed("总单", "A02", "宫保鸡丁");

        click(mainRoot(), "通知");
        ProductNotifyController notify = waitForDialog(ProductNotifyController.class);
        pickTable(notify.getRoot(), "#flowFloor", "#flowTable", "A02");
        clickCell(notify.getRoot(), "#flowNotify", (NotifyData n) -> n.getContent().equals("催菜"));
        click(notify.getRoot(), "确定");
        // The kitchen notice for A02 carries the picked notice text.
        printed("知会单", "A02", "催菜");
    }

    @Test
    public void i_aPreCheckoutBillPrintsAndThePreCheckoutIsCancelled() throws Exception {
        // A02 already holds an order, so clicking it opens the order pane directly with no dialog,
        // and checkout is reached from there.
        table("A02");
        waitForRoot(OrderPaneController.class);
        click(mainRoot(), "收银");
        waitForRoot(CheckoutController.class);
        click(mainRoot(), "预结账");
        click(waitForDialog(PreCheckOutConfirmController.class).getRoot(), "确定");
        // Confirming sets hasPreCheckout 1 on A02, prints the pre-checkout bill and returns to the
        // main pane.
        waitFor("the pre-checkout", () -> db.getSubbranchTableTable().findDataById(2).getHasPreCheckout() == 1);
        printed("预结单", "A02", "宫保鸡丁");
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "取消预结账");
        CancelPreOrderController cancel = waitForDialog(CancelPreOrderController.class);
        click(cancel.getRoot(), "确定");
        // Confirming with no table picked is refused with the bundle's text for
        // tips_choose_table_please, and A02 is picked after that.
        waitForToast(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_table_please"));
        pickTable(cancel.getRoot(), "#flowFloor", "#flowTable", "A02");
        click(cancel.getRoot(), "确定");
        // With hasPreCheckout back at 0, A02 is an ordinary open table again for m_.
        waitFor("the cancelled pre-checkout", () -> db.getSubbranchTableTable().findDataById(2).getHasPreCheckout() == 0);
    }

    @Test
    public void j_aCustomersScanToOrderCartIsAcceptedOnAFreeTable() throws Exception {
        // the customer's phone orders at table A05; the cloud pushes the cart
        cloud.change("shopping_cart", JSON.parseObject("{id:501,tableId:5,status:0,peopleNum:3,orderFrom:1,"
                + "productList:[{productId:7,count:2}]}"));
        // The pushed cart shows this dialog; its A05 button is clicked before 接收 accepts the cart.
        ShoppingCartProductController cart = waitForDialog(ShoppingCartProductController.class);
        click(cart.getRoot(), "A05");
        click(cart.getRoot(), "接收");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        // A05 is free, so accepting the cart opens the table through the tea fee dialog; no people
        // count is typed, because the cart's peopleNum of 3 fills it.
        OpenTableNeedTeaFeeController open = waitForDialog(OpenTableNeedTeaFeeController.class);
        clickCell(open.getRoot(), "#flowTeaProduct", (ProductData p) -> p.getName().equals("茶位费"));
        click(open.getRoot(), "确定");
        // Product 7 of the cart shows as 扬州炒饭 with the cart's count of 2, the tea fee is counted 3
        // times for the 3 people, and the cart record's status goes from 0 to 1.
        waitFor("the cart's dishes on A05", () -> line(5, "扬州炒饭") != null);
        assertEquals(2, line(5, "扬州炒饭").getCount());
        assertEquals(3, line(5, "茶位费").getCount());
        assertEquals(1, db.getShoppingCartTable().findDataById(501).getStatus());
    }

    @Test
    public void k_aSharedTableShowsItsSharedCellOnTheFloor() throws Exception {
        // Sharing A03 with 2 people makes a table named A03-1 whose shareId is 3, A03's id.
        click(mainRoot(), "拼桌台");
        ShareTableController share = waitForDialog(ShareTableController.class);
        pickTable(share.getRoot(), "#flowFloor", "#flowTable", "A03");
        clickCell(share.getRoot(), "#flowCount", (Integer count) -> count == 2);
        click(share.getRoot(), "确定");
        Parent floor = node(mainRoot(), "#flowTable");
        // The floor cells are read on the FX thread on each poll; while there is no A03-1 cell the
        // text is empty, so polling goes on until 搭 shows in its #lbCombine label.
        waitForText(() -> fx(() -> floor.getChildrenUnmodifiable().stream()
                .filter(cell -> ((TableCellController) cell.getUserData()).getData().getTableName().equals("A03-1"))
                .map(cell -> ((Labeled) cell.lookup("#lbCombine")).getText()).findFirst().orElse("")), "搭"::equals);
        SubbranchTableData shared = db.getSubbranchTableTable().getAllDataList().stream().filter(t -> t.getShareId() == 3).findFirst().get();
        // The order on the shared table carries the 2 people picked in the dialog.
        assertEquals(2, db.getOrderInfoTable().findDataById(shared.getOrderId()).getPeopleCount());
    }

    @Test
    public void l_aPushedBatchIsStoredWholeWhenItsFirstPaidOrderHasNoDishes() throws Exception {
        // Both are quick-pay eat-in orders without dishes; waiting for the second one, id 990002,
        // shows that storing went on past the first.
        cloud.push(4001, JSON.parseArray("[{isQuickPay:1,order:{id:990001,moduleKey:'eatIn',orderFrom:1,peopleCount:1}},"
                + "{isQuickPay:1,order:{id:990002,moduleKey:'eatIn',orderFrom:1,peopleCount:1}}]"));
        waitFor("the second order", () -> db.getOrderInfoTable().findDataById(990002) != null);
    }

    @Test
    public void m_clearingAMergedTableClearsEveryTableMergedWithIt() throws Exception {
        // A05, open since j_, is merged into A02 before A02 is cleared.
        click(mainRoot(), "合并桌台");
        MergeTableController merge = waitForDialog(MergeTableController.class);
        pickTable(merge.getRoot(), "#flowFloor", "#flowTable", "A02");
        pickTable(merge.getRoot(), "#flowFloor2", "#flowTable2", "A05");
        click(merge.getRoot(), "确定");
        waitFor("the merged table", () -> db.getSubbranchTableTable().findDataById(5).getCombineId() == 2);
        click(mainRoot(), "清空桌台");
        CancelTableController clear = waitForDialog(CancelTableController.class);
        pickTable(clear.getRoot(), "#flowFloor", "#flowTable", "A02");
        click(clear.getRoot(), "顾客已离店");
        click(clear.getRoot(), "确定");
        // Clearing A02 also frees A05, since A05 was merged into it: both go back to status 1.
        waitFor("A02 and A05 free", () -> db.getSubbranchTableTable().findDataById(2).getStatus() == 1
                && db.getSubbranchTableTable().findDataById(5).getStatus() == 1);
    }

    /** Picks the floor 大厅 and then the table in a dialog's floor and table flows. */
    private static void pickTable(Parent root, String floors, String tables, String name) throws Exception {
        clickCell(root, floors, (SubbranchFloorData f) -> f.getFloorName().equals("大厅"));
        clickCell(root, tables, (SubbranchTableData t) -> t.getTableName().equals(name));
    }

    /** Searches the order pane for the text and clicks the product's cell. */
    private static void product(String search, String name) throws Exception {
        // The search text is set on the FX thread; the product is then clicked in
        // #flowLabelProduct by its full name, not by the search text.
        TextField field = node(mainRoot(), "#tfSearch");
        fx(() -> {
            field.setText(search);
            return null;
        });
        clickCell(mainRoot(), "#flowLabelProduct", (ProductData p) -> p.getName().equals(name));
    }

    /** Presses 下单, a second after the last press (the pane refuses a quicker one as a repeated click). */
    private static void submit() throws Exception {
        Thread.sleep(1000);
        click(mainRoot(), "下单");
    }

    /** Clicks the order pane's line of the product. */
    private static void pickLine(String name) throws Exception {
        // Besides selecting the item, a mouse click is fired on the rendered cell that holds it;
        // get() throws if no such cell is shown.
        ListView<OrderDetailData> list = node(mainRoot(), "#lvOrderInfo");
        fx(() -> {
            list.getItems().stream().filter(l -> l.getProductName().equals(name)).forEach(list.getSelectionModel()::select);
            Node cell = list.lookupAll(".list-cell").stream().filter(c -> ((ListCell<?>) c).getItem() == list.getSelectionModel().getSelectedItem())
                    .findFirst().get();
            Event.fireEvent(cell, mouseClick());
            return null;
        });
    }

    /** Picks the line in the dish chooser (unless it shows picked already) and confirms. */
    private static void choose(String name) throws Exception {
        OrderDetailChooseController chooser = waitForDialog(OrderDetailChooseController.class);
        Parent cells = node(chooser.getRoot(), "#flowpaneTable");
        // Each cell's line is read from its controller on the FX thread.
        boolean picked = fx(() -> cells.getChildrenUnmodifiable().stream().map(n -> ((OrderDetailCellController) n.getUserData()).getData())
                .anyMatch(l -> l.getProductName().equals(name) && l.isSelected()));
        if (!picked) {
            clickCell(chooser.getRoot(), "#flowpaneTable", (OrderDetailData l) -> l.getProductName().equals(name));
        }
        click(chooser.getRoot(), "确定");
    }

    private static OrderInfoData order(long table) {
        // Looks the order up through the table's current orderId, so after d_, order(1) no longer
        // gives the moved order.
        return db.getOrderInfoTable().findDataById(db.getSubbranchTableTable().findDataById(table).getOrderId());
    }

    private static List<OrderDetailData> lines(OrderInfoData order) {
        // a_ takes index 0 of this list as the tea fee line, so it relies on the order in which
        // this lookup returns lines.
        return db.getOrderDetailTable().findDataListByOrderIdNotPackage(order.getId());
    }

    private static OrderDetailData line(long table, String name) {
        // Returns null when the table's order has no line of that name; the waitFor conditions and
        // assertNull in g_ rely on this.
        return lines(order(table)).stream().filter(l -> l.getProductName().equals(name)).findFirst().orElse(null);
    }

    /** Clicks the table's cell on the floor, as a mouse click does. */
    private static void table(String name) throws Exception {
        clickCell(mainRoot(), "#flowTable", (SubbranchTableData t) -> t.getTableName().equals(name));
    }
}
