/*
 * Builds and runs the dine-in settings page: a fixed pool of setting cells and spacer labels is
 * spread over two grids and filled on demand from one of five lists of setting entries, chosen by
 * a group of tab buttons. onCreate creates the cells and fills the lists, and what goes into them
 * depends on the branch's online-ordering method and pay-eat model. onControl wires up the tabs,
 * and initData selects the system tab, draws it and attaches side-effect listeners to chosen
 * entries. Each tab change runs initContent and initContentPage again, so every tab reuses the
 * same fourteen cells. onControl and initData dereference fields that onCreate sets.
 */
package io.ixdenor.pc.cashdesk.controller.setting;

import com.sun.glass.ui.Screen;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;
import com.drasatro.print.printer.MXNetworkPrinter;

import io.ixdenor.pc.cashdesk.controller.dialog.CustomerDisplayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ElectronicScaleSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastMoneySettingController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.RestaurantWorker;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.EatInSettingData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.EatSettingCell;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

public class EatInSettingController extends MXController {

    /**
     * Pane name string; nothing in this class reads it.
     */
    public static String PANE_NAME = "setting/eat_in_setting_pane";

    /**
     * onControl puts these five tab buttons into one ToggleGroup, so at most one entry list is
     * drawn at a time.
     */
    @FXML ToggleButton systemSwitch;
    @FXML ToggleButton phoneSwitch;
    @FXML ToggleButton tableSwitch;
    @FXML ToggleButton orderSwitch;
    @FXML ToggleButton cashSwitch;
    /**
     * onCreate places cells 0–6 and spacers 0–5 in gridContent1, and cells 7–13 and spacers 6–11
     * in gridContent2.
     */
    @FXML GridPane gridContent1;
    @FXML GridPane gridContent2;

    private ToggleGroup toggleGroup;
    private CateAppManager cateApp;

    /**
     * Cells and spacers are created once and reused by every tab. Fourteen cells cap how many
     * entries a list can show, and the largest list here (the system list under online method 2)
     * has exactly fourteen.
     */
    private List<EatSettingCell> eatSettingCells;
    private List<Label> eatSettingSpaces;

    /**
     * One list per tab, filled once in onCreate; list order is display order. tableDatas is filled
     * only under online method 1.
     */
    private List<EatInSettingData> systemDatas;
    private List<EatInSettingData> phoneDatas;
    private List<EatInSettingData> tableDatas;
    private List<EatInSettingData> orderDatas;
    private List<EatInSettingData> cashDatas;

    /**
     * Entries kept as fields so that listeners can be attached later. cus, printVoice, scale and
     * unionPay are always created; onlineOrder and clearProduct are created only in some branches
     * and stay null otherwise.
     */
    private EatInSettingData cus,printVoice,scale,onlineOrder,clearProduct,unionPay ;

    /**
     * Created only under online method 2 and null otherwise, which initContent checks before use.
     */
    private MixunLabelFieldInteger startCountField;

    /**
     * screen is always created; preventLoseOrder is created only when the online method is 1 or 2.
     */
    private EatInSettingData screen ;
    private EatInSettingData preventLoseOrder ;

    @Override
    protected void onCreate() {
        super.onCreate();

        cateApp = CateAppManager.getInstance();
        toggleGroup = new ToggleGroup();

        eatSettingCells = new ArrayList();
        eatSettingSpaces = new ArrayList();
        systemDatas = new ArrayList<>();
        phoneDatas = new ArrayList<>();
        tableDatas = new ArrayList<>();
        orderDatas = new ArrayList<>();
        cashDatas = new ArrayList<>();

        CateSerializableManager cateSM = CateSerializableManager.getInstance();

        // Fourteen cells, one per even row across the two grids (7 + 7).
        for (int i = 0; i < 14; i++) {
            eatSettingCells.add(new EatSettingCell());
        }

        // Twelve spacers, one per odd row across the two grids (6 + 6). They start hidden until
        // initContentPage shows them.
        for (int i = 0; i < 12; i++) {
            Label space = new Label();
            space.getStyleClass().add("label-space");
            space.setVisible(false);

            eatSettingSpaces.add(space);
        }

        // cells on even rows, spacer labels on odd rows, split over two grids
        int j = 0, k = 0;
        // j and k carry over into the next loop, so the second grid continues at cell 7 and spacer
        // 6. In this grid, rows 0, 2, …, 12 get cells 0–6 and rows 1, 3, …, 11 get spacers 0–5.
        for (int i = 0; i < 13; i++) {
            Node node;
            if (i % 2 == 0) {
                node = eatSettingCells.get(j++);
            }else{
                node = eatSettingSpaces.get(k++);
            }
            if (node != null) {
                gridContent1.addRow(i, node);
                GridPane.setHgrow(node, Priority.ALWAYS);
            }
        }

        // Uses up cells 7–13 and spacers 6–11, which empties both pools exactly; an extra row
        // would call get past the end and throw.
        for (int i = 0; i < 13; i++) {
            Node node;
            if (i % 2 == 0) {
                node = eatSettingCells.get(j++);
            }else{
                node = eatSettingSpaces.get(k++);
            }
            if (node != null) {
                gridContent2.addRow(i, node);
                GridPane.setHgrow(node, Priority.ALWAYS);
            }
        }

        // Ids restart at 1 in each list, but display position comes from list index, because
        // initContentPage maps list index i to cell i.
        systemDatas.add(new EatInSettingData(1, "不打单模式", "不使用打印功能", "switch_un_print", false));
        systemDatas.add(new EatInSettingData(2, "拆分后厨打单", "后厨打印拆单时，相同名字的菜名，后厨拆单分别打印", "switch_split_order_in_one", false));
        systemDatas.add(new EatInSettingData(3, "声音提醒模式", "所有的声音提示，包括微信订单、外卖订单、通知信息", "switch_voice", true));
        printVoice= new EatInSettingData(4, "打印蜂鸣模式", "80打印机打印鸣笛", "switch_print_voice", true);
        systemDatas.add(printVoice);
        cus = new EatInSettingData(5, "是否启用客显", "开启则可以看到客显设备对应点餐的金额", "switch_customer_display", false);
        systemDatas.add(cus);

        systemDatas.add(new EatInSettingData(6, "拆单显示价格", "打印拆单时显示单价和总价", "switch_print_split_order", true));
        systemDatas.add(new EatInSettingData(7, "微来分机收银台收银", "微来分机收银台可对订单进行收银操作", "switch_extention_checkout", true, true));
        screen = new EatInSettingData(8, "显示副屏", "显示副屏幕", "switch_dual_panel_screen_stage", true);
        systemDatas.add(screen);

        phoneDatas.add(new EatInSettingData(1, "微来服务员收银", "在点单宝可对订单进行收银操作", "switch_checkout_authority", false, true));
        phoneDatas.add(new EatInSettingData(2, "微来服务员继续点餐", "在点单宝可以对未收银的订单继续点餐", "switch_phone_continue_order", false,true));
        phoneDatas.add(new EatInSettingData(3, "微来服务员总单", "开启则仅打印新下订单的信息，关闭则每次都打印全部菜品", "switch_total_print_new_product", false,true));
        phoneDatas.add(new EatInSettingData(4, "微来服务员下单打印客人总单", "点单宝下单，其他打印机是否打印客人总单", "switch_print_customer_order", true));
        phoneDatas.add(new EatInSettingData(5, "微来服务员下单打印厨房总单", "点单宝下单，其他打印机是否打印厨房总单", "switch_print_kitchen_order", true));
        phoneDatas.add(new EatInSettingData(6, "微来服务员下单打印结账清单", "点单宝结账，其他打印机是否打印结账清单", "switch_print_checkout_order", true));

        orderDatas.add(new EatInSettingData(1, "【属性/做法】自动弹出", "点餐界面点击商品后，自动弹出【属性/做法】窗口", "switch_perporty_method_auto_show", false));
        orderDatas.add(new EatInSettingData(2, "无属性商品【属性/做法】窗口不弹出", "无属性商品开启【属性/做法】自动弹出开关不自动弹窗", "switch_perporty_not_auto_show", false));
        scale = new EatInSettingData(3, "电子秤设置", "存在电子秤设备的情况下，选择正确的串口", "switch_electronic_scale", false);
        orderDatas.add(scale);


        cashDatas.add(new EatInSettingData(1, "结账开钱箱", "在收银界面点击结账时，自动打开钱箱", "switch_checkout_open_cash_box", false));
        cashDatas.add(new EatInSettingData(2, "打印分区模式", "在收银界面点击结账时，选择打印机", "switch_choose_printer", false, true));
        cashDatas.add(new EatInSettingData(3, "打印娃娃机二维码", "结账清单显示娃娃机二维码", "switch_wawa_machine_qr_code", false));
        unionPay = new EatInSettingData(4, "银联刷卡", "是否启用银联刷卡功能", "switch_union_pay", false, true);
        cashDatas.add(unionPay);
        cashDatas.add(new EatInSettingData(5, "微信支付、支付宝按钮合并", "微信支付和支付宝按钮，合二为一，自动判断", "switch_wx_alia_combine", false));
        cashDatas.add(new EatInSettingData(6, "混合支付", "收银界面是否启用混合支付开关", "switch_hybrid_pay", true));


        // Extra entries depend on the online method. A method other than 1 or 2 leaves only the
        // base entries and keeps onlineOrder, clearProduct, preventLoseOrder and startCountField
        // null.
        if( cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 ) {
            systemDatas.add(new EatInSettingData(9, "扫码点餐自动接单模式", "消费者扫二维码点餐，在已开台的情况下，自动接单出小票", "switch_un_receive", false,true));
            onlineOrder = new EatInSettingData(10, "扫码点餐弹窗提示", "开启则有新的堂食订单时弹窗提示，关闭则显示悬浮球提示", "switch_online_order_dialog", true);
            systemDatas.add(onlineOrder);
            systemDatas.add(new EatInSettingData(11, "自动恢复菜品状态", "上班自动把售罄和下架的菜品上架", "switch_reset_product_status", false));

            preventLoseOrder = new EatInSettingData(12, "芯烨打印机防丢单", "开启则可以设置芯烨牌子打印机且支持的防止丢单功能，\n开启后请前往打印管理设置", "switch_xinye_printer_prevent_lose_order", false);
            systemDatas.add(preventLoseOrder);

            // The staff-selection entry is added only when the branch is not multi-shift.
            if (!cateSM.isMultiShif()) {
                systemDatas.add(new EatInSettingData(13, "下单选人员", "点击下单时，弹窗选择下单人员（员工列表）", "switch_order_select_staff", false));
            }

            orderDatas.add(new EatInSettingData(4, "提交返回餐台界面", "在点餐界面点击提交按钮后，自动返回餐台界面", "switch_submit_back", false));
            orderDatas.add(new EatInSettingData(5, "不自动打印总单", "在点餐界面点击提交按钮后，不自动打印总单", "switch_auto_print_total_order", false));
            orderDatas.add(new EatInSettingData(6, "点餐界面竖直操作模式", "选中时为竖直模式，取消时为隐藏模式", "switch_order_operation_model", true));
            clearProduct = new EatInSettingData(7, "点餐返回清空未下单商品", "点餐返回，清空未下单商品","switch_order_clear_product", false);
            orderDatas.add(clearProduct);

            cashDatas.add(new EatInSettingData(7, "免清台模式", "在收银界面，完成收银后餐桌自动清台", "switch_clear_table", false));
            cashDatas.add(new EatInSettingData(8, "预结账后不返回餐台界面", "收银界面预结账点击后不返回餐桌界面", "switch_pre_checkout_go_2_main", false));
            // Only this branch shows the table tab and fills tableDatas.
            tableSwitch.setVisible(true);

            tableDatas.add(new EatInSettingData(1, "并台多台点菜", "并台选择多台点菜时，相同菜品的厨房拆单合并为一张", "switch_combine_order_print_split_order", false));
            tableDatas.add(new EatInSettingData(2, "开台选择茶位费", "开台必须选择茶位费商品", "switch_open_table_need_tea_seat", false,true));
        }
        else if ( cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2 ) {
            // Under method 2, startCount ends up at list index 9 (eight base entries plus this
            // one). That is why cell 9 receives the input field below.
            systemDatas.add(new EatInSettingData(9, "微信免接单模式", "微信下单自动接单并打印结账单", "switch_un_receive", false,true));
            EatInSettingData startCount = new EatInSettingData(10, "取餐号起步", "如：输入100，则取餐号起步数字为原取餐号加上100", "switch_take_number_starting", false);
            systemDatas.add(startCount);
            onlineOrder = new EatInSettingData(11, "扫码点餐弹窗提示", "开启则有新的堂食订单时弹窗提示，关闭则显示悬浮球提示", "switch_online_order_dialog", true);
            systemDatas.add(onlineOrder);
            systemDatas.add(new EatInSettingData(12, "自动恢复菜品状态", "上班自动把售罄和下架的菜品上架", "switch_reset_product_status", false));

            preventLoseOrder = new EatInSettingData(13, "芯烨打印机防丢单", "开启则可以设置芯烨牌子打印机且支持的防止丢单功能，\n开启后请前往打印管理设置", "switch_xinye_printer_prevent_lose_order", false);
            systemDatas.add(preventLoseOrder);

            // Beyond the multi-shift check, the staff entry here also needs the pay-eat model flag
            // to be FALSE.
            if (!cateSM.isMultiShif() && cateSM.getCurSubbranchSettingData().getIsNewPayEatModel() == MixunTableData.FALSE) {
                systemDatas.add(new EatInSettingData(14, "下单选人员", "点击下单时，弹窗选择下单人员（员工列表）", "switch_order_select_staff", false));
            }

            // Cell 9 sits in gridContent2, so the field can only show when the system list has
            // more than seven entries, which holds here: it has 13 or 14.
            EatSettingCell cell = eatSettingCells.get(9);
            startCountField = new MixunLabelFieldInteger();
            startCountField.setPromptText("请输入3位数内的取餐起步数字");
            // The field is enabled only while the switch is on, read from the same user-config key
            // the startCount entry carries. Without a saved value the text starts empty.
            startCountField.setDisable(!CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false));
            startCountField.setText(CateXmlConfig.getUserConfig().getString("take_number_starting", ""));
            cell.add(startCountField, 1, 2);
            // Toggling the entry keeps the field's enabled state in step with it and flags the
            // main pay-eat screen for refresh.
            startCount.setOnSelectedListener(new EatInSettingData.OnSelectedListener() {
                @Override
                public void onSelected(boolean flag) {
                    startCountField.setDisable(!flag);
                    cateSM.setNeedRefreshPayEatMain(true);
                }
            });

            // The value is saved when focus leaves, not per keystroke, so what gets stored is the
            // text left after the clamping listener, which may be empty.
            startCountField.setFocusedListener(isFocused->{
                if( !isFocused ) {
                    cateSM.setNeedRefreshPayEatMain(true);
                    CateXmlConfig.getUserConfig().setValue("take_number_starting", startCountField.getText()).saveConfig();
                }
            });

            // clamp the starting number to 0..999
            startCountField.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if (newValue == null) {
                        return;
                    }
                    // Integer.valueOf throws on empty or non-digit text, and the catch handles
                    // that. Examples: "-5" becomes "0"; "1234" becomes "999"; "0123" also becomes
                    // "999", because the length check reads the text, not the value. Each setText
                    // fires this listener again with the clamped text, which passes both checks
                    // and stops.
                    int value = Integer.valueOf(newValue);
                    if (value < 0) {
                        startCountField.getTextField().setText("0");
                        return;
                    }
                    if (newValue.length() > 3) {
                        startCountField.getTextField().setText("999");
                    }
                } catch (Exception e) {
                    // non-numeric input is left as is; digit strings beyond int range are clamped
                    if (newValue.matches("\\d{4,}")) {
                        startCountField.getTextField().setText("999");
                    }
                }
            });

            // The non-new model gets four more order entries and four more cash entries. The new
            // model gets only two cash entries and no order entries, so clearProduct stays null
            // there.
            if( cateSM.getCurSubbranchSettingData().getIsNewPayEatModel() == MixunTableData.FALSE ) {
                orderDatas.add(new EatInSettingData(4, "未结账打单", "提交订单后打印总单和厨房拆单，慎用", "switch_un_check_print", false, true));
                orderDatas.add(new EatInSettingData(5, "点餐优先选餐桌", "进入点餐界面，优先弹窗选择餐桌", "switch_pre_choose_table", false,true));
                orderDatas.add(new EatInSettingData(6, "点餐必选餐桌", "点餐界面必须选择餐桌才能进行收银", "switch_order_required_table", false,true));
                orderDatas.add(new EatInSettingData(7, "选餐桌输入人数", "选餐桌后必须输入就餐人数", "switch_need_input_count", false,true));

                orderDatas.add(new EatInSettingData(8, "点餐界面竖直操作模式", "选中时为竖直模式，取消时为隐藏模式", "switch_order_operation_model", true));
                clearProduct = new EatInSettingData(9, "点餐返回清空未下单商品", "点餐返回，清空未下单商品","switch_order_clear_product", false);
                orderDatas.add(clearProduct);

                cashDatas.add(new EatInSettingData(7, "收银后继续点餐", "收银后返回点餐页面", "switch_goto_order_dish", false));
                cashDatas.add(new EatInSettingData(8, "结账时不打结账单", "结账时不打结账单", "switch_un_print_checkout_order", false));

                cashDatas.add(new EatInSettingData(9, "重新结账打总单", "重新结账的订单结账将会打总单", "switch__print_total_recheckout", false));

                cashDatas.add(new EatInSettingData(10, "预结账后不返回餐台界面", "收银界面预结账点击后不返回餐桌界面", "switch_pre_checkout_go_2_main", false));
            }
            else if ( cateSM.getCurSubbranchSettingData().getIsNewPayEatModel() == MixunTableData.TRUE ) {
                // The key switch_pre_checkout_go_2_main is reused here under a different title.
                // Only one branch runs, so a list never holds it twice.
                cashDatas.add(new EatInSettingData(7, "结账时不打结账单", "结账时不打结账单", "switch_un_print_checkout_order", false));
                cashDatas.add(new EatInSettingData(8, "预结账后不关闭收银弹窗", "收银界面预结账点击后不关闭收银弹窗", "switch_pre_checkout_go_2_main", false));
            }
        }

    }

    /**
     * Groups the tab buttons, registers the re-render on selection change, then attaches the
     * print-beep listener; printVoice is never null after onCreate.
     */
    @Override
    protected void onControl() {
        systemSwitch.setToggleGroup(toggleGroup);
        phoneSwitch.setToggleGroup(toggleGroup);
        tableSwitch.setToggleGroup(toggleGroup);
        orderSwitch.setToggleGroup(toggleGroup);
        cashSwitch.setToggleGroup(toggleGroup);

        toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // keep one tab selected at all times
            if (newValue == null) {
                // Clicking the selected tab again deselects it and yields null. Reselecting
                // oldValue fires this listener a second time with oldValue as newValue, and that
                // call does the drawing, so returning here avoids drawing twice.
                if (!oldValue.isSelected()) {
                    oldValue.setSelected(true);
                    return;
                }
            }

            initContent();
        });

        super.onControl();

        // Each change of the print-beep switch passes its state straight to the app manager.
        printVoice.setOnSelectedListener(flag -> cateApp.setUsePrintVoice(flag));

    }

    /**
     * Selecting the system tab fires the group listener only if the selection actually changes, so
     * the explicit initContent call draws the page even when system was already selected. Each
     * listener below is attached only if the entry has none, so repeated calls neither stack nor
     * replace listeners.
     */
    public void initData() {
        systemSwitch.setSelected(true);
        initContent();
        super.onStartRepeat();

        if (cus != null) {
            if (cus.getOnSelectedListener() == null) {
                // Turning the customer display on opens its settings dialog; turning it off does
                // nothing here.
                cus.setOnSelectedListener(new EatInSettingData.OnSelectedListener() {
                    @Override
                    public void onSelected(boolean flag) {
                        if (flag) {
                            CateDialogHelper.showDialog(CustomerDisplayController.class);
                        }
                    }
                });
            }
        }

        if (scale != null) {
            if (scale.getOnSelectedListener() == null) {
                scale.setOnSelectedListener(flag -> {
                    if (flag) {
                        ElectronicScaleSettingController controller = CateDialogHelper.showDialog(ElectronicScaleSettingController.class);
                        RestaurantWorker restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
                        // The electronic-scale server starts only when the dialog's confirm
                        // callback fires, not when the dialog opens.
                        controller.setSettingConfirmListenner(() -> {
                            restaurantWorker.startElectronicScaleServer();
                        });
                    }
                });
            }
        }

        if (unionPay != null) {
            if (unionPay.getOnSelectedListener() == null) {
                unionPay.setOnSelectedListener(flag -> {
                    if (flag) {
                        CateDialogHelper.showDialog(FastMoneySettingController.class);
                    }
                });
            }
        }

        if( screen != null ) {
            if (screen.getOnSelectedListener() == null) {
                screen.setOnSelectedListener(flag -> {
                    // This listener ignores flag. With more than one screen, it creates the dual
                    // pane if no stage is registered under that name, and otherwise shows or
                    // closes the existing stage according to whether it is showing. With one
                    // screen it does nothing.
                    if (Screen.getScreens().size() > 1) {
                        Stage stage = MXStateManager.findStage("dual_panel_state");
                        if (stage == null) {
                            CateAppManager.getInstance().getRestaurantWorker().showDualPane();
                        } else {
                            if (stage.isShowing()) {
                                stage.close();
                            } else {
                                stage.show();
                            }
                        }
                        // Runs after every toggle on a multi-screen setup, with null, empty and
                        // zero arguments.
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(null, "", 0, null);
                    }
                });
            }
        }

        // onlineOrder is null when the online method is neither 1 nor 2, so the check is needed
        // here.
        if( onlineOrder != null ) {
            if (onlineOrder.getOnSelectedListener() == null) {
                onlineOrder.setOnSelectedListener(flag -> {
                    if( flag ) {
                        CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(false);
                    }else{
                        // The off path writes and saves the config key itself, then resets the
                        // float ball's position before showing it.
                        CateXmlConfig.getUserConfig().setValue("switch_online_order_dialog", false).saveConfig();
                        CateAppManager.getInstance().getRestaurantWorker().floatXYReset();
                        CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                    }
                });
            }
        }

        if( clearProduct != null ) {
            if (clearProduct.getOnSelectedListener() == null) {
                clearProduct.setOnSelectedListener(flag -> {
                    if( flag ) {
                        // Enabling clears the serialized order-detail map at once; disabling
                        // changes nothing here.
                        CateSerializableManager.getInstance().getOrderDetailDataHsahMap().clear();
                    }
                });
            }
        }

        if( preventLoseOrder != null ) {
            if (preventLoseOrder.getOnSelectedListener() == null) {
                preventLoseOrder.setOnSelectedListener(flag -> {
                    if( flag ) {
                        // Enabling only shows a toast; the per-printer setup happens elsewhere, as
                        // the message says.
                        CateDialogHelper.showToastDialog("开启成功，请前往打印管理进行设置", 2);
                    }else{
                        // Disabling runs on a cached background thread, because it reads the whole
                        // printer table and calls closeCheck for each printer. Null rows and rows
                        // whose ip is not a valid IP are skipped.
                        MXThreadManager.executeCached(() -> {
                            List<PrinterDeviceData> list = cateApp.getCateTableManager().getPrinterDeviceTable().getAllDataList();
                            for (PrinterDeviceData data : list) {
                                if (data != null) {
                                    if (MXUtilsNetwork.isIp(data.getIp())) {
                                        // The config flag is written under getIp_() while
                                        // closeCheck receives getIp(). The config is saved once,
                                        // after the loop, rather than per printer.
                                        CateXmlConfig.getUserConfig().setValue(data.getIp_(), false);
                                        MXNetworkPrinter.getInstance().closeCheck(data.getIp());
                                    }
                                }
                            }
                            CateXmlConfig.getUserConfig().saveConfig();
                        });
                    }
                });
            }
        }
    }

    /**
     * Draws only the list of the selected tab; with no selection nothing is redrawn. The
     * take-number field is visible and managed only on the system tab, so on other tabs it takes
     * no layout space inside cell 9.
     */
    private void initContent() {
        if( startCountField != null ) {
            startCountField.setVisible(toggleGroup.getSelectedToggle() == systemSwitch);
            startCountField.setManaged(toggleGroup.getSelectedToggle() == systemSwitch);
        }
        if (toggleGroup.getSelectedToggle() == systemSwitch) {
            initContentPage(systemDatas);
        }

        if (toggleGroup.getSelectedToggle() == phoneSwitch) {
            initContentPage(phoneDatas);
        }

        if (toggleGroup.getSelectedToggle() == orderSwitch) {
            initContentPage(orderDatas);
        }

        if (toggleGroup.getSelectedToggle() == cashSwitch) {
            initContentPage(cashDatas);
        }

        if (toggleGroup.getSelectedToggle() == tableSwitch) {
            initContentPage(tableDatas);
        }
    }

    /**
     * Maps list index i to cell i and hides the unused cells. Example with the six phone entries:
     * cells 0–5 are shown, cells 6–13 hidden, spacers 0–4 shown, spacer 5 onward hidden, and
     * gridContent2 hidden since 6 ≤ 7. Entries past the fourteenth would never be shown.
     */
    private void initContentPage(List<EatInSettingData> datas) {
        for (int i = 0; i < 14; i++) {
            EatSettingCell cell = eatSettingCells.get(i);
            if (i < datas.size()) {

                cell.setVisible(true);
                cell.getController().setData(datas.get(i));

                // Needed because there are 12 spacers for 14 cells, so cells 12 and 13 have no
                // spacer index. Spacer i is shown only when another entry follows index i.
                if (i < eatSettingSpaces.size()) {
                    eatSettingSpaces.get(i).setVisible(i < datas.size() - 1);
                }
            } else {
                cell.setVisible(false);

                if (i < eatSettingSpaces.size()) {
                    eatSettingSpaces.get(i).setVisible(false);
                }
            }
        }

        // gridContent2 holds cells 7 and up, so it is shown only when the list has more than seven
        // entries.
        if( datas.size() > 7 ) {
            gridContent2.setVisible(true);
        }
        else {
            gridContent2.setVisible(false);
        }
    }

    /**
     * FXML close handler that hands navigation back to the main pane; this method writes no
     * settings.
     */
    @FXML
    public void onClose() {
        cateApp.go2MainPane();
    }

}
