/*
 * Drives the cash desk home screen: a bottom bar of module tiles, a centre area that swaps in the
 * selected module's pane, a notice list with an unread badge, and top-bar actions such as cash
 * box, full screen, settings and exit. onCreate picks the tile set for single-shift or multi-shift
 * mode and fills the id maps before moduleApp reads them. Each module click stores a button fx:id
 * in selectModule and reruns moduleApp, which rebuilds the bar, re-marks the selection and loads
 * the pane through changeMainPane. onControl wires the listeners that refresh notices, hide
 * pop-ups on outside clicks and track full-screen changes.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.sun.javafx.css.StyleManager;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.javafx.aspectj.MXRunOnFxSchedule;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXInitPane;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.application.MainApplication;
import io.ixdenor.pc.cashdesk.controller.dialog.CashBoxPwdController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.CloseWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.ModuleLockController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.controller.main.MainEatInController;
import io.ixdenor.pc.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.cashdesk.controller.main.MainPayEatController;
import io.ixdenor.pc.cashdesk.controller.main.MainSettingManageController;
import io.ixdenor.pc.cashdesk.controller.main.child.CateOfficialWebsiteController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.WindowEvent;

/**
 * 首页
 */
public class MainPaneController extends MXController {

    public static String PANE_NAME = "main_pane";
    @FXML
    private BorderPane rootPane;

    // 缓存功能与布局映射列表
    private HashMap<String, String> paneMaps;

    // 实时时间显示
    @FXML
    private Label lbTime;
    // 网络IP
    @FXML
    private Label lbIp;
    // 网络连接按钮
    @FXML
    private Button btnNetWork;
    // 网络按钮连接弹出框
    @FXML
    private VBox vboxNetWork;


    // 顶部公告
    @FXML
    private GridPane gpHome;
    @FXML
    private GridPane gdQuick;
    @FXML
    private GridPane gdQuickMS;
    // 首页大厅配置列表
    @FXML
    private HBox hboxModule;
    // 首页大厅配置
    @FXML
    private BorderPane bpHomeSetting;
    // 消息数字
    @FXML
    private Label lbMessage;

    // 模块开关列表
    // 堂食
    @FXML
    private VBox moduleEatin;
    // 外卖
    @FXML
    private VBox moduleTakeout;
    // 设置
    @FXML
    private VBox moduleSettings;
    // 财务
    @FXML
    private VBox moduleFinance;
    // 排队
    @FXML
    private VBox moduleQueue;
    // 会员
    @FXML
    private VBox moduleMember;
    // 锁屏
    @FXML
    private VBox moduleLockScreen;
    // 下班
    @FXML
    private VBox moduleOffDuty;
    // 自助点餐
    @FXML
    private VBox moduleTakeself;
    // 预定
    @FXML
    private VBox moduleBook;
    // 营销(充值)
    @FXML
    private VBox moduleMarket;
    // 团购券
    @FXML
    private VBox moduleCollection;
    // 当前选中的模块
    private String selectModule = "";
    /**
     * Holds the last selection that was not the lock screen, so moduleApp can restore it after
     * showing the lock screen.
     */
    private String selectModuleTemp = "";
    // 模板列表
    private HashMap<String, VBox> moduleMap;

    /**
     * Button fx:id to the button itself, so moduleApp can clear and add the selected style by id.
     */
    private HashMap<String, Button> btnMap;
    /**
     * Button fx:id to the style class added to that button only while its module is selected;
     * modules without an entry get no button style change.
     */
    private HashMap<String, String> btnStyle;

    @FXML
    private Button btnEatin;
    @FXML
    private Button btnTakeout;
    @FXML
    private Button btnSettings;
    @FXML
    private Button btnFinance;
    @FXML
    private Button btnQueue;
    @FXML
    private Button btnLockScreen;
    @FXML
    private Button btnOffDuty;
    @FXML
    private Button btnMember;
    @FXML
    private Button btnTakeself;
    @FXML
    private Button btnBook;
    @FXML
    private Button btnMarket;
    @FXML
    private Button btnCollection;
    // 对有给vbox操作的按钮
    private HashMap<AppModuleData, VBox> moduleSortMap;
    /**
     * Bar tiles in the order of the module key arrays in ApplicationConfig: moduleApp pairs the
     * i-th tile with the i-th key, so the two orders must stay aligned.
     */
    private ArrayList<VBox> vboxs;
    @FXML
    private ListView<AppNoticeData> lvAppNotice;
    //初始化刷新
    private CateSerializableManager cateSM;
    @FXML
    private Button lbTakeself;
    @FXML
    private Button lbQueue;
    @FXML
    private Button lbBook;
    @FXML
    private Button lbMarketing;
    @FXML
    private Button lbAccount;
    @FXML
    private Button lbSetting;
    @FXML
    private Button lbCashBox;
    @FXML
    private Button lbFullScreen;

    @FXML
    private Button lbAccountMS;
    @FXML
    private Button lbSettingMS;

    /**
     * Synthetic notice placed at the top of the notice list while dine-in orders wait; it is
     * recognised by identity in the selection listener and is never stored in the notice table.
     */
    private AppNoticeData appNoticeData;

    public MainPaneController() {

    }

    /**
     * Kept as a field because fullScreen swaps its style classes every time the full-screen state
     * changes.
     */
    Label lbFullScreenG = new Label();

    @Override
    protected void onCreate() {

        // 营业初始化时先就进行时间同步
        CateAppManager.getInstance().getRestaurantWorker().syncSystemTime();
        // The synthetic notice starts unread so the list cell renders it as a new item.
        CateAppManager.getInstance().getRestaurantWorker().resetProduct();
        appNoticeData = new AppNoticeData();
        appNoticeData.setIsRead(MixunTableData.FALSE);
        // 初始化刷新
        cateSM = CateSerializableManager.getInstance();
        // In the new pay-then-eat model the "switch_un_check_print" user setting is forced off and
        // saved on each start.
        if (cateSM.getCurSubbranchSettingData().getIsNewPayEatModel() == MixunTableData.TRUE) {
            CateXmlConfig.getUserConfig().setValue("switch_un_check_print", false)
                    .saveConfig();
        }
        // Registers the application stylesheet for the whole app through the JavaFX StyleManager,
        // so later scenes and dialogs pick up the same classes.
        StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL("application").toExternalForm());

        // 公告列表自定义格式
        lvAppNotice.setCellFactory(MXListCell.forListView(AppNoticeData.class, "listcell/notice_list_cell"));
        // vbox与页面的map映射
        paneMaps = new HashMap<>();
        moduleMap = new HashMap<>();
        btnMap = new HashMap<>();
        btnStyle = new HashMap<>();
        moduleSortMap = new HashMap<>();
        vboxs = new ArrayList<>();
        // Multi-shift mode keeps six tiles and the MS quick-action grid; the other mode keeps
        // twelve tiles and the normal grid. The hidden grid is also unmanaged so it takes no
        // layout space.
        if (cateSM.isMultiShif()) {
            vboxs.add(moduleEatin);
            vboxs.add(moduleFinance);
            vboxs.add(moduleSettings);
            vboxs.add(moduleMember);
            vboxs.add(moduleOffDuty);
            vboxs.add(moduleLockScreen);
            gdQuick.setVisible(false);
            gdQuick.setManaged(false);
            gdQuickMS.setVisible(true);
            gdQuickMS.setManaged(true);
        } else {
            vboxs.add(moduleEatin);
            vboxs.add(moduleTakeout);
            vboxs.add(moduleTakeself);
            vboxs.add(moduleQueue);
            vboxs.add(moduleBook);
            vboxs.add(moduleMarket);
            vboxs.add(moduleFinance);
            vboxs.add(moduleCollection);
            vboxs.add(moduleSettings);
            vboxs.add(moduleMember);
            vboxs.add(moduleOffDuty);
            vboxs.add(moduleLockScreen);
            gdQuickMS.setVisible(false);
            gdQuickMS.setManaged(false);
            gdQuick.setVisible(true);
            gdQuick.setManaged(true);
        }
        // Must run before moduleApp, which reads paneMaps, moduleMap, btnMap and btnStyle.
        initPaneData();
        //初始化数据
        moduleApp();
        //公告模块
        showAppNotice();
        //首页按钮
        showHomeButton();
        // 全屏设置
        fullScreen(MXStateManager.findMainStage().isFullScreen());
        // 多班次时 显示系统托盘，关闭系统托盘
        try {
            // The tray is enabled once: the flag is cleared first, so later starts skip this. Any
            // exception from enabling it is swallowed and start-up continues.
            if (cateSM.isMultiShif() && cateSM.isEnableTray()) {
                cateSM.setEnableTray(false);
                MainApplication.enableTray(MXStateManager.findMainStage());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Gives each quick-action button a Label graphic whose style class supplies the icon, then
     * hides the buttons whose modules are off. A null or empty module list leaves every button
     * visible.
     */
    private void showHomeButton() {
        Label lbTakeselfG = new Label();
        lbTakeselfG.getStyleClass().add("label-take-self-graphic");
        lbTakeself.setGraphic(lbTakeselfG);

        Label lbQueueG = new Label();
        lbQueueG.getStyleClass().add("label-queue-graphic");
        lbQueue.setGraphic(lbQueueG);

        Label lbBookG = new Label();
        lbBookG.getStyleClass().add("label-book-graphic");
        lbBook.setGraphic(lbBookG);

        Label lbMarketingG = new Label();
        lbMarketingG.getStyleClass().add("label-marketing-graphic");
        lbMarketing.setGraphic(lbMarketingG);

        Label lbAccountG = new Label();
        lbAccountG.getStyleClass().add("label-account-graphic");
        lbAccount.setGraphic(lbAccountG);

        Label lbAccountGMS = new Label();
        lbAccountGMS.getStyleClass().add("label-account-graphic");
        lbAccountMS.setGraphic(lbAccountGMS);

        Label lbSettingG = new Label();
        lbSettingG.getStyleClass().add("label-setting-graphic");
        lbSetting.setGraphic(lbSettingG);

        Label lbCashBoxG = new Label();
        lbCashBoxG.getStyleClass().add("label-cash-box-graphic");
        lbCashBox.setGraphic(lbCashBoxG);

        lbFullScreenG.getStyleClass().add("label-full-screen-graphic");
        lbFullScreen.setGraphic(lbFullScreenG);

        Label lbSettingGMS = new Label();
        lbSettingGMS.getStyleClass().add("label-setting-graphic");
        lbSettingMS.setGraphic(lbSettingGMS);

        List<String> modules = CateSerializableManager.getInstance().getCurSubbranchSettingData().getAppModuleList();
        if (modules == null || modules.size() <= 0) {
            return;
        }

        // Absent module keys hide the matching button and drop it from layout; for example a list
        // of only "eatIn" and "queue" hides self-take, booking and marketing but keeps the queue
        // button.
        if (!modules.contains("selfTake")) {
            lbTakeself.setVisible(false);
            lbTakeself.setManaged(false);
        }
        if (!modules.contains("queue")) {
            lbQueue.setVisible(false);
            lbQueue.setManaged(false);
        }
        if (!modules.contains("appoint")) {
            lbBook.setVisible(false);
            lbBook.setManaged(false);
        }
        if (!modules.contains("market")) {
            lbMarketing.setVisible(false);
            lbMarketing.setManaged(false);
        }

    }


    /**
     * Fills the four id maps for the current mode; pane names are either literal paths or a
     * controller's PANE_NAME.
     */
    private void initPaneData() {

        if (cateSM.isMultiShif()) {
            paneMaps.put(btnEatin.getId(), "main/multi_shift_eat_in");
            paneMaps.put(btnSettings.getId(), MainSettingManageController.PANE_NAME);
            paneMaps.put(btnFinance.getId(), "main/main_finance");
            paneMaps.put(btnLockScreen.getId(), "main/main_lock_screen");
            paneMaps.put(btnOffDuty.getId(), "main/multi_shift_off_duty");
            paneMaps.put(btnMember.getId(), "main/main_member_manage");

            moduleMap.put(btnEatin.getId(), moduleEatin);
            moduleMap.put(btnSettings.getId(), moduleSettings);
            moduleMap.put(btnFinance.getId(), moduleFinance);
            moduleMap.put(btnLockScreen.getId(), moduleLockScreen);
            moduleMap.put(btnOffDuty.getId(), moduleOffDuty);
            moduleMap.put(btnMember.getId(), moduleMember);

            btnMap.put(btnEatin.getId(), btnEatin);
            btnMap.put(btnSettings.getId(), btnSettings);
            btnMap.put(btnFinance.getId(), btnFinance);
            btnMap.put(btnLockScreen.getId(), btnLockScreen);
            btnMap.put(btnOffDuty.getId(), btnOffDuty);
            btnMap.put(btnMember.getId(), btnMember);

            btnStyle.put(btnSettings.getId(), "button-setting-unset");
            btnStyle.put(btnFinance.getId(), "button-finance-unset");

        } else {
            // The eat-in pane depends on the ordering method: eat-then-pay, pay-then-eat (new or
            // old model) or fast food. For any other method no eat-in entry is added, so selecting
            // eat-in leaves the centre pane unchanged.
            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
                paneMaps.put(btnEatin.getId(), "main/main_eat_in_first");
            } else if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_PAY_EAT) {
                // 新版本 支付点餐模式
                if (cateSM.getCurSubbranchSettingData().getIsNewPayEatModel() == MixunTableData.TRUE) {
                    paneMaps.put(btnEatin.getId(), MainPayEatController.PANE_NAME);
                } else {
                    paneMaps.put(btnEatin.getId(), "main/main_eat_in");
                }
            } else if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_FAST_FOOD) {
                paneMaps.put(btnEatin.getId(), "main/main_fast_food");
            }
            paneMaps.put(btnTakeout.getId(), "main/main_take_out");
            paneMaps.put(btnSettings.getId(), MainSettingManageController.PANE_NAME);
            paneMaps.put(btnFinance.getId(), "main/main_finance");
            paneMaps.put(btnQueue.getId(), "main/main_queue");
            paneMaps.put(btnLockScreen.getId(), "main/main_lock_screen");
            paneMaps.put(btnOffDuty.getId(), "main/main_off_duty");
            paneMaps.put(btnMember.getId(), "main/main_member_manage");
            paneMaps.put(btnTakeself.getId(), "main/main_take_self");
            paneMaps.put(btnBook.getId(), "main/main_book");
            paneMaps.put(btnMarket.getId(), "main/main_marketing");
            paneMaps.put(btnCollection.getId(), "main/main_collection");

            moduleMap.put(btnEatin.getId(), moduleEatin);
            moduleMap.put(btnTakeout.getId(), moduleTakeout);
            moduleMap.put(btnSettings.getId(), moduleSettings);
            moduleMap.put(btnFinance.getId(), moduleFinance);
            moduleMap.put(btnQueue.getId(), moduleQueue);
            moduleMap.put(btnLockScreen.getId(), moduleLockScreen);
            moduleMap.put(btnOffDuty.getId(), moduleOffDuty);
            moduleMap.put(btnMember.getId(), moduleMember);
            moduleMap.put(btnTakeself.getId(), moduleTakeself);
            moduleMap.put(btnBook.getId(), moduleBook);
            moduleMap.put(btnMarket.getId(), moduleMarket);
            moduleMap.put(btnCollection.getId(), moduleCollection);

            btnMap.put(btnEatin.getId(), btnEatin);
            btnMap.put(btnTakeout.getId(), btnTakeout);
            btnMap.put(btnSettings.getId(), btnSettings);
            btnMap.put(btnFinance.getId(), btnFinance);
            btnMap.put(btnQueue.getId(), btnQueue);
            btnMap.put(btnLockScreen.getId(), btnLockScreen);
            btnMap.put(btnOffDuty.getId(), btnOffDuty);
            btnMap.put(btnMember.getId(), btnMember);
            btnMap.put(btnTakeself.getId(), btnTakeself);
            btnMap.put(btnBook.getId(), btnBook);
            btnMap.put(btnMarket.getId(), btnMarket);
            btnMap.put(btnCollection.getId(), btnCollection);

            btnStyle.put(btnSettings.getId(), "button-setting-unset");
            btnStyle.put(btnFinance.getId(), "button-finance-unset");
            btnStyle.put(btnQueue.getId(), "button-queue-unset");
            btnStyle.put(btnTakeself.getId(), "button-take-self-unset");
            btnStyle.put(btnBook.getId(), "button-book-unset");
            btnStyle.put(btnMarket.getId(), "button-market-unset");
            btnStyle.put(btnCollection.getId(), "button-collection-unset");
        }
    }

    /**
     * The init* methods let other code switch modules with the same effect as clicking the tile.
     */
    public void initTakeout() {
        onTakeout();
    }

    public void initEat() {
        onEatin();
    }

    public void initTakeSelf() {
        onTakeself();
    }

    public void initOffDuty() {
        onOffDuty();
    }

    /**
     * True whenever the eat-in module is selected, whatever the ordering method.
     */
    public boolean getFastFoodSelect() {
        return selectModule.equals(btnEatin.getId());
    }

    public boolean isTakeout() {
        return selectModule.equals(btnTakeout.getId());
    }

    public boolean isTakeself() {
        return selectModule.equals(btnTakeself.getId());
    }

    public boolean isBook() {
        return selectModule.equals(btnBook.getId());
    }

    public boolean isMember() {
        return selectModule.equals(btnMember.getId());
    }

    public boolean isCollection() {
        return selectModule.equals(btnCollection.getId());
    }

    @Override
    protected void onControl() {
        // 监听网络连接
        ChangeListener<Boolean> listener = (observable, oldValue, newValue) -> {
            if (CateAppManager.getInstance().isServerConnect()) {
                return;
            }
            // The panel must be hidden before a new one is shown, so hovering again during the 3 s
            // window starts no second timer.
            if (newValue && !vboxNetWork.isManaged() && !vboxNetWork.isVisible()) {
                vboxNetWork.setVisible(true);
                vboxNetWork.setManaged(true);
                // Sleeps off the FX thread, then hides the panel back on the FX thread with
                // Platform.runLater, since scene nodes must be changed there.
                MXThreadManager.executeCached(() -> {
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Platform.runLater(() -> {
                        vboxNetWork.setVisible(false);
                        vboxNetWork.setManaged(false);
                    });
                });
            }
        };
        btnNetWork.hoverProperty().addListener(listener);
        lbIp.hoverProperty().addListener(listener);
        // 设置弹窗优化
        MXStateManager.findMainStage().addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            // 不在区域内 设置框隐藏
            if (!(gpHome.isHover() || lbMessage.isHover() || bpHomeSetting.isHover())) {
                bpHomeSetting.setVisible(false);
                bpHomeSetting.setManaged(false);
            }
            // 在设置框里操作后 模块选择隐藏
            if (MXController.getController(MainEatInFirstController.class) != null && !moduleEatin.isHover()) {
                MXController.getController(MainEatInFirstController.class).showOpreate1(false);
            }
            if (MXController.getController(MainEatInFirstController.class) != null) {
                MXController.getController(MainEatInFirstController.class).hideOperation();
            }
            if (MXController.getController(MainEatInController.class) != null && !moduleEatin.isHover()) {
                MXController.getController(MainEatInController.class).showOpreate(false);
            }
            // 皮肤设置处理
            if (MXController.getController(MainSettingManageController.class) != null) {
                MXController.getController(MainSettingManageController.class).hideSkin();
            }
        });

        //公告监听
        addObservable(CateAppManager.getInstance()
                        .getCateTableManager()
                        .getAppNoticeTable()
                        .getTableObservable(),
                (MXDataObserverFx) observer -> {
                    showAppNotice();
                });

        // Only the table holding pending dine-in orders for the current ordering method is
        // watched, so the synthetic notice's count stays current.
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
            addObservable(CateAppManager.getInstance()
                            .getCateTableManager()
                            .getShoppingCartTable()
                            .getTableObservable(),
                    (MXDataObserverFx) observer -> {
                        showAppNotice();
                    });
        } else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_PAY_EAT) {
            addObservable(CateAppManager.getInstance()
                            .getCateTableManager()
                            .getOrderInfoTable()
                            .getTableObservable(),
                    (MXDataObserverFx) observer -> {
                        showAppNotice();
                    });
        }


        // Handles both the synthetic pending-order entry and ordinary notices.
        lvAppNotice.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // 堂食点单待处理数据
                if (newValue == appNoticeData) {
                    if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
                        // Opens the shopping cart of the first waiting table only; one order is
                        // handled per click.
                        if (cateSM.getWaitTableList().size() > 0) {
                            SubbranchTableData tableData = cateSM.getWaitTableList().get(0);
                            if (tableData.getShoppingCartData() != null) {
                                CateDialogHelper
                                        .showDialog(ShoppingCartProductController.class)
                                        .initShoppingCartData(tableData.getShoppingCartData());
                                bpHomeSetting.setVisible(false);
                                bpHomeSetting.setManaged(false);
                            }
                        }
                    } else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_PAY_EAT) {
                        // 待接单数据
                        ArrayList<OrderInfoData> orderInfoDatas = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getWaitListData();
                        if (orderInfoDatas.size() > 0) {
                            CateDialogHelper
                                    .showDialog(OnlineOrderController.class)
                                    .initOrderInfo(orderInfoDatas.get(0));
                            bpHomeSetting.setVisible(false);
                            bpHomeSetting.setManaged(false);
                        }
                    }

                    // 清空弹窗数据
                    MultipleSelectionModel selectionModel = lvAppNotice.getSelectionModel();
                    Platform.runLater(() ->
                            selectionModel.clearSelection());
                }
                // 公告详情显示并且置为已读
                else if (newValue.getIsRead() == MixunTableData.FALSE) {
                    newValue.setIsRead(MixunTableData.TRUE);
                    newValue.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
                    newValue.setUserName(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
                    CateAppManager.getInstance().getCateTableManager().getAppNoticeTable().update(newValue);
                    // 同步service
                    CateAppManager.getInstance().syncCurrentControl();

                }
            }
        });

        // 全屏监听
        MXStateManager.findMainStage().fullScreenProperty().addListener((observable, oldValue, newValue) -> {
            fullScreen(newValue);
        });
    }

    /**
     * Rebuilds the notice list and unread badge from the current work record; with no work record
     * the badge is hidden and the list is left as it was.
     */
    private void showAppNotice() {
        // Two queries: unread notices since the shift's start time drive the badge count, and the
        // shift's notices fill the list.
        WorkRecordData workRecordData = CateSerializableManager.getInstance().getWorkRecordData();
        if (workRecordData != null) {
            lvAppNotice.getItems().clear();
            ArrayList<AppNoticeData> noticeDatas = CateAppManager
                    .getInstance()
                    .getCateTableManager()
                    .getAppNoticeTable()
                    .getDataByReadStatus(MixunTableData.FALSE, workRecordData.getStartTime());
            ArrayList<AppNoticeData> appNoticeDatas = CateAppManager
                    .getInstance()
                    .getCateTableManager()
                    .getAppNoticeTable()
                    .getDataListOnduty(workRecordData);

            // 堂食点餐模式
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
                // 表示堂食点餐待处理数据
                if (cateSM.getWaitTableList().size() > 0) {
                    // The same instance goes at index 0 of both lists, so it tops the list and
                    // counts once in the badge. For example 2 unread notices and 3 waiting tables
                    // show a title of 3 and a badge of 3 (2 + 1).
                    appNoticeData.setTitle(String.format("您有%s条堂食订单待接单，点击查看!", cateSM.getWaitTableList().size()));
                    noticeDatas.add(0, appNoticeData);
                    appNoticeDatas.add(0, appNoticeData);
                }
            } else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_PAY_EAT) {
                // 待接单数据
                ArrayList<OrderInfoData> orderInfoDatas = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getWaitListData();
                if (orderInfoDatas.size() > 0) {
                    appNoticeData.setTitle(String.format("您有%s条堂食订单待接单，点击查看!", orderInfoDatas.size()));
                    noticeDatas.add(0, appNoticeData);
                    appNoticeDatas.add(0, appNoticeData);
                }
            }
            // The badge is hidden and unmanaged when the count is 0.
            lbMessage.setText(String.valueOf(noticeDatas.size()));
            lbMessage.setVisible(noticeDatas.size() > 0);
            lbMessage.setManaged(noticeDatas.size() > 0);

            lvAppNotice.setItems(FXCollections.observableArrayList(appNoticeDatas));
        } else {
            lbMessage.setVisible(false);
            lbMessage.setManaged(false);
        }

        // 未开启线上订单弹框时，改为线上订单提示
        if (!CateXmlConfig.getUserConfig()
                .getBoolean("switch_online_order_dialog", true)) {
            CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
        }

    }

    /**
     * Marks keys that moduleApp's sort loop must skip: eat-in and take-out are added to the bar
     * separately, and member, off-duty and lock-screen are never added by that loop. Multi-shift
     * mode has no take-out tile, so take-out is not in its set.
     */
    private boolean isLock(String moduleKey) {
        if (cateSM.isMultiShif()) {
            if (moduleKey.equals("eatIn") ||
                    moduleKey.equals("member") ||
                    moduleKey.equals("offDuty") ||
                    moduleKey.equals("lockScreen")) {
                return true;
            }
        } else {
            if (moduleKey.equals("eatIn") ||
                    moduleKey.equals("takeOut") ||
                    moduleKey.equals("member") ||
                    moduleKey.equals("offDuty") ||
                    moduleKey.equals("lockScreen")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 功能模块开关实现
     */
    private void moduleApp() {
        // 点击模块关闭配置框，显示模块
        bpHomeSetting.setVisible(false);
        bpHomeSetting.setManaged(false);

        moduleSortMap.clear();
        // Looks up the module record for each tile by the key at the same index; tiles whose
        // record is missing are left out of the bar.
        for (int i = 0; i < vboxs.size(); i++) {
            AppModuleData appModuleData = null;
            if (cateSM.isMultiShif()) {
                appModuleData = CateAppManager.getInstance().getCateTableManager().getAppModuleTable().getModuleByKey(ApplicationConfig.APP_MODULE_KEY_MS[i]);
            } else {
                appModuleData = CateAppManager.getInstance().getCateTableManager().getAppModuleTable().getModuleByKey(ApplicationConfig.APP_MODULE_KEY[i]);
            }
            if (appModuleData != null) {
                moduleSortMap.put(appModuleData, vboxs.get(i));
            }

        }
        List<Map.Entry<AppModuleData, VBox>> list = new ArrayList<>();
        for (Map.Entry<AppModuleData, VBox> entry : moduleSortMap.entrySet()) {
            list.add(entry);
        }
        // Orders tiles by ascending sort value: records with sort 3, 1 and 2 are added in the
        // order 1, 2, 3.
        list.sort(new Comparator<Map.Entry<AppModuleData, VBox>>() {
            @Override
            public int compare(Map.Entry<AppModuleData, VBox> o1, Map.Entry<AppModuleData, VBox> o2) {
                return Integer.compare(o1.getKey().getSort(), o2.getKey().getSort());
            }
        });
        // The bar is cleared and refilled each time; eat-in is always first and take-out second
        // outside multi-shift mode.
        hboxModule.getChildren().clear();
        hboxModule.getChildren().add(moduleEatin);
        if (!cateSM.isMultiShif()) {
            hboxModule.getChildren().add(moduleTakeout);
        }
        // 初始化所有按钮
        btnMap.values().forEach(btn -> {
            if (btnStyle.get(btn.getId()) != null) {
                btn.getStyleClass().removeAll(btnStyle.get(btn.getId()));
            }
        });
        for (Map.Entry<AppModuleData, VBox> entry : list) {
            // 固定模块已单独添加；锁定的模块常显，其余仅在选中时显示
            if (entry != null && !isLock(entry.getKey().getModuleKey())) {
                // A locked module's tile stays on the bar; an unlocked one appears only while it
                // is the selected module, and only then does its button take its selected style.
                if (entry.getKey().getIsLock() == MixunTableData.TRUE) {
                    hboxModule.getChildren().add(entry.getValue());
                } else {
                    if (entry.getValue() == moduleMap.get(selectModule)) {
                        hboxModule.getChildren().add(entry.getValue());
                        if (btnMap.get(selectModule) != null && btnStyle.get(selectModule) != null) {
                            btnMap.get(selectModule).getStyleClass().add(btnStyle.get(selectModule));
                        }

                    }
                }
            }

        }

        boolean isEatinClose = false;//堂食模块是否关闭 默认否
        // 更新底部应用按钮
        List<String> modules = CateSerializableManager.getInstance().getCurSubbranchSettingData().getAppModuleList();
        // Tiles of disabled modules are hidden after the bar is built. A null or empty list hides
        // none, and only the eat-in result is kept, to choose the default selection below.
        if (modules != null && modules.size() > 0) {
            if (!modules.contains("eatIn")) {
                isEatinClose = true;
                moduleEatin.setVisible(false);
                moduleEatin.setManaged(false);
            }
            if (!modules.contains("takeOut")) {
                moduleTakeout.setVisible(false);
                moduleTakeout.setManaged(false);
            }
            if (!modules.contains("selfTake")) {
                moduleTakeself.setVisible(false);
                moduleTakeself.setManaged(false);
            }
            if (!modules.contains("queue")) {
                moduleQueue.setVisible(false);
                moduleQueue.setManaged(false);
            }
            if (!modules.contains("appoint")) {
                moduleBook.setVisible(false);
                moduleBook.setManaged(false);
            }
            if (!modules.contains("market")) {
                moduleMarket.setVisible(false);
                moduleMarket.setManaged(false);
            }
            if (!modules.contains("member")) {
                moduleMember.setVisible(false);
                moduleMember.setManaged(false);
            }


        }
        // 针对多班次隐藏module
        if (cateSM.isMultiShif() || cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
            moduleCollection.setVisible(false);
            moduleCollection.setManaged(false);
        }
        // 防止初次进去底部图标都未显示
        if (selectModule.isEmpty()) {
            selectModule = btnEatin.getId();
            if (isEatinClose) {
                selectModule = btnOffDuty.getId();
            }
        }
        // The lock screen replaces the whole root pane instead of the centre; the earlier
        // selection is restored and the method returns before changeMainPane and the highlight
        // loop.
        if (selectModule.equals(btnLockScreen.getId())) {
            CateAppManager.getInstance().initRootPaneByFxmlName("main/main_lock_screen");
            // 桌位上的消息图标隐藏
            CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(false);
            selectModule = selectModuleTemp;
            return;
        }
        selectModuleTemp = selectModule;
        changeMainPane(selectModule);
        // Gives only the selected tile the "bar-icon-selected" class and removes it from all other
        // tiles; ids without a tile are skipped.
        for (Map.Entry<String, String> key : paneMaps.entrySet()) {
            if (moduleMap.get(key.getKey()) == null) {
                continue;
            }

            if (key.getKey().equals(selectModule)) {
                moduleMap.get(key.getKey()).getStyleClass().add("bar-icon-selected");
                moduleMap.put(key.getKey(), moduleMap.get(key.getKey()));
            } else {
                moduleMap.get(key.getKey()).getStyleClass().removeAll("bar-icon-selected");
                moduleMap.put(key.getKey(), moduleMap.get(key.getKey()));
            }
        }

    }

    /**
     * 切换页面通过key
     *
     * @param selectKey 选择的菜单序列化数据Id
     */
    private void changeMainPane(String selectKey) {
        // An id with no pane entry leaves the centre as it is; otherwise the pane is loaded and
        // the callbacks supply the current centre node and place the new one.
        String key = paneMaps.get(selectKey);
        if (key != null) {
            MXAppManager.changePane(key,
                    new MXInitPane() {
                        @Override
                        public void onInitPane(Node node) {
                            rootPane.setCenter(node);
                        }

                        @Override
                        public Node getOld() {
                            return rootPane.getCenter();
                        }
                    });
        }

    }

    /**
     * 每分钟刷新时间显示
     */
    @MXRunOnFxSchedule(value = "time", period = 60000L)
    protected void onStart() {
        // Shows year/month/day, hours:minutes and the full weekday name from the static formatter,
        // refreshed by the 60000 ms schedule named "time".
        lbTime.setText(LocalDateTime.now().format(format));

    }

    @Override
    protected void onStartRepeat() {
        // The close request is consumed, so the window stays open until a choice is made in the
        // warning dialog.
        MXStateManager.findMainStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                event.consume();

                // 退出二次弹出提醒
                CateDialogHelper.showDialog(CloseWarningController.class).setOnCloseWarningListener(new CloseWarningController.CloseWarningListener() {
                    @Override
                    public void onCloseWarningListener(int closeType) {
                        // 退出多班次优化处理
                        if (closeType == CloseWarningController.WARNING_TYPE_OFFDUTY) {
                            CateAppManager.getInstance().go2MainPane();
                            // 下班弹框
                            onOffDuty();
                        } else if (closeType == CloseWarningController.WARNING_TYPE_CLOSE) {
                            // 关闭系统
                            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", "", "", "是否要关闭系统？", false, true, false).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                @Override
                                public void onListener(boolean isConfirm) {
                                    if (isConfirm) {
                                        CateAppManager.getInstance().exit();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        lbIp.setText(String.format("IP:%s", MXUtilsNetwork.getAreaIp()));
        // Both network classes are removed before one is added, so exactly one connection style is
        // present however often this runs.
        btnNetWork.getStyleClass().removeAll("button-network-connect", "button-network-dis-connect");
        if (CateAppManager.getInstance().isServerConnect()) {
            btnNetWork.getStyleClass().add("button-network-connect");
        } else {
            btnNetWork.getStyleClass().add("button-network-dis-connect");
        }
    }

    //返回首页 默认跳转营业
    public void goHome(){
        // A null or empty module list falls back to eat-in; a list without "eatIn" goes to
        // off-duty.
        List<String> modules = CateSerializableManager.getInstance().getCurSubbranchSettingData().getAppModuleList();
        if (modules != null && modules.size() > 0) {
            if (!modules.contains("eatIn")) {
                // 优先判断 营业 是否 在module中
                onOffDuty();
            }else {
                onEatin();
            }
        }else {
            // 优先判断 营业 是否 在module中
            onEatin();
        }
    }

    /**
     * Passes show and hide to the controller of the pane currently selected, looked up by its pane
     * name; nothing is forwarded when there is no pane or controller.
     */
    @Override
    public void onShow() {
        super.onShow();

        String key = paneMaps.get(selectModule);
        if (key != null) {
            MXController controller = MXController.getController(key);
            if (controller != null) {
                controller.onShow();
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        String key = paneMaps.get(selectModule);
        if (key != null) {
            MXController controller = MXController.getController(key);
            if (controller != null) {
                controller.onHide();
            }
        }
    }

    /**
     * 界面的顶部点击设置
     */
    @FXML
    public void onSetting() {
        bpHomeSetting.setVisible(true);
        bpHomeSetting.setManaged(true);
    }

    /**
     * 点击堂食模块 或者 底部模块栏的堂食按钮
     */
    @FXML
    public void onEatin() {
        // Clicking eat-in again while it is selected toggles the eat-in operation menu of the
        // controller for the current ordering method instead of reloading the pane.
        if (selectModule.equals(btnEatin.getId())) {
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_EAT_PAY) {
                bpHomeSetting.setVisible(false);
                bpHomeSetting.setManaged(false);
                if (MXController.getController(MainEatInFirstController.class) != null) {
                    MXController.getController(MainEatInFirstController.class)
                            .showOpreate1(!MXController.getController(MainEatInFirstController.class).isOpreateShow());
                }
            } else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == ApplicationConfig.EAT_METHOD_PAY_EAT) {
                bpHomeSetting.setVisible(false);
                bpHomeSetting.setManaged(false);
                if (MXController.getController(MainEatInController.class) != null) {
                    MXController.getController(MainEatInController.class)
                            .showOpreate(!MXController.getController(MainEatInController.class).isOpreateShow());
                }
            }
        } else {
            selectModule = btnEatin.getId();
            moduleApp();
        }
    }

    /**
     * 外卖点击事件
     */
    @FXML
    public void onTakeout() {
        selectModule = btnTakeout.getId();
        moduleApp();
    }

    /**
     * 开启钱箱
     */
    @FXML
    public void onCashBox() {
        // 列表关闭
        bpHomeSetting.setVisible(false);
        bpHomeSetting.setManaged(false);
        // Staff with the "eat_open_cash_box" permission open the cash box directly; others see a
        // toast and a dialog in which another staff member can authorise, and that member's own
        // permission list is checked again.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            openCashBox(cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.showToastDialog("您没有该权限", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData("eatIn", "eat_open_cash_box", null)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData,
                                              StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData
                                    .getPermissionList()
                                    .contains("eat_open_cash_box")) {
                                openCashBox(staffAccountData);
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                            }
                        }
                    });
        }

    }

    /**
     * A staff member with a non-empty cash box password must enter it, and the box opens only from
     * the dialog's callback; a null or empty password opens it at once.
     */
    private void openCashBox(StaffAccountData staffAccountData) {
        if (staffAccountData.getCashBoxPwd() != null
                && !staffAccountData.getCashBoxPwd().isEmpty()) {
            CateDialogHelper.showDialog(CashBoxPwdController.class).initData(staffAccountData, MixunTableData.FALSE).setCashBoxPwdListener(() -> {
                // cashbox

                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            });
        } else {
            // cashbox
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
    }

    /**
     * 设置点击事件
     */
    @FXML
    public void onSettings() {
        selectModule = btnSettings.getId();
        moduleApp();
    }

    /**
     * 财务点击事件
     */
    @FXML
    public void onFinance() {
        selectModule = btnFinance.getId();
        moduleApp();
    }

    /**
     * 排队点击事件
     */
    @FXML
    public void onQueue() {
        // Sets the queue refresh flag before the pane switch, so the queue pane can reload its
        // data; onMember does the same for members.
        CateSerializableManager.getInstance().setNeedRefreshQueue(true);
        selectModule = btnQueue.getId();
        moduleApp();
    }

    /**
     * 锁屏点击事件
     */
    @FXML
    public void onLockScreen() {
        selectModule = btnLockScreen.getId();
        moduleApp();
    }

    /**
     * 下班事件
     */
    @FXML
    public void onOffDuty() {
        selectModule = btnOffDuty.getId();
        moduleApp();
    }

    /**
     * 会员点击事件
     */
    @FXML
    public void onMember() {
        CateSerializableManager.getInstance().setNeedRefreshMember(true);
        selectModule = btnMember.getId();
        moduleApp();
    }

    /**
     * 自助点餐
     */
    @FXML
    public void onTakeself() {
        selectModule = btnTakeself.getId();
        moduleApp();
    }

    /**
     * 预定
     */
    @FXML
    public void onBook() {
        selectModule = btnBook.getId();
        moduleApp();
    }

    /**
     * 营销充值
     */
    @FXML
    public void onMarket() {
        selectModule = btnMarket.getId();
        moduleApp();
    }

    /**
     * 模块开关设置
     */
    @FXML
    public void onModuleLock() {
        bpHomeSetting.setVisible(false);
        bpHomeSetting.setManaged(false);
        // After module locks change, moduleApp runs again so the bar shows the new lock states.
        CateDialogHelper.showDialog(ModuleLockController.class).setModuleLockListener(() -> moduleApp());
    }

    /**
     * 管理后台系统
     */
    @FXML
    public void onManageMent() {
        // Replaces the whole root pane, not the centre, so the module bar is not shown there.
        CateAppManager.getInstance().initRootPaneByFxmlName(CateOfficialWebsiteController.PANE_NAME);

    }

    @FXML
    public void onFullScreen() {
        bpHomeSetting.setVisible(false);
        bpHomeSetting.setManaged(false);
        boolean isFullScreen = MXStateManager.findMainStage().isFullScreen();
        if (isFullScreen) {
            // Leaving full screen clears and then sets maximized, so the maximized property really
            // changes and the window returns maximized even if the flag was already true.
            MXStateManager.findMainStage().setFullScreen(false);
            MXStateManager.findMainStage().setMaximized(false);
            MXStateManager.findMainStage().setMaximized(true);
        } else {
            MXStateManager.findMainStage().setFullScreen(true);
        }

    }

    /**
     * 设置全屏打开/退出
     *
     * @param isFullScreen 是否全屏
     */
    private void fullScreen(boolean isFullScreen) {
        // Updates the button text and swaps the "window-screen" and "full-screen" classes; the
        // full-screen listener in onControl calls it on every change, so the button follows the
        // stage.
        lbFullScreen.setText(isFullScreen ? "退出全屏" : "打开全屏");
        if (!isFullScreen) {
            lbFullScreenG.getStyleClass().removeAll("full-screen");
            lbFullScreenG.getStyleClass().add("window-screen");
        } else {
            lbFullScreenG.getStyleClass().removeAll("window-screen");
            lbFullScreenG.getStyleClass().add("full-screen");
        }
    }

    /**
     * 团购券模块设置
     */
    @FXML
    public void onCollection() {
        selectModule = btnCollection.getId();
        moduleApp();
    }

    /**
     * Static and shared by all instances; onStart formats with it, and the weekday name follows
     * the default locale.
     */
    private static final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm  EEEE");

}
