/*
 * Runs the cash desk's home screen. It builds the module bar from the module table and the branch
 * settings, and tracks the chosen module as a button id in selectModule. moduleApp turns that id,
 * through paneMaps, into a pane that changePane loads into the centre of rootPane. The screen also
 * shows a notice list with an extra entry summarising waiting dine-in orders, a per-minute clock,
 * the IP and network state, and a full-screen toggle. onCreate must fill the lookup maps in
 * initPaneData before moduleApp reads them, and onControl installs a stage-wide click filter that
 * closes open pop-ups.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.sun.javafx.css.StyleManager;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.javafx.aspectj.MXRunOnFxSchedule;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXInitPane;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CloseWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ModuleLockController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInFirstController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainOffDutyController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainSettingManageController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.CateOfficialWebsiteController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionLockScreen;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionNoticeMakeRead;
import io.ixdenor.pc.extend.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.extend.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Separator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Description: 首页模块
 */
public class MainPaneController extends MXController {
    /**
     * Pane name of this screen, in the same form as the other controllers' PANE_NAME values that
     * are used as FXML names here.
     */
    public static String PANE_NAME = "main_pane";
    @FXML
    private BorderPane rootPane;
    /**
     * Maps a button id to the FXML name of the pane loaded into rootPane's centre; ids with no
     * entry load nothing.
     */
    private HashMap<String, String> paneMaps;

    @FXML
    private Label lbTime;
    @FXML
    private Label lbIp;
    @FXML
    private Button btnNetWork;
    @FXML
    private VBox vboxNetWork;
    @FXML
    private GridPane gpHome;
    @FXML
    private HBox hboxModule;
    @FXML
    private BorderPane bpHomeSetting;
    @FXML
    private Label lbMessage;

    /**
     * Module boxes in the bar; moduleApp re-inserts and hides them, so their order in the FXML is
     * not the order shown.
     */
    @FXML
    private VBox moduleEatin, moduleTakeout, moduleSettings, moduleFinance, moduleQueue, moduleMember, moduleLockScreen, moduleOffDuty, moduleTakeself, moduleBook, moduleMarket, moduleCollection;

    /**
     * selectModuleTemp keeps the last non-lock-screen selection, so a lock-screen switch can
     * restore the module chosen before it.
     */
    private String selectModule = "", selectModuleTemp = ""; //当前选择角标

    /**
     * Maps a button id to the bar box that gets the "bar-icon-selected" style class when that id
     * is chosen.
     */
    private HashMap<String, VBox> moduleMap;

    /**
     * Maps a button id to its button, so moduleApp can add and remove style classes by id.
     */
    private HashMap<String, Button> btnMap;

    /**
     * Style classes added only to the chosen button, and only for the four ids registered here;
     * the other buttons never get one.
     */
    private HashMap<String, String> btnStyle;

    @FXML
    private Button btnEatin, btnTakeout, btnSettings, btnFinance, btnQueue, btnLockScreen, btnOffDuty, btnMember, btnTakeself, btnBook, btnMarket, btnCollection;

    /**
     * Pairs each module table row with its bar box, so the boxes can be ordered by the row's sort
     * value.
     */
    private HashMap<AppModuleData, VBox> moduleSortMap;

    /**
     * Bar boxes in the same order as ApplicationConfig.APP_MODULE_KEY, because moduleApp pairs key
     * i with box i by position.
     */
    private ArrayList<VBox> vboxs;

    @FXML
    private ListView<AppNoticeData> lvAppNotice;

    /**
     * Shared settings singleton, read for the online method, multi-shift mode and waiting orders.
     */
    private CateSerializableManager cateSM;

    @FXML
    private Button lbTakeself, lbQueue, lbBook, lbMarketing, lbAccount, lbSetting, lbFullScreen;
    @FXML
    private Separator spTakeself, spBook, spMarket, spFinance;

    @Override
    protected void onCreate() {
        // Extra notice that summarises waiting orders; it is marked unread here and never marked
        // read, so it always adds one to the badge while shown.
        appNoticeData = new AppNoticeData();
        appNoticeData.setIsRead(MixunTableData.FALSE);
        cateSM = CateSerializableManager.getInstance();
        //给代码模块添加自定义css
        StyleManager.getInstance().addUserAgentStylesheet(MXResourcesManager.getCssURL("application").toExternalForm());
        // Notice rows are drawn from the "listcell/notice_list_cell" layout for each
        // AppNoticeData.
        lvAppNotice.setCellFactory(MXListCell.forListView(AppNoticeData.class, "listcell/notice_list_cell"));
        paneMaps = new HashMap<>();
        moduleMap = new HashMap<>();
        btnMap = new HashMap<>();
        btnStyle = new HashMap<>();
        moduleSortMap = new HashMap<>();
        //处理模块数组
        vboxs = new ArrayList<>();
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
        // Maps first, then the bar and first pane, then notices and home buttons, and last the
        // full-screen label matching the stage's current state.
        initPaneData();
        moduleApp();
        showAppNotice();
        showHomeButton();
        fullScreen(MXStateManager.findMainStage().isFullScreen());
    }

    private void showHomeButton() {
        // Each home-settings button gets a plain Label as its graphic, so the icon comes from the
        // CSS class on that label.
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

        Label lbSettingG = new Label();
        lbSettingG.getStyleClass().add("label-setting-graphic");
        lbSetting.setGraphic(lbSettingG);

        // Reuses the lbFullScreenG field instead of a local label, so fullScreen can later swap
        // its icon class.
        lbFullScreenG.getStyleClass().add("label-full-screen-graphic");
        lbFullScreen.setGraphic(lbFullScreenG);

        // Setting both managed and visible to false removes the node from layout as well as from
        // view, so no empty gap is left.
        lbBook.setManaged(false);
        lbBook.setVisible(false);
        lbMarketing.setManaged(false);
        lbMarketing.setVisible(false);
        lbAccount.setManaged(false);
        lbAccount.setVisible(false);

        spBook.setManaged(false);
        spBook.setVisible(false);
        spMarket.setManaged(false);
        spMarket.setVisible(false);
        spFinance.setManaged(false);
        spFinance.setVisible(false);
    }

    /**
     * Fills the id-to-pane, id-to-box, id-to-button and id-to-style maps that moduleApp, onShow
     * and onHide look up by selectModule.
     */
    private void initPaneData() {
        // Online method 1 loads the eat-in-first pane and 2 loads MainEatInController's pane; any
        // other value leaves eat-in with no pane, so selecting it loads nothing.
        if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
            paneMaps.put(btnEatin.getId(), "main/main_eat_in_first");
        } else if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 2) {
            paneMaps.put(btnEatin.getId(), MainEatInController.PANE_NAME);
        }
        paneMaps.put(btnTakeout.getId(), "main/main_take_out");
        paneMaps.put(btnSettings.getId(), MainSettingManageController.PANE_NAME);
        paneMaps.put(btnQueue.getId(), "main/main_queue");
        paneMaps.put(btnMember.getId(), "main/main_member_manage");
        paneMaps.put(btnLockScreen.getId(), "main/main_lock_screen");
        paneMaps.put(btnTakeself.getId(), "main/main_take_self");
        paneMaps.put(btnCollection.getId(), "main/main_collection");

        moduleMap.put(btnEatin.getId(), moduleEatin);
        moduleMap.put(btnTakeout.getId(), moduleTakeout);
        moduleMap.put(btnQueue.getId(), moduleQueue);
        moduleMap.put(btnSettings.getId(), moduleSettings);
        moduleMap.put(btnMember.getId(), moduleMember);
        moduleMap.put(btnLockScreen.getId(), moduleLockScreen);
        moduleMap.put(btnTakeself.getId(), moduleTakeself);
        moduleMap.put(btnCollection.getId(), moduleCollection);

        btnMap.put(btnEatin.getId(), btnEatin);
        btnMap.put(btnTakeout.getId(), btnTakeout);
        btnMap.put(btnSettings.getId(), btnSettings);
        btnMap.put(btnQueue.getId(), btnQueue);
        btnMap.put(btnLockScreen.getId(), btnLockScreen);
        btnMap.put(btnMember.getId(), btnMember);
        btnMap.put(btnTakeself.getId(), btnTakeself);
        btnMap.put(btnCollection.getId(), btnCollection);


        // Only these four buttons get a style class when chosen; moduleApp first strips these
        // classes from every button.
        btnStyle.put(btnTakeself.getId(), "button-take-self-unset");
        btnStyle.put(btnQueue.getId(), "button-queue-unset");
        btnStyle.put(btnSettings.getId(), "button-setting-unset");
        btnStyle.put(btnCollection.getId(), "button-collection-unset");

        // The off-duty module is registered only in multi-shift mode; otherwise its id has no
        // pane, box or button entry.
        if (cateSM.isMultiShif()) {
            paneMaps.put(btnOffDuty.getId(), MainOffDutyController.PANE_NAME);
            moduleMap.put(btnOffDuty.getId(), moduleOffDuty);
            btnMap.put(btnOffDuty.getId(), btnOffDuty);
        }
    }

    /**
     * Public entry points that select take-out or eat-in as if their bar buttons were clicked.
     */
    public void initTakeout() {
        onTakeout();
    }

    public void initEat() {
        onEatin();
    }

    /**
     * These checks compare the current selection with a button's FXML id, so they depend on the
     * ids set in the FXML.
     */
    public boolean isOffDutySelect() {
        return selectModule.equals(btnOffDuty.getId());
    }

    public boolean isTakeout() {
        return selectModule.equals(btnTakeout.getId());
    }

    public boolean isTakeself() {
        return selectModule.equals(btnTakeself.getId());
    }

    public boolean isEatIn() {
        return selectModule.equals(btnEatin.getId());
    }

    public boolean isCollection() {
        return selectModule.equals(btnCollection.getId());
    }

    @Override
    protected void onControl() {
        // An event filter sees every click on the main stage before the clicked control handles
        // it, so pop-ups close on any outside click.
        MXStateManager.findMainStage().addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            // The settings pop-up stays open only while the pointer is over the home grid, the
            // message badge or the pop-up itself.
            if (!gpHome.isHover() && !lbMessage.isHover() && !bpHomeSetting.isHover()) {
                bpHomeSetting.setVisible(false);
                bpHomeSetting.setManaged(false);
            }
            // The eat-in operation menu is hidden unless the click is on the eat-in box, because
            // onEatin toggles that menu itself; hiding it first would undo the toggle.
            if (MXController.getController(MainEatInFirstController.class) != null) {
                if (!moduleEatin.isHover()) {
                    ((MainEatInFirstController) MXController.getController(MainEatInFirstController.class)).showOpreate1(false);
                }
            }
            // hideOperation runs on every click, even a click on the eat-in box.
            if (MXController.getController(MainEatInFirstController.class) != null) {
                ((MainEatInFirstController) MXController.getController(MainEatInFirstController.class)).hideOperation();
            }
            if (MXController.getController(MainEatInController.class) != null) {
                if (!moduleEatin.isHover()) {
                    ((MainEatInController) MXController.getController(MainEatInController.class)).showOpreate(false);
                }
            }
            // The settings pane's skin panel is hidden on every click.
            if (MXController.getController(MainSettingManageController.class) != null) {
                ((MainSettingManageController) MXController.getController(MainSettingManageController.class)).hideSkin();
            }
        });

        // Clicking a notice either opens the waiting-order dialog, when the summary entry is
        // picked, or marks a real notice read.
        lvAppNotice.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Compared by reference, so only the summary object from onCreate counts as the
                // waiting-order entry.
                if (newValue == appNoticeData) {
                    // Online method 1 opens the shopping cart of the first waiting table, and only
                    // if that table has a cart; method 2 opens the first waiting online order.
                    if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
                        if (cateSM.getWaitTableList().size() > 0) {
                            SubbranchTableData tableData = cateSM.getWaitTableList().get(0);
                            if (tableData.getShoppingCartData() != null) {
                                CateDialogHelper.showDialog(ShoppingCartProductController.class).initShoppingCartData(tableData.getShoppingCartData());
                                bpHomeSetting.setVisible(false);
                                bpHomeSetting.setManaged(false);
                            }
                        }
                    } else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
                        ArrayList<OrderInfoData> orderInfoDatas = cateSM.getWaitListOrderInfoData();
                        if (orderInfoDatas.size() > 0) {
                            CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(orderInfoDatas.get(0));
                            bpHomeSetting.setVisible(false);
                            bpHomeSetting.setManaged(false);
                        }
                    }
                    // The selection is cleared on a later pulse rather than inside this listener,
                    // so the same summary entry can be clicked again and fire a new change; any
                    // error is ignored.
                    Platform.runLater(() -> {
                        try {
                            lvAppNotice.getSelectionModel().clearSelection();
                        } catch (Exception e) {
                        }
                    });
                } else if (newValue.getIsRead() == MixunTableData.FALSE) {
                    // The notice is updated in place and stamped with the current staff account
                    // before the action is sent.
                    newValue.setIsRead(MixunTableData.TRUE);
                    newValue.setUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
                    newValue.setUserName(CateSerializableManager.getInstance().getStaffAccount().getRealName());
                    ActionNoticeMakeRead actionNoticeMakeRead = new ActionNoticeMakeRead();
                    actionNoticeMakeRead.setNoticeData(newValue);
                    // Sends action code 2137 with the notice through the "cate" socket client.
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2137).setData(actionNoticeMakeRead));
                }
            }
        });
        // Keeps the full-screen button label and icon in step however the stage enters or leaves
        // full screen, not only through onFullScreen.
        MXStateManager.findMainStage().fullScreenProperty().addListener((observable, oldValue, newValue) -> {
            fullScreen(newValue);
        });
    }

    /**
     * The summary notice created in onCreate; showAppNotice changes its title and puts it at the
     * top of the list.
     */
    private AppNoticeData appNoticeData;

    /**
     * Rebuilds the notice list and the unread badge from the settings notice map and the waiting
     * orders.
     */
    public void showAppNotice() {
        if (CateSerializableManager.getInstance().getNoticeDataHashMap() != null) {
            lvAppNotice.getItems().clear();
            // The notices come from HashMap values, so their order in the list is not defined;
            // only the summary entry has a fixed place, at the top.
            ArrayList<AppNoticeData> noticeDatas = new ArrayList<>(CateSerializableManager.getInstance().getNoticeDataHashMap().values());
            if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
                if (cateSM.getWaitTableList().size() > 0) {
                    // The title carries the count of waiting tables, or below of waiting online
                    // orders; with none, the summary entry is left out.
                    this.appNoticeData.setTitle(String.format("您有%s条堂食订单待接单，点击查看!", cateSM.getWaitTableList().size()));
                    noticeDatas.add(0, appNoticeData);

                }
            } else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
                ArrayList<OrderInfoData> orderInfoDatas = cateSM.getWaitListOrderInfoData();
                if (orderInfoDatas.size() > 0) {
                    this.appNoticeData.setTitle(String.format("您有%s条堂食订单待接单，点击查看!", orderInfoDatas.size()));
                    noticeDatas.add(0, appNoticeData);
                }
            }
            // Counts unread entries, the summary included. For example, one unread notice and two
            // waiting tables give the summary plus that notice, and a badge of 2.
            int count = 0;
            for (AppNoticeData appNoticeData : noticeDatas) {
                if (appNoticeData.getIsRead() == MixunTableData.FALSE) {
                    ++count;
                }
            }
            // With a count of zero the badge is hidden and removed from layout.
            lbMessage.setText(String.valueOf(count));
            lbMessage.setVisible(count > 0);
            lbMessage.setManaged(count > 0);

            lvAppNotice.setItems(FXCollections.observableArrayList(noticeDatas));
        } else {
            lbMessage.setVisible(false);
            lbMessage.setManaged(false);
        }
    }

    /**
     * True for five module keys that the sorting loop in moduleApp never inserts; eatIn and
     * takeOut are added first by hand instead.
     */
    private boolean isLock(String moduleKey) {
        if (moduleKey.equals("offDuty")) {
            return true;
        } else if (moduleKey.equals("lockScreen")) {
            return true;
        } else if (moduleKey.equals("member")) {
            return true;
        } else if (moduleKey.equals("takeOut")) {
            return true;
        } else if (moduleKey.equals("eatIn")) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the module bar, applies the selection style and loads the chosen pane. It runs
     * after every module switch and after the module-lock dialog closes.
     */
    private void moduleApp() {
        // Any rebuild also closes the settings pop-up.
        bpHomeSetting.setVisible(false);
        bpHomeSetting.setManaged(false);
        moduleSortMap.clear();
        for (int i = 0; i < vboxs.size(); i++) {
            // Reads the table row for the key at the same index as the box; rows that are missing
            // leave that box unpaired.
            AppModuleData appModuleData = CateAppManager.getInstance().getCateTableManager().getAppModuleTable().getModuleByKey(ApplicationConfig.APP_MODULE_KEY[i]);
            if (appModuleData != null) {
                // appoint, finance and market are never placed in the sort map, and offDuty is
                // placed only in multi-shift mode.
                if (!appModuleData.getModuleKey().equals("appoint") && !appModuleData.getModuleKey().equals("finance") && !appModuleData.getModuleKey().equals("market")) {
                    if (cateSM.isMultiShif()) {
                        moduleSortMap.put(appModuleData, vboxs.get(i));
                    } else if (!appModuleData.getModuleKey().equals("offDuty")) {
                        moduleSortMap.put(appModuleData, vboxs.get(i));
                    }
                }
            }
        }
        List<Map.Entry<AppModuleData, VBox>> list = new ArrayList<>();
        for (Map.Entry<AppModuleData, VBox> entry : moduleSortMap.entrySet()) {
            list.add(entry);
        }
        // Sorts by the row's sort value, ascending. Equal values always compare as -1, so their
        // relative order is not fixed.
        list.sort(new Comparator<Map.Entry<AppModuleData, VBox>>() {
            @Override
            public int compare(Map.Entry<AppModuleData, VBox> o1, Map.Entry<AppModuleData, VBox> o2) {
                int sort = o1.getKey().getSort() - o2.getKey().getSort();
                if (sort > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        // Eat-in and take-out always head the bar; the sorted modules follow.
        hboxModule.getChildren().clear();
        hboxModule.getChildren().add(moduleEatin);
        hboxModule.getChildren().add(moduleTakeout);
        // Removes every button's selection style class first, so only the button chosen below ends
        // up with one.
        for (Button btn : btnMap.values()) {
            if (btnStyle.get(btn.getId()) != null) {
                btn.getStyleClass().removeAll(btnStyle.get(btn.getId()));
            }
        }

        for (Map.Entry<AppModuleData, VBox> entry : list) {
            if (entry != null && !isLock(entry.getKey().getModuleKey())) {
                // Rows with isLock 1 are always shown. Other rows are shown only while their box
                // is the selected module's box, and then that button also gets its style class.
                if (entry.getKey().getIsLock() == 1) {
                    hboxModule.getChildren().add(entry.getValue());
                    continue;
                }
                if (entry.getValue() == moduleMap.get(selectModule)) {
                    hboxModule.getChildren().add(entry.getValue());
                    if (btnMap.get(selectModule) != null && btnStyle.get(selectModule) != null) {
                        btnMap.get(selectModule).getStyleClass().add(btnStyle.get(selectModule));
                    }
                }
            }
        }
        boolean isEatinClose = false;
        // The branch's enabled-module list hides boxes for modules it does not contain; a null or
        // empty list hides none of them.
        List<String> modules = CateSerializableManager.getInstance().getSubbranchSettingData().getAppModuleList();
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
        // Off-duty shows only in multi-shift mode. Collection is hidden in multi-shift mode and
        // with online method 1.
        if (!cateSM.isMultiShif()) {
            moduleOffDuty.setVisible(false);
            moduleOffDuty.setManaged(false);
        }
        if (cateSM.isMultiShif() || cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
            moduleCollection.setVisible(false);
            moduleCollection.setManaged(false);
        }
        // With no selection yet, eat-in is chosen, or off-duty when the module list excludes
        // eatIn. The same rule is used in goHome.
        if (selectModule.isEmpty()) {
            selectModule = btnEatin.getId();
            if (isEatinClose) {
                selectModule = btnOffDuty.getId();
            }
        }
        //锁屏切换根界面，并恢复之前选择的模块
        if (selectModule.equals(btnLockScreen.getId())) {
            // Locking swaps the whole root pane and turns the online-order float off. It then
            // restores the previous selection and returns early, so the centre pane and bar styles
            // keep their earlier state.
            CateAppManager.getInstance().initRootPaneByFxmlName("main/main_lock_screen");
            CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(false);
            selectModule = selectModuleTemp;
            return;
        }
        // Saves this selection as the one a later lock will restore.
        selectModuleTemp = selectModule;
        changeMainPane(selectModule);
        // Moves "bar-icon-selected" to the chosen module's box and removes it from the others; ids
        // without a box are skipped.
        for (Map.Entry<String, String> key : paneMaps.entrySet()) {
            if (moduleMap.get(key.getKey()) == null) continue;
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
     * Loads the pane mapped to the key into rootPane's centre. Ids with no mapping, such as
     * finance, book and market, leave the current centre unchanged.
     */
    private void changeMainPane(String selectKey) {
        String key = paneMaps.get(selectKey);
        if (key != null) {
            // MXAppManager gets two callbacks: one places the new node in the centre, the other
            // returns the node being replaced.
            MXAppManager.changePane(key, new MXInitPane() {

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
     * Formats the date as year/month/day, the time as hours:minutes, then two spaces and the full
     * weekday name in the default locale.
     */
    private static final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm  EEEE");

    /**
     * Runs on the schedule named "time" with the annotation's period of 60000; the label shows no
     * seconds.
     */
    @MXRunOnFxSchedule(value = "time", period = 60000)
    protected void onStart() {
        lbTime.setText(LocalDateTime.now().format(format));
    }

    /**
     * Returns to the default module by the same rule moduleApp uses for a first selection:
     * off-duty when the enabled list excludes eatIn, otherwise eat-in.
     */
    public void goHome() {
        List<String> modules = CateSerializableManager.getInstance().getSubbranchSettingData().getAppModuleList();
        if (modules != null && modules.size() > 0) {
            if (!modules.contains("eatIn")) {
                onOffDuty();
            } else {
                onEatin();
            }
        } else {
            onEatin();
        }
    }

    @Override
    protected void onStartRepeat() {
        // The close request is consumed so the window stays open. The stage is restored if
        // minimised so the warning dialog can be seen, and only that dialog's listener exits the
        // app.
        MXStateManager.findMainStage().setOnCloseRequest(event -> {
            event.consume();
            if (MXStateManager.findMainStage().isIconified()) {
                MXStateManager.findMainStage().setIconified(false);
            }
            CateDialogHelper.showDialog(CloseWarningController.class).setOnOffOndutyListener(() -> CateAppManager.getInstance().exit());
        });
        // Shows the configured server IP with the host prefix when one is set; with no setting it
        // shows this machine's area IP.
        String mainIp = CateXmlConfig.getUserConfig().getString("serverIp", "");
        if (!mainIp.isEmpty()) {
            lbIp.setText(String.format("主机IP:%s", CateXmlConfig.getUserConfig().getString("serverIp", "")));
        } else {
            lbIp.setText(String.format("本机IP:%s", MXUtilsNetwork.getAreaIp()));
        }
        // Both network classes are removed before one is added, so the button never carries both.
        btnNetWork.getStyleClass().removeAll("button-network-connect", "button-network-dis-connect");
        if (CateAppManager.getInstance().isServerConnect()) {
            btnNetWork.getStyleClass().add("button-network-connect");
        } else {
            btnNetWork.getStyleClass().add("button-network-dis-connect");
        }
    }

    /**
     * Passes show and hide on to the controller of the pane now in the centre, looked up by its
     * FXML name. If there is no mapping or no controller, nothing is passed on.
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
     * Opens the settings pop-up; the click filter in onControl closes it again.
     */
    @FXML
    public void onSetting() {
        bpHomeSetting.setVisible(true);
        bpHomeSetting.setManaged(true);
    }

    @FXML
    public void onEatin() {
        // Clicking eat-in while it is already chosen does not reload the pane. It closes the
        // pop-up and toggles the operation menu of the eat-in controller for the current online
        // method.
        if (selectModule.equals(btnEatin.getId())) {
            if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
                bpHomeSetting.setVisible(false);
                bpHomeSetting.setManaged(false);
                if (MXController.getController(MainEatInFirstController.class) != null) {
                    ((MainEatInFirstController) MXController.getController(MainEatInFirstController.class)).showOpreate1(!((MainEatInFirstController) MXController.getController(MainEatInFirstController.class)).isOpreateShow());
                }
            } else if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2) {
                bpHomeSetting.setVisible(false);
                bpHomeSetting.setManaged(false);
                if (MXController.getController(MainEatInController.class) != null) {
                    ((MainEatInController) MXController.getController(MainEatInController.class)).showOpreate(!((MainEatInController) MXController.getController(MainEatInController.class)).isOpreateShow());
                }
            }
        } else {
            selectModule = btnEatin.getId();
            moduleApp();
        }
    }

    @FXML
    public void onTakeout() {
        selectModule = btnTakeout.getId();
        moduleApp();
    }

    @FXML
    public void onSettings() {
        selectModule = btnSettings.getId();
        moduleApp();
    }

    /**
     * Finance, book and market have no pane mapping, so choosing them restyles the bar but leaves
     * the centre pane unchanged.
     */
    @FXML
    public void onFinance() {
        selectModule = btnFinance.getId();
        moduleApp();
    }

    @FXML
    public void onQueue() {
        selectModule = btnQueue.getId();
        moduleApp();
    }

    @FXML
    public void onLockScreen() {
        // Only sends action code 2180 with lock status false over the "cate" socket. The screen
        // switch itself happens in onLock.
        ActionLockScreen data = new ActionLockScreen();
        data.setLockStatus(false);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2180).setData(data));
    }

    /**
     * Picks the lock-screen id, which sends moduleApp down its early-return branch that swaps the
     * root pane.
     */
    public void onLock() {
        selectModule = btnLockScreen.getId();
        moduleApp();
    }

    @FXML
    public void onOffDuty() {
        selectModule = btnOffDuty.getId();
        moduleApp();
    }

    @FXML
    public void onMember() {
        // Raises the refresh flag before switching, so the member pane sees it when it is loaded.
        CateSerializableManager.getInstance().setNeedRefreshMember(true);
        selectModule = btnMember.getId();
        moduleApp();
    }

    @FXML
    public void onTakeself() {
        selectModule = btnTakeself.getId();
        moduleApp();
    }

    @FXML
    public void onBook() {
        selectModule = btnBook.getId();
        moduleApp();
    }

    @FXML
    public void onMarket() {
        selectModule = btnMarket.getId();
        moduleApp();
    }

    @FXML
    public void onCollection() {
        selectModule = btnCollection.getId();
        moduleApp();
    }

    @FXML
    public void onModuleLock() {
        bpHomeSetting.setVisible(false);
        bpHomeSetting.setManaged(false);
        // moduleApp is passed as the dialog's listener, so the bar is rebuilt when the lock
        // settings change.
        CateDialogHelper.showDialog(ModuleLockController.class).setModuleLockListener(this::moduleApp);
    }

    @FXML
    public void onManageMent() {
        // Replaces the whole root pane, not only the centre of this screen.
        CateAppManager.getInstance().initRootPaneByFxmlName(CateOfficialWebsiteController.PANE_NAME);
    }

    @FXML
    public void onFullScreen() {
        bpHomeSetting.setVisible(false);
        bpHomeSetting.setManaged(false);
        // Leaving full screen turns maximised off and then on, so the stage is maximised again
        // afterwards; entering only sets full screen. The label is updated by the
        // fullScreenProperty listener.
        boolean flag = MXStateManager.findMainStage().isFullScreen();
        if (flag) {
            MXStateManager.findMainStage().setFullScreen(false);
            MXStateManager.findMainStage().setMaximized(false);
            MXStateManager.findMainStage().setMaximized(true);
        } else {
            MXStateManager.findMainStage().setFullScreen(true);
        }

    }

    /**
     * One graphic label is shared by showHomeButton and fullScreen, so its icon class can be
     * swapped in place.
     */
    Label lbFullScreenG = new Label();

    /**
     * Sets the button text to "exit full screen" when flag is true and "open full screen" when
     * false, and swaps the icon class. Removing the other class first keeps only one present.
     */
    private void fullScreen(boolean flag) {
        lbFullScreen.setText(flag ? "退出全屏" : "打开全屏");
        if (!flag) {
            lbFullScreenG.getStyleClass().removeAll("full-screen");
            lbFullScreenG.getStyleClass().add("window-screen");
        } else {
            lbFullScreenG.getStyleClass().removeAll("window-screen");
            lbFullScreenG.getStyleClass().add("full-screen");
        }
    }
}
