/*
 * Builds a settings screen with five tabs, each backed by a list of EatInSettingData entries that
 * share one fixed pool of 14 EatSettingCell views and 12 spacer labels laid out across two grids.
 * onCreate creates the pool and the entries, and adds extra order, table and cash entries
 * according to the branch's online method. onControl puts the tab buttons into one toggle group
 * whose changes call initContent. initData selects the system tab, fills the page and attaches
 * change listeners to up to five particular entries. initContentPage rebinds the pool to the
 * selected list, so switching tabs never creates new cells.
 */
package io.ixdenor.pc.extend.cashdesk.controller.setting;

import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CustomerDisplayController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ElectronicScaleSettingController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.EatInSettingData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.EatSettingCell;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class EatInSettingController extends MXController {
    public static String PANE_NAME = "setting/eat_in_setting_pane";

    @FXML
    ToggleButton systemSwitch;
    @FXML
    ToggleButton phoneSwitch;
    @FXML
    ToggleButton tableSwitch;
    @FXML
    ToggleButton orderSwitch;
    @FXML
    ToggleButton cashSwitch;
    @FXML
    GridPane gridContent1;
    @FXML
    GridPane gridContent2;

    /**
     * Single-selection group for the five tab buttons; the selected toggle decides which data list
     * initContent shows.
     */
    private ToggleGroup toggleGroup;
    private CateAppManager cateApp;
    /**
     * Fixed pool of 14 cells (7 per grid) reused by every tab; pages rebind data into these cells
     * instead of rebuilding them.
     */
    private List<EatSettingCell> eatSettingCells;
    private List<Label> eatSettingSpaces;

    /**
     * One list per tab; phoneDatas gets no entries in onCreate, and tableDatas gets one only when
     * the online method is 1.
     */
    private List<EatInSettingData> systemDatas;
    private List<EatInSettingData> phoneDatas;
    private List<EatInSettingData> tableDatas;
    private List<EatInSettingData> orderDatas;
    private List<EatInSettingData> cashDatas;

    /**
     * Kept as fields so initData can attach listeners to these entries; clearProduct stays null
     * unless the online method is 1 or 2.
     */
    private EatInSettingData cus;
    private EatInSettingData scale;
    private EatInSettingData screen;
    private EatInSettingData onlineOrder;
    private EatInSettingData clearProduct;

    @Override
    protected void onCreate() {
        super.onCreate();
        cateApp = CateAppManager.getInstance();
        toggleGroup = new ToggleGroup();
        eatSettingCells = new ArrayList<>();
        eatSettingSpaces = new ArrayList<>();
        systemDatas = new ArrayList<>();
        phoneDatas = new ArrayList<>();
        tableDatas = new ArrayList<>();
        orderDatas = new ArrayList<>();
        cashDatas = new ArrayList<>();

        CateSerializableManager cateSM = CateSerializableManager.getInstance();

        // The counts must match the grid loops below: 2 grids × 7 even rows = 14 cells, and 2
        // grids × 6 odd rows = 12 spacers.
        for (int i = 0; i < 14; i++) {
            eatSettingCells.add(new EatSettingCell());
        }
        for (int i = 0; i < 12; i++) {
            Label space = new Label();
            space.getStyleClass().add("label-space");
            space.setVisible(false);
            eatSettingSpaces.add(space);
        }

        // Cells go on even rows, spacer labels on odd rows; the second grid continues where the first stops
        int j = 0, k = 0;
        for (int i = 0; i < 13; i++) {
            Node node = null;
            if (i % 2 == 0) {
                node = eatSettingCells.get(j++);
            } else {
                node = eatSettingSpaces.get(k++);
            }
            gridContent1.addRow(i, node);
            GridPane.setHgrow(node, Priority.ALWAYS);
        }
        // After the first loop j is 7 and k is 6, so this grid takes cells 7–13 and spacers 6–11,
        // using up both pools exactly.
        for (int i = 0; i < 13; i++) {
            Node node = null;
            if (i % 2 == 0) {
                node = eatSettingCells.get(j++);
            } else {
                node = eatSettingSpaces.get(k++);
            }
            gridContent2.addRow(i, node);
            GridPane.setHgrow(node, Priority.ALWAYS);
        }
        // Hidden by default; initContentPage shows it only when a page has more than 7 entries.
        gridContent2.setVisible(false);

        cus = new EatInSettingData(1, "是否启用客显", "开启则可以看到客显设备对应点餐的金额",
                "switch_customer_display", false);
        systemDatas.add(cus);
        screen = new EatInSettingData(2, "显示副屏", "显示副屏幕", "switch_dual_panel_screen_stage", true);
        systemDatas.add(screen);
        onlineOrder = new EatInSettingData(3, "扫码点餐弹窗提示", "开启则有新的堂食订单时弹窗提示，关闭则显示悬浮球提示",
                "switch_online_order_dialog", true);
        systemDatas.add(onlineOrder);
        systemDatas.add(new EatInSettingData(4, "下单选人员", "点击下单时，弹窗选择下单人员（员工列表）",
                "switch_order_select_staff", false));

        orderDatas.add(new EatInSettingData(1, "属性/做法自动弹出", "点餐界面点击商品后，自动弹出属性/做法窗口",
                "switch_perporty_method_auto_show", false));
        orderDatas.add(new EatInSettingData(2, "无属性商品【属性/做法】窗口不弹出", "无属性商品开启【属性/做法】自动弹出开关不自动弹窗",
                "switch_perporty_not_auto_show", false));
        scale = new EatInSettingData(3, "电子秤设置", "存在电子秤设备的情况下，选择正确的串口", "switch_electronic_scale",
                false);
        orderDatas.add(scale);
        cashDatas.add(new EatInSettingData(1, "结账开钱箱", "在收银界面点击结账时，自动打开钱箱", "switch_checkout_open_cash_box",
                false));
        cashDatas.add(new EatInSettingData(2, "微信支付、支付宝按钮合并", "微信支付和支付宝按钮，合二为一，自动判断",
                "switch_wx_alia_combine", false));
        cashDatas.add(new EatInSettingData(3, "混合支付", "收银界面是否启用混合支付开关", "switch_hybrid_pay", true));
        cashDatas.add(new EatInSettingData(4, "预结账后不返回餐台界面", "收银界面预结账点击后不返回餐桌界面",
                "switch_pre_checkout_go_2_main", false));

        // The entry ids restart in each list. Method 1 adds three order entries and one table
        // entry; method 2 adds five order entries and one cash entry; any other value adds
        // nothing.
        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
            orderDatas.add(
                    new EatInSettingData(4, "提交返回餐台界面", "在点餐界面点击提交按钮后，自动返回餐台界面", "switch_submit_back", false));
            orderDatas.add(new EatInSettingData(5, "点餐界面竖直操作模式", "选中时为竖直模式，取消时为隐藏模式", "switch_order_operation_model", true));
            clearProduct = new EatInSettingData(6, "点餐返回清空未下单商品", "点餐返回，清空未下单商品",
                    "switch_order_clear_product", false);
            orderDatas.add(clearProduct);
            tableDatas.add(new EatInSettingData(5, "开台选择茶位费", "开台必须选择茶位费商品", "switch_open_table_need_tea_seat", false));
        } else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
            orderDatas.add(new EatInSettingData(4, "点餐优先选餐桌", "进入点餐界面，优先弹窗选择餐桌", "switch_pre_choose_table", false));
            orderDatas.add(new EatInSettingData(5, "点餐必选餐桌", "点餐界面必须选择餐桌才能进行收银", "switch_order_required_table", false));
            orderDatas.add(new EatInSettingData(6, "选餐桌输入人数", "选餐桌后必须输入就餐人数", "switch_need_input_count", false));
            orderDatas.add(new EatInSettingData(7, "点餐界面竖直操作模式", "选中时为竖直模式，取消时为隐藏模式", "switch_order_operation_model", true));
            clearProduct = new EatInSettingData(8, "点餐返回清空未下单商品", "点餐返回，清空未下单商品", "switch_order_clear_product", false);
            orderDatas.add(clearProduct);
            cashDatas.add(new EatInSettingData(5, "收银后继续点餐", "收银后返回点餐页面", "switch_goto_order_dish", false));
        }
    }

    public void initData() {
        // Makes the system tab the current selection before the page is filled, so initContent has
        // a tab to match.
        systemSwitch.setSelected(true);
        initContent();

        super.onStartRepeat();

        // Each listener is attached only when none is set yet, so calling initData again does not
        // replace the handlers. Turning this switch on opens the customer display dialog.
        if (cus != null && cus.getOnSelectedListener() == null) {
            cus.setOnSelectedListener(flag -> {
                if (flag) {
                    CateDialogHelper.showDialog(CustomerDisplayController.class);
                }
            });
        }
        if (scale != null && scale.getOnSelectedListener() == null) {
            // When the switch is turned on, the scale dialog opens; confirming it starts the
            // electronic scale server.
            scale.setOnSelectedListener(flag -> {
                if (flag) {
                    CateDialogHelper.showDialog(ElectronicScaleSettingController.class)
                            .setSettingConfirmListenner(new ElectronicScaleSettingController.SettingConfirmListenner() {
                        @Override
                        public void onConfirm() {
                            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
                        }
                    });
                }
            });
        }
        if (screen != null && screen.getOnSelectedListener() == null) {
            // The flag is ignored. With more than one screen, each change creates the dual pane if
            // no stage is named "dual_panel_state", otherwise it flips that stage between shown
            // and closed. It then calls dualPanelOrder with null, empty and zero arguments. With
            // one screen, nothing happens.
            screen.setOnSelectedListener(flag -> {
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
                    CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(null, "", 0, null);
                }
            });
        }

        if (onlineOrder != null && onlineOrder.getOnSelectedListener() == null) {
            // Turning the switch on clears the floating indicator status. Turning it off writes
            // false to the same config key, resets the float's position, then shows the float.
            onlineOrder.setOnSelectedListener(flag -> {
                if (flag) {
                    CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(false);
                } else {
                    CateXmlConfig.getUserConfig().setValue("switch_online_order_dialog", false).saveConfig();
                    CateAppManager.getInstance().getRestaurantWorker().floatXYReset();
                    CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                }
            });
        }
        if (clearProduct != null && clearProduct.getOnSelectedListener() == null) {
            // Turning the switch on clears the order detail map held by CateSerializableManager.
            clearProduct.setOnSelectedListener(flag -> {
                if (flag) {
                    CateSerializableManager.getInstance().getOrderDetailDataHsahMap().clear();
                }
            });
        }
    }

    @Override
    protected void onControl() {
        systemSwitch.setToggleGroup(toggleGroup);
        phoneSwitch.setToggleGroup(toggleGroup);
        tableSwitch.setToggleGroup(toggleGroup);
        orderSwitch.setToggleGroup(toggleGroup);
        cashSwitch.setToggleGroup(toggleGroup);

        // Keep one tab selected: re-select the old tab when the user deselects it
        toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // Clicking the selected tab deselects it and gives null here; re-selecting it fires
            // this listener again with a non-null value, which then reaches initContent.
            if (newValue == null && !oldValue.isSelected()) {
                oldValue.setSelected(true);
            } else {
                initContent();
            }
        });
        super.onControl();
    }

    private void initContent() {
        // Only the list of the selected tab is rendered; if no toggle is selected, the page is
        // left unchanged.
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

    private void initContentPage(List<EatInSettingData> datas) {
        // Only the first 10 cells and spacers are updated here, so entries past index 9 are never
        // shown. Spacer i is visible only when cell i has an entry and a later entry exists. For
        // example, with 4 entries cells 0–3 are visible, spacers 0–2 are visible, and everything
        // from index 4 on is hidden.
        for (int i = 0; i < 10; i++) {
            EatSettingCell cell = eatSettingCells.get(i);
            if (i < datas.size()) {
                cell.setVisible(true);
                cell.getController().setData(datas.get(i));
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
        // The first grid holds 7 cells, so the second grid is needed only beyond that. For
        // example, the 8 order entries under method 2 make it visible.
        if (datas.size() > 7) {
            gridContent2.setVisible(true);
        } else {
            gridContent2.setVisible(false);
        }
    }

    @FXML
    public void onClose() {
        cateApp.go2MainPane();
    }
}
