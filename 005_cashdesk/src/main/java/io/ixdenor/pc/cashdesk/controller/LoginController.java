/*
 * Runs the cash desk login screen. An operator either picks a staff account and enters a password
 * on the keypad or keyboard, or switches to card mode, where a window-wide input filter collects a
 * swiped card code. Both paths end in loginVerifivationSuccess, which opens the printers, stores
 * the account in the shared CateSerializableManager and creates a shopping cart. It then routes
 * through multi-shift duty records or single work records to the main pane or the daily report
 * pane. After that it sends a logout message to any socket client logged in with the same account.
 * The lifecycle runs onCreate, then onControl, then onStart or onStartRepeat on each show; db and
 * cateSM are set in onCreate and used by every later step.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.alibaba.fastjson.JSON;
import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsNetwork;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.config.MXXmlConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.print.MXPrintManager;
import com.drasatro.print.core.MXLabelConfig;
import com.drasatro.print.printer.MXNetworkPrinter;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowInfoOnlyConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.setting.ProductManageController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.core.socket.ServerMessageWriter4Android;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.database.table.PrinterDeviceTable;
import io.ixdenor.pc.cashdesk.database.table.StaffAccountTable;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.print.CatePrintWorker;
import io.ixdenor.pc.cashdesk.print.PrintCacheHelper;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.cashdesk.view.ImageComboboxPane;
import io.ixdenor.pc.cashdesk.view.ImagePassTextFieldPane;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class LoginController extends MXController {
    public static String PANE_NAME = "login";

    @FXML
    private ImageComboboxPane<StaffAccountData> userCombobox;
    @FXML
    private ImagePassTextFieldPane passTextField;
    /**
     * Mirrors the combobox items; initStaffData replaces it each time the staff table changes.
     */
    private ArrayList<StaffAccountData> staffAccountDatas;
    private CateDatabaseManager db;
    @FXML
    private Button btnDel;
    /**
     * Working copy of the password text that onClick edits before writing it back to the field.
     */
    private String keyboardValue = "";

    @FXML
    private Label lbBusinessName;
    @FXML
    private VBox vboxCard, vboxAccount;
    @FXML
    private Label lbLoginType;
    /**
     * True means account and password mode; false means card mode, where eventHandler is
     * registered as a filter on the main stage.
     */
    private boolean isAccount = true;

    //首次运行时在本地配置中记录数据库版本
    public LoginController() {
        // Writes the version only when the key is missing or empty, so once it holds a value this
        // constructor leaves it unchanged.
        MXXmlConfig userconfig = CateXmlConfig.getUserConfig();
        if (userconfig.getString("database_version", "").isEmpty())
            userconfig.setValue("database_version", CateAppManager.getInstance().getDatabaseVersion())
                    .saveConfig();
    }

    @Override
    protected void onCreate() {
        // db and cateSM must be set here before initStaffData and the handlers installed in
        // onControl can use them.
        db = CateAppManager.getInstance().getCateTableManager();
        cateSM = CateSerializableManager.getInstance();

        staffAccountDatas = new ArrayList<>();
        // The business name shown on the login screen comes from the first row of the subbranch
        // table.
        lbBusinessName.setText(db.getSubbranchTable().getFirstData().getBusinessName());
        initStaffData();
        // The serializable manager is initialized before the database manager, and isMultiShif is
        // read only after both have run.
        CateSerializableManager.getInstance().initialize();
        db.initialize();
        // In multi-shift mode the secondary display window is closed if open and the main stage
        // leaves full screen.
        if (CateSerializableManager.getInstance().isMultiShif()) {
            //关闭副屏窗口并退出全屏
            Stage stage = MXStateManager.findStage("dual_panel_state");
            if (stage != null && stage.isShowing())
                stage.close();
            MXStateManager.findMainStage().setFullScreen(false);
        }
        // Because full screen may have just been turned off above, this usually hides the close
        // button in multi-shift mode.
        btnClose.setVisible(MXStateManager.findMainStage().isFullScreen());
    }

    @Override
    protected void onControl() {
        // Each click flips the mode, and showLoginType adds or removes the card filter to match.
        lbLoginType.setOnMouseClicked(event -> {
            isAccount = !isAccount;
            showLoginType();
        });
        // Enter in the password field takes the same path as the login button.
        passTextField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) go2login();
        });
        // When the staff table changes, the list is rebuilt and the first entry reselected, so the
        // combobox never keeps a removed account selected.
        addObservable(db.getStaffAccountTable().getTableObservable(), observable -> {
            initStaffData();
            userCombobox.getCombobox().getSelectionModel().selectFirst();
        });
        //全屏时才显示关闭按钮
        MXStateManager.findMainStage().fullScreenProperty().addListener((observable, oldValue, newValue) -> btnClose.setVisible(newValue));
    }

    protected void onStart() {

        // Clears the main pane manager's content on every start, so no pane from a previous
        // session stays loaded behind the login screen.
        MXStateManager.findMainSceneManager().findMainPaneManager().clear();
        userCombobox.getCombobox().getSelectionModel().selectFirst();
        passTextField.getTextField().requestFocus();
        // The IP sync runs on a cached worker thread, so the login screen is not blocked.
        // closeProgress runs even when no setting row exists, so a progress indicator left open is
        // dismissed either way.
        MXThreadManager.executeCached(() -> {
            SubbranchSettingData settingData = CateSerializableManager.getInstance().getCurSubbranchSettingData();
            if (settingData != null) {
                // The table is written only when the stored address differs from the current local
                // address, so an unchanged address costs no update.
                if (!settingData.getIp().contentEquals(MXUtilsNetwork.getLocalHostAddress())) {
                    settingData.setIp(MXUtilsNetwork.getLocalHostAddress());
                    CateAppManager.getInstance().getCateTableManager().getSubbranchSettingTable().update(settingData);
                }
            }
            MXProgressIndicator.closeProgress();
        });
    }

    @Override
    protected void onStartRepeat() {
        // Every repeated show returns to account mode, and showLoginType also removes any card
        // filter left over from the last visit.
        isAccount = true;
        showLoginType();
        CateSerializableManager.getInstance().setGetData(true);
        passTextField.getTextField().requestFocus();
        // Closing the main window from this screen routes through CateAppManager.exit.
        MXStateManager.findMainStage().setOnCloseRequest(event -> CateAppManager.getInstance().exit());
    }

    private void initStaffData() {
        // Both the combobox items and the old list are cleared before the new list is loaded, so
        // no stale account survives the refresh.
        userCombobox.getCombobox().getItems().clear();
        staffAccountDatas.clear();
        staffAccountTable = db.getStaffAccountTable();
        // Only accounts returned by getAllDataListCanLoginServer become selectable, so other staff
        // rows never appear on this screen.
        staffAccountDatas = staffAccountTable.getAllDataListCanLoginServer();
        staffAccountDatas.forEach(staffAccountData -> userCombobox.getCombobox().getItems().add(staffAccountData));

    }

    private StaffAccountTable staffAccountTable;

    /**
     * In account mode the card filter is removed; in card mode it is added. The label text names
     * the mode that the next click switches to, and the two panes toggle visibility opposite each
     * other.
     */
    private void showLoginType() {
        if (isAccount) {
            MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
            lbLoginType.setText("使用员工卡登录");
            lbLoginType.setGraphic(new ImageView(MXResourcesManager.getDataImage("login_icon_use_swing_card.png")));
        } else {
            MXStateManager.findMainStage().addEventFilter(InputEvent.ANY, eventHandler);
            lbLoginType.setText("使用账号密码登录");
            lbLoginType.setGraphic(new ImageView(MXResourcesManager.getDataImage("login_icon_use_id.png")));
        }
        vboxCard.setVisible(!isAccount);
        vboxAccount.setVisible(isAccount);
    }

    /**
     * A fixed suffix appended to the password before hashing; stored passwords must be hashes of
     * the password plus this same suffix.
     */
    private String getMD5Key() {
        return "#&%@##%%^^&@$#%@$#^%&";
    }

    @FXML
    public void go2login() {
        // With no account selected, the method does nothing and shows no message.
        if (userCombobox.getCombobox().getSelectionModel().getSelectedItem() != null) {
            String password = passTextField.getTextField().getText().trim();
            StaffAccountData staffAccountData = userCombobox.getCombobox().getSelectionModel().getSelectedItem();
            String passwordMd5 = "";
            // The password is trimmed first, so input made only of spaces counts as empty and
            // triggers the warning without hashing.
            if (password.isEmpty()) {
                CateDialogHelper.showWaringDialogResource("dialog_pwd_not_null");
            } else {
                // The hash of the typed text plus the suffix is compared with contentEquals, so
                // the stored pwd must match the exact text form that getMD5Code returns.
                passwordMd5 = MXUtilsMD5.getMD5Code(password + getMD5Key());
                if (passwordMd5.contentEquals(staffAccountData.getPwd())) {
                    loginVerifivationSuccess(staffAccountData);
                } else {
                    CateDialogHelper.showErrorDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_error"), null);
                    // A wrong password clears the field so the next attempt starts empty.
                    passTextField.getTextField().setText("");
                }
            }
        }
    }

    private CateSerializableManager cateSM;

    /**
     * Shared by password login and card login. A null account only shows a toast; otherwise
     * printers, session state, routing, socket kick-out and the access token request follow in
     * that order.
     */
    private void loginVerifivationSuccess(StaffAccountData staffAccountData) {
        if (staffAccountData != null) {
            openPrinter();
            cateSM.setCurStaffAccountData(staffAccountData);
            // The card filter is removed so that swipes after login no longer trigger scan.
            MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
            cateSM.createShoppingCartData();

            // In multi-shift mode with no duty row, a new duty starts. When handoverUserId is 0
            // the last duty is still open, so it and its main work record are restored. Any other
            // value means it was handed over, so a new duty starts.
            if (cateSM.isMultiShif()) {
                WorkDutyTimeData workDutyTimeData = db.getWorkDutyTimeTable().findServerLastData();
                if (workDutyTimeData == null) {
                    multiShiftOnDuty();
                } else {
                    if (workDutyTimeData.getHandoverUserId() == 0) {
                        cateSM.setWorkDutyTimeData(workDutyTimeData);
                        WorkRecordData mainWorkRecordData = db.getWorkRecordTable().findDataById(workDutyTimeData.getMainWorkRecordId());
                        cateSM.setWorkRecordData(mainWorkRecordData);
                        // The limit is 1000*60*60*24 = 86,400,000 ms, which still fits in an int.
                        // A duty started 25 hours ago exceeds it and opens the confirm dialog;
                        // submit goes to the main pane and starts off-duty, while cancel only goes
                        // to the main pane.
                        if ((System.currentTimeMillis() - workDutyTimeData.getStartTime().getTime()) > 1000 * 60 * 60 * 24) {
                            CateDialogHelper.showConfirmDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_timeout_not_off_duty_multi_shift"), new ConfirmController.ConfirmListener() {
                                @Override
                                public void onSubmit() {
                                    CateAppManager.getInstance().go2MainPane();
                                    MXController.getController(MainPaneController.class).initOffDuty();
                                    // The online order float is shown only when
                                    // switch_online_order_dialog is set to false; its default of
                                    // true keeps the float hidden.
                                    if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                                        CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    CateAppManager.getInstance().go2MainPane();
                                    if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                                        CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                                    }
                                }
                            });
                        } else {
                            CateAppManager.getInstance().go2MainPane();
                            if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                                CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                            }
                        }
                    } else {
                        multiShiftOnDuty();
                    }
                }
                // In multi-shift mode the service start is queued on the FX thread after routing,
                // whichever duty branch ran.
                CateAppManager cm = CateAppManager.getInstance();
                Platform.runLater(() -> cm.startService());
            } else {
                // Without multi-shift, a missing last work record goes to the daily report pane. A
                // record owned by the current staff member and not handed over is resumed through
                // go2MainPane. Any other record also goes to the daily report pane.
                WorkRecordData lastData = db.getWorkRecordTable().findServerPadLastData();
                if (lastData == null) {
                    CateAppManager.getInstance().initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);
                } else {
                    if (lastData.getUserId() == CateSerializableManager.getInstance().getCurStaffAccountData().getId() && lastData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT) {
                        go2MainPane(lastData);
                    } else {
                        CateAppManager.getInstance().initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);
                    }
                    CateAppManager cm = CateAppManager.getInstance();
                    Platform.runLater(() -> cm.startService());
                }
            }
            //kick out
            MixunServerController server = MixunSocketMain.getInstance().getServer("server");
            // The server is null when no socket server named "server" exists. Only the first
            // client whose unique key equals the account is demoted to level 0 and sent a logout
            // message with logined false; break stops the search there.
            if (server != null) {
                for (MixunServerWorker worker : server.getAllClients()) {
                    if (worker.getUniqueKey().equals(staffAccountData.getAccount())) {
                        worker.setLevel(0);
                        worker.writeJsonData(new MixunSocketData().setAction(ServerMessageWriter4Android.ACTION_MESSAGE_LOGOUT)
                                .setData(new ActionMessageLogin().setUsername(staffAccountData.getAccount()).setLogined(false).setMessage(MXUtilsResources.getDefaultResourceBundle().getString("dialog_constraint_offline"))));
                        break;
                    }
                }
            }
            // The callback reads the token back from CateSerializableManager, so it depends on
            // getAccessToken having stored it before running the callback.
            CateAppManager.getInstance().getRestaurantWorker().getAccessToken(() ->
                    CateAppManager.getInstance().getRestaurantWorker().
                            getUISDKUrl(CateSerializableManager.getInstance().getMtAccessTokenData().getAccessToken()));
        } else {
            CateDialogHelper.showToastDialog("账号出错，请重新登录!", 1);
        }
    }

    /**
     * The duty row is inserted first so its id can go on the work record. The record is inserted
     * next so its id can go back on the duty, and the update saves that link. Both ids are read
     * right after addData, so reordering these steps would store unset ids.
     */
    private void multiShiftOnDuty() {
        WorkDutyTimeData onDutyData = new WorkDutyTimeData();
        onDutyData.setUserId(cateSM.getCurStaffAccountData().getId());
        onDutyData.setUsername(cateSM.getCurStaffAccountData().getRealName());
        onDutyData.setStartTime(MXUtilsDateTime.getCurrentTimestamp());
        db.getWorkDutyTimeTable().addData(onDutyData);
        cateSM.setWorkDutyTimeData(onDutyData);

        WorkRecordData mainWorkRecordData = new WorkRecordData();
        mainWorkRecordData.setUserId(onDutyData.getUserId());
        mainWorkRecordData.setUsername(onDutyData.getUsername());
        mainWorkRecordData.setStartTime(onDutyData.getStartTime());
        mainWorkRecordData.setWorkDutyTimeId(onDutyData.getId());
        db.getWorkRecordTable().addData(mainWorkRecordData);
        cateSM.setWorkRecordData(mainWorkRecordData);

        onDutyData.setMainWorkRecordId(mainWorkRecordData.getId());
        db.getWorkDutyTimeTable().update(onDutyData);
        // The main pane opens in eat mode, then an info dialog shows the start time formatted as
        // yyyy-MM-dd HH:mm and the staff name.
        CateAppManager.getInstance().go2MainPane();
        MXController.getController(MainPaneController.class).initEat();
        CateDialogHelper.showDialog(ShowInfoOnlyConfirmController.class).showInfo(
                "上班提示",
                String.format("上班时间：%s\n上班员工：%s\n开始上班！",
                        MXUtilsDateTime.date2String(onDutyData.getStartTime().getTime(), "yyyy-MM-dd HH:mm"),
                        cateSM.getCurStaffAccountData().getRealName()), "好的").setConfirmListener(() -> {
            // After the dialog is confirmed, abnormal products are handled. If
            // switch_reset_product_status is true, every sold-out or unshelved product is set back
            // to on-sale without asking. Otherwise a dialog offers to open product management.
            if (CateAppManager.getInstance().getRestaurantWorker().isExistAbnormalProduct()) {
                if (CateXmlConfig.getUserConfig().getBoolean("switch_reset_product_status", false)) {
                    ArrayList<ProductData> productDatas = new ArrayList<>();
                    // Iterates over a copy of the map values so the loop is not disturbed if the
                    // map changes; null entries are skipped.
                    for (ProductData productData : new ArrayList<>(CateSerializableManager.getInstance().getProductMap().values())) {
                        if (productData != null && (productData.getStatus() == ProductData.STATUS_SELLOUT || productData.getStatus() == ProductData.STATUS_UNSHELVE))
                            productDatas.add(productData);
                    }
                    CateAppManager.getInstance().getRestaurantWorker().manageProductStatus(productDatas, ProductData.STATUS_ONSELL);
                } else {
                    // Opened through runLater; confirming loads the setting/product_manage pane
                    // and calls abnormalCategroy on its controller.
                    Platform.runLater(() -> CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("商品管理提示", "", "当前存在【售罄】或【下架】商品，", "是否前往修改状态？", true, true, false, true).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                ProductManageController con = CateAppManager.getInstance().initRootPaneByFxmlName("setting/product_manage");
                                con.abnormalCategroy();
                            }
                        }
                    }));
                }
            }
            if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true))
                CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
        });
    }

    @FXML
    public void onClick(ActionEvent event) {
        // The keypad reads the current field text, so keyboard typing and button presses combine.
        // For example, "12" plus button "3" gives "123", and delete on "123" gives "12". Delete on
        // an empty field leaves it empty.
        keyboardValue = passTextField.getTextField().getText().trim();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (event.getSource() == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) event.getSource()).getText()).toString();
        }

        passTextField.getTextField().setText(keyboardValue.trim());
        // Focus and a caret at the end let the operator keep typing or press Enter right after a
        // keypad click.
        passTextField.getTextField().requestFocus();
        passTextField.getTextField().selectEnd();
    }

    /**
     * Returns false for this controller.
     */
    protected boolean saveCached() {
        return false;
    }

    /**
     * The card reader filter is active only in card mode. isEnd delivers the collected code to
     * scan and then clears the main scene manager.
     */
    private MixunEventHandler eventHandler = new MixunEventHandler() {
        @Override
        public void isEnd(String result) {
            scan(result);
            MXStateManager.findMainSceneManager().clear();
        }

        // Time of the last accepted scan; it starts at 0, so the first scan is always accepted.
        private long currentTime = 0;

        private void scan(final String code) {
            // A scan within 2000 ms of the last accepted one only shows a toast, and rejected
            // scans do not move the timer. Accepted at 1000 ms, a scan at 2500 ms is rejected,
            // while one at 3100 ms is accepted.
            if (System.currentTimeMillis() - currentTime > 2000) {
                currentTime = System.currentTimeMillis();
                // The card lookup runs on the calling thread, and the login or error dialog is
                // handed to the FX thread through runLater.
                StaffAccountData staffAccountData = db.getStaffAccountTable().findStaffAccountByCard(code);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (staffAccountData != null) {
                            loginVerifivationSuccess(staffAccountData);
                        } else {
                            CateDialogHelper.showErrorDialog(
                                    "登录失败，请检查员工卡是否正常。", null);
                        }
                    }
                });
            } else {
                CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
            }
        }
    };

    /**
     * Resumes a single-mode work record. If the record is older than 24 hours, a confirm dialog
     * appears: submit opens the daily report pane, and cancel resumes the record anyway. A newer
     * record is resumed directly.
     */
    private static void go2MainPane(WorkRecordData lastData) {
        if ((System.currentTimeMillis() - lastData.getStartTime().getTime()) > 1000 * 60 * 60 * 24) {
            CateDialogHelper.showConfirmDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_timeout_not_off_duty_multi_shift"), new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    CateAppManager.getInstance().initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);
                }

                @Override
                public void onCancel() {
                    CateSerializableManager.getInstance().setWorkRecordData(lastData);
                    CateAppManager.getInstance().go2MainPane();
                    if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                        CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
                    }
                }
            });
        } else {
            CateSerializableManager.getInstance().setWorkRecordData(lastData);
            CateAppManager.getInstance().go2MainPane();
            if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
                CateAppManager.getInstance().getRestaurantWorker().showOnlineOrderFloat();
            }
        }

    }

    /**
     * Runs only while MXPrintManager reports it is not available, so printers are set up on the
     * first login and not again while the manager stays available.
     */
    @MXRunOnCache
    private static void openPrinter() {
        if (!MXPrintManager.isAvailable()) {
            PrintCacheHelper.init();//初始化本地缓存
            PrinterDeviceTable printDeviceDAO = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable();
            MXPrintManager.init(new CatePrintWorker());
            ArrayList<PrinterDeviceData> datas = printDeviceDAO.getAllDataList();
            List<String> ips = new ArrayList<>();

            // For each device, the printer is opened, label printers get a config, the lose-order
            // check is set, and printing starts.
            for (PrinterDeviceData data : datas) {
                ips.add(data.getIp());
                MXPrintManager.open(data.getIp());
                if (data.getPrintType() == ApplicationConfig.DEVICE_PRINT_TYPE_LABEL) {
                    MXLabelConfig config = null;
                    // A label printer uses its stored JSON config when present and non-empty;
                    // otherwise it uses the default from createConfig.
                    if (data.getLabelConfig() != null && !data.getLabelConfig().isEmpty()) {
                        config = JSON.parseObject(data.getLabelConfig(), MXLabelConfig.class);
                    } else {
                        config = MXLabelConfig.createConfig();
                    }
                    if (config != null)
                        MXPrintManager.loadConfig(config, data.getIp());
                }
                try {
                    // Applies only when the lose-order prevention switch is on and the address is
                    // a real IP. A per-printer flag, keyed by getIp_, then opens the check; a
                    // missing or false flag closes it and records false.
                    if (CateXmlConfig.getUserConfig().getBoolean("switch_xinye_printer_prevent_lose_order", false)) {
                        if (MXUtilsNetwork.isIp(data.getIp())) {
                            if (CateXmlConfig.getUserConfig().getBoolean(data.getIp_(), false)) {
                                MXNetworkPrinter.getInstance().openCheck(data.getIp());
                            } else {
                                MXNetworkPrinter.getInstance().closeCheck(data.getIp());
                                CateXmlConfig.getUserConfig().setValue(data.getIp_(), false);//关了,并保存
                            }
                        }
                    }
                } catch (Exception e) {
                    //防丢单设置失败时忽略，继续启动打印
                }
                // Printing starts even if setting up the lose-order check threw.
                MXPrintManager.startPrint(data.getIp());
            }

            // A single save at the end persists every per-printer flag written in the loop.
            CateXmlConfig.getUserConfig().saveConfig();
        }
    }

    @FXML
    Button btnClose;

    @FXML
    public void onClose() {
        // On submit, the app's exit routine runs first and System.exit(0) then ends the JVM.
        CateDialogHelper.showConfirmDialog("确定关闭系统？", new ConfirmController.ConfirmListener() {
            @Override
            public void onSubmit() {
                CateAppManager.getInstance().exit();
                System.exit(0);
            }
        });
    }

}
