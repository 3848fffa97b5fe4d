/*
 * Drives the cash desk lock screen, which unlocks either by account and password or by a swiped
 * staff card. If the chosen or swiped account is the one already on shift, a lock-status message
 * (action 2180) is sent over the "cate" socket, after a local password check in account mode. For
 * any other account, a login message with onlyChangeAccount set (action 3) is sent instead. Card
 * mode adds eventHandler as an InputEvent filter on the main stage, and its isEnd callback passes
 * the read text to scan. Account mode, onHide and onUnLock remove that filter.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionLockScreen;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;
import io.ixdenor.pc.extend.cashdesk.view.ImageComboboxPane;
import io.ixdenor.pc.extend.cashdesk.view.ImagePassTextFieldPane;

import java.util.function.BiConsumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;

public class MainLockScreenController extends MXController {
    public static final String PANE_NAME = "main/main_lock_screen";

    @FXML
    private ImagePassTextFieldPane passTextField;
    @FXML
    private ImageComboboxPane<StaffAccountData> userCombobox;
    @FXML
    private Button buttonManualSelect;
    @FXML
    private Button buttonNetworkSelect;
    @FXML
    private VBox vbLoginByAccount;
    @FXML
    private VBox vbLoginByCard;

    @FXML
    private Button btnDel;
    /**
     * Scratch copy of the password that onClick rebuilds from the text field on every key press.
     */
    private String keyboardValue = "";
    @FXML
    private Label lbBusinessName;

    @FXML
    private Label lbWaiter;

    @FXML
    private VBox vboxCard;

    @FXML
    private VBox vboxAccount;

    @FXML
    private Label lbLoginType;

    /**
     * True shows the account panel, and false shows the card panel and enables the card filter. It
     * is reset to true in onCreate and onHide.
     */
    private boolean isAccount = true;

    /**
     * Time in milliseconds of the last accepted card scan. Starting at 0 lets the first scan pass
     * the 2000 ms throttle.
     */
    private long currentTime = 0;

    /**
     * Shared state: initStaffAccount sets it to the on-shift account for preselection, and
     * go2login overwrites it with the user's choice.
     */
    private StaffAccountData selectedData;

    private void initStaffAccount() {
        // The list is cleared first so that repeated syncStaff calls do not add the accounts
        // twice.
        userCombobox.getCombobox().getItems().clear();
        CateSerializableManager.getInstance().getAllStaffAccountHashMap().forEach(new BiConsumer<String, StaffAccountData>() {
            @Override
            public void accept(String s, StaffAccountData staffAccountData) {
                userCombobox.getCombobox().getItems().add(staffAccountData);

                // If no account matches, selectedData keeps whatever value it already had.
                if (staffAccountData.getAccount().equals(CateSerializableManager.getInstance().getStaffAccount().getAccount())) {
                    selectedData = staffAccountData;
                }
            }
        });
        userCombobox.getCombobox().getSelectionModel().select(selectedData);
    }

    /**
     * Handles a card read, accepting at most one scan every 2000 ms. For example, a scan 1500 ms
     * after the last accepted one only shows a too-frequent toast and leaves currentTime
     * unchanged. The on-shift card unlocks directly. Any other card is looked up among the cached
     * accounts, and the first match sends a login as that account; no match shows a toast asking
     * for an on-shift staff card.
     */
    private void scan(String pCardTxt) {
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            // A null card on the current account becomes the empty string so that equals can be
            // called on it.
            final String cardTxt = CateSerializableManager.getInstance().getStaffAccount().getCard() == null ? "" : CateSerializableManager.getInstance().getStaffAccount().getCard();
            if (!cardTxt.equals(pCardTxt)) {
                boolean exist = false;
                for (StaffAccountData staffAccountData : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {

                    if (staffAccountData.getCard() != null && staffAccountData.getCard().equals(pCardTxt)) {
                        //show dialog
                        CateAppManager.getInstance().closeMessageDialog();
                        CateAppManager.getInstance().showMessageDialog("正在解锁中");
                        ActionMessageLogin actionMessageLogin = new ActionMessageLogin();
                        actionMessageLogin.setDeviceUUID(CateSerializableManager.getInstance().getDeviceUUID());
                        actionMessageLogin.setOnlyChangeAccount(true);
                        actionMessageLogin.setUsername(staffAccountData.getAccount());
                        // The cached password is sent as stored, without the hashing that go2login
                        // applies to typed text.
                        actionMessageLogin.setPassword(staffAccountData.getPwd());
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setData(actionMessageLogin).setAction(3));
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    CateDialogHelper.showToastDialog("请使用当班员工卡", 1);
                }
            } else {
                doUnLock();
            }
        }else{
            CateDialogHelper.showToastDialog("扫码过于频繁!",1);
        }
    }

    /**
     * The same instance is added and removed as a filter, so each removal matches the filter that
     * was added.
     */
    private MixunEventHandler eventHandler = new MixunEventHandler() {
        @Override
        public void isEnd(String resultTxt) {
            scan(resultTxt);
        }
    };

    /**
     * 返回签名密钥
     */
    private String getMD5Key() {
        // Appended to the password before hashing in both unLockAction and go2login. Both must use
        // this same value for the hashes to match the stored ones.
        return "#&%@##%%^^&@$#%@$#^%&";
    }

    @Override
    protected void onCreate() {
        lbBusinessName.setText(CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName());

        // Starts in account mode. syncStaff then reloads the accounts and removes any card filter.
        isAccount = true;
        syncStaff();
    }

    @Override
    protected void onControl() {
        passTextField.getTextField().setOnKeyPressed(event -> {
            // Pressing Enter in the password field does the same as the login button.
            if (event.getCode() == KeyCode.ENTER) {
                go2login();
            }
        });
        lbLoginType.setOnMouseClicked(event -> {
            // Clicking the mode label switches between card and account login.
            isAccount = !isAccount;
            showLoginType();
        });
    }

    private void showLoginType() {
        if (isAccount) {
            // The filter is installed only in card mode, so in account mode keystrokes never reach
            // scan.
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

    @Override
    protected void onStartRepeat() {
        // Refreshes the on-shift staff name and puts focus on the password field, ready for
        // typing.
        lbWaiter.setText(CateSerializableManager.getInstance().getStaffAccount().getRealName());
        passTextField.getTextField().requestFocus();
    }

    public void syncStaff() {
        initStaffAccount();
        showLoginType();
    }

    @Override
    public void onHide() {
        super.onHide();

        // Hiding resets to account mode, reloads the account list and clears the password so that
        // nothing carries over to the next showing.
        isAccount = true;
        syncStaff();
        passTextField.getTextField().clear();
    }

    protected void unLockAction() {
        // The trimmed text plus the key is hashed and compared with the stored hash of the
        // on-shift account. The field is cleared whether or not they match.
        String pwdTxt = passTextField.getTextField().getText().trim();
        String pwdTxtMD5 = MXUtilsMD5.getMD5Code(pwdTxt + getMD5Key());
        if (pwdTxtMD5.equals(CateSerializableManager.getInstance().getStaffAccount().getPwd())) {
            doUnLock();
        } else {
            CateDialogHelper.showErrorDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_pwd_error"), null);
        }
        passTextField.getTextField().setText("");
    }


    public void doUnLock() {
        // Does not unlock locally. It only sends a lock status of true with action 2180 over the
        // cate socket.
        ActionLockScreen actionLockScreen = new ActionLockScreen();
        actionLockScreen.setLockStatus(true);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2180).setData(actionLockScreen));
    }

    public void onUnLock() {
        // Removes the card filter before leaving, turns the online-order float status back on, and
        // returns to the main pane.
        MXStateManager.findMainStage().removeEventFilter(InputEvent.ANY, eventHandler);
        CateAppManager.getInstance().getRestaurantWorker().setOnlineOrderFloatStatus(true);
        CateAppManager.getInstance().go2MainPane();
    }


    @FXML
    public void onClick(ActionEvent btn) {
        // Works from the field's current text, so physical typing and on-screen keys combine.
        keyboardValue = passTextField.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder keyboardBuilder = new StringBuilder(keyboardValue);
        // Delete drops the last character and any other key appends its label. For example, "12"
        // plus the "3" key gives "123", and delete then gives "12"; delete on an empty field does
        // nothing.
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            //1.点击输入
            keyboardValue = keyboardBuilder.append(((Button) btn.getSource()).getText()).toString();
        }
        passTextField.getTextField().setText(keyboardValue.trim());
        passTextField.getTextField().requestFocus();
        // The caret is moved to the end so that further keys and Enter continue from there.
        passTextField.getTextField().selectEnd();
    }

    @FXML
    public void go2login() {

        selectedData = userCombobox.getCombobox().getSelectionModel().getSelectedItem();

        // With no account selected, it returns without any message.
        if (selectedData == null) {
            return;
        }

        // The on-shift account is checked locally. Any other account needs a server login with the
        // hashed password.
        if (selectedData.getAccount().equals(CateSerializableManager.getInstance().getStaffAccount().getAccount())) {
            //unlock
            unLockAction();
        } else {

            //login
            CateAppManager.getInstance().showMessageDialog("解锁中");
            //登录
            String username = userCombobox.getCombobox().getSelectionModel().getSelectedItem().getAccount();
            String password = passTextField.getTextField().getText().trim();
            String md5Psw = MXUtilsMD5.getMD5Code(password + getMD5Key());

            ActionMessageLogin data = new ActionMessageLogin();
            data.setDeviceUUID(CateSerializableManager.getInstance().getDeviceUUID());
            data.setOnlyChangeAccount(true);
            data.setUsername(username);
            data.setPassword(md5Psw);
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setData(data).setAction(3));
        }
    }
}
