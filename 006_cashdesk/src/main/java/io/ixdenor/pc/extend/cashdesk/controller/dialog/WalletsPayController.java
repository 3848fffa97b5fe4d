/*
 * Dialog for paying from a member's wallet balance. The cashier finds the member by card number,
 * by phone, or by swiping a chip card, and each lookup sends an action 3010 request over the
 * "cate" socket client. The lookup result reaches this dialog only through initMemberInfo, which
 * stores the member and fills the labels. paySure asks for confirmation first, and its submit runs
 * walletConfirm. walletConfirm checks the hashed password and the balance, then closes the dialog
 * and hands the member to the ConfirmListener. show sets the prefilled amount, and onStartRepeat
 * wipes all fields and the stored member each time the dialog opens again.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueryMemberExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.MemberQueryMethods;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;

import java.math.BigDecimal;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * 会员钱包支付窗口
 */
public class WalletsPayController extends MXDialogController {
    public static String PANE_NAME = "dialog/wallets_pay";
    @FXML
    private ComboBox<MemberQueryMethods> comboBoxWalletsPay;//会员查询方式
    @FXML
    private TextField textFieldPayCash;//支付金额
    @FXML
    private TextField passWordWalletsPay;//支付密码
    @FXML
    private MXFieldInteger textFieldMemberNum;//会员号
    @FXML
    private Button buttonWalletsPayQuery;//查询按钮
    @FXML
    private Label labelWalletsPayLevel;//等级
    @FXML
    private Label labelWalletsPayName;//会员名称
    @FXML
    private Label labelWalletsPayEntityCardNum;//实体卡号
    @FXML
    private Label labelWalletsPayPhone;//手机号码
    @FXML
    private Label labelWalletsPayPoint;//积分
    @FXML
    private Label labelWalletsPayBalance;//账户余额
    @FXML
    private Label lbPayableTitle;//应付金额标题
    /**
     * Stays null until initMemberInfo accepts a member, and walletConfirm refuses to pay while it
     * is null. onStartRepeat resets it so a member from an earlier payment is never reused.
     */
    private MemberInfoData curMemberInforData;//会员数据
    /**
     * Written by show, but walletConfirm reads the amount from textFieldPayCash. So if the cashier
     * edits that field, the edited value is the one checked against the balance.
     */
    private BigDecimal payableAmount;// 应付金额
    private ConfirmListener confirmListener;//支付确认监听接口
    private ResourceBundle rb;
    @FXML
    private TextField textFieldSwipingCard;//刷卡输入区

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        // Adds the type codes 1, 2 and 3 at indexes 0, 1 and 2. The switch statements work on
        // these codes, while the phone-length listener tests index 1 directly, so the order
        // matters.
        comboBoxWalletsPay.getItems().add(new MemberQueryMethods(1, MXUtilsResources.getDefaultResourceBundle().getString("combobox_munber_query")));
        comboBoxWalletsPay.getItems().add(new MemberQueryMethods(2, MXUtilsResources.getDefaultResourceBundle().getString("combobox_phone_query")));
        comboBoxWalletsPay.getItems().add(new MemberQueryMethods(3, MXUtilsResources.getDefaultResourceBundle().getString("combobox_swiping_card_query")));
    }

    @Override
    protected void onStartRepeat() {
        labelWalletsPayLevel.setText("");
        labelWalletsPayName.setText("");
        labelWalletsPayEntityCardNum.setText("");
        labelWalletsPayPhone.setText("");
        labelWalletsPayPoint.setText("");
        labelWalletsPayBalance.setText("");
        textFieldMemberNum.setText("");
        textFieldPayCash.setText("");
        passWordWalletsPay.setText("");
        textFieldSwipingCard.setText("");
        curMemberInforData = null;
        // A change to index 0 fires the selection listener, which clears the number field and sets
        // its prompt. If index 0 is already selected, no event fires.
        comboBoxWalletsPay.getSelectionModel().select(0);
        super.onStartRepeat();
    }

    @Override
    protected void onControl() {
        comboBoxWalletsPay.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            textFieldMemberNum.clear();
            textFieldMemberNum.requestFocus();
            // Type 3 hides the number field and disables the query button, because the swipe field
            // sends its own request once enough characters arrive.
            switch (newValue.getType()) {
                case 1:
                    buttonWalletsPayQuery.setDisable(false);
                    textFieldMemberNum.setVisible(true);
                    textFieldMemberNum.setPromptText(MXUtilsResources.getDefaultResourceBundle().getString("dialog_please_input_member_number"));
                    break;
                case 2:
                    buttonWalletsPayQuery.setDisable(false);
                    textFieldMemberNum.setVisible(true);
                    textFieldMemberNum.setPromptText(MXUtilsResources.getDefaultResourceBundle().getString("prompt_text_input_phone"));
                    break;
                case 3:
                    buttonWalletsPayQuery.setDisable(true);
                    textFieldMemberNum.setVisible(false);
                    textFieldSwipingCard.requestFocus();
                    break;
            }
        });

        // 刷卡读到10位芯片号后自动查询会员
        textFieldSwipingCard.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // Only a length of exactly 10 sends a request. A card reader typing ten characters
                // triggers it on the tenth character; nine characters do nothing.
                if (newValue.length() == 10) {
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    actionQueryMemberExactly.getSearch().setChipNumber(newValue);
                    actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
                    // The clearing is deferred until this change event has finished, rather than
                    // changing the text inside its own listener. Each new swipe then starts from
                    // an empty field.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            textFieldSwipingCard.setText("");
                        }
                    });
                }
            } catch (Exception e) {
                CateDialogHelper.showToastDialog("会员查询失败，请重试", 1);
            }
        });
        // 手机号查询时限制最多11位
        textFieldMemberNum.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // In phone mode (index 1), any input longer than 11 characters is rolled back. For
                // example, typing a twelfth digit restores the 11-digit value. That reset fires
                // this listener again with 11 characters, so it does not loop.
                if (newValue != null && !newValue.isEmpty() && comboBoxWalletsPay.getSelectionModel().getSelectedIndex() == 1 && newValue.length() > 11) {
                    textFieldMemberNum.setText(oldValue);
                }
            } catch (Exception e) {
            }
        });

    }

    /**
     * 查询按钮的操作
     */
    @FXML
    public void query() {
        // Input that is blank after trimming shows a toast and sends nothing.
        if (textFieldMemberNum.getText().toString().trim().isEmpty()) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_query_value_not_null"), 1);
        } else {
            // There is no case for type 3, since the query button is disabled in swipe mode.
            switch (comboBoxWalletsPay.getSelectionModel().getSelectedItem().getType()) {
                case 1:
                    ActionQueryMemberExactly actionQueryMemberExactly1 = new ActionQueryMemberExactly();
                    actionQueryMemberExactly1.getSearch().setCardNumber(textFieldMemberNum.getText().trim());
                    actionQueryMemberExactly1.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly1));
                    break;
                case 2:
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    actionQueryMemberExactly.getSearch().setPhone(textFieldMemberNum.getText().trim());
                    actionQueryMemberExactly.setUsername((CateSerializableManager.getInstance().getStaffAccount().getAccount()));
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3010).setData(actionQueryMemberExactly));
                    break;
            }
        }
    }

    @FXML
    public void paySure() {
        // Only asks for confirmation; all password and balance checks happen in walletConfirm
        // after the cashier submits.
        CateDialogHelper.showConfirmDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_ues_member_pay"), new ConfirmController.ConfirmListener() {
            @Override
            public void onSubmit() {
                walletConfirm();
            }
        });
    }

    private void walletConfirm() {
        // Builds the MD5 of the trimmed password with getMD5Key appended, in the same form as the
        // member's stored pay password, so the two can be compared directly.
        String payKey = MXUtilsMD5.getMD5Code(String.format("%s%s", passWordWalletsPay.getText().toString().trim(),
                getMD5Key()));
        BigDecimal payAmount = MXUtilsBigDecimal.getBigDecimal(textFieldPayCash.getText().toString().trim());
        if (curMemberInforData != null) {
            // If the stored pay password is empty, the check is skipped and the member pays
            // without a password. On a mismatch, the field is cleared and focused for another try.
            if (!curMemberInforData.getMemberPayPwd().isEmpty() && !curMemberInforData.getMemberPayPwd().equals(payKey)) {
                passWordWalletsPay.setText("");
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_pay_pwd_error"), 1);
                passWordWalletsPay.requestFocus();
            } else {
                // 余额不足的话 提示用户 余额不足
                if (curMemberInforData.getRemainAmount().compareTo(payAmount) == -1) {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                } else {
                    // Closes before calling back. The listener receives only the member data, not
                    // the amount.
                    close();
                    if (confirmListener != null) {
                        confirmListener.onConfirm(curMemberInforData);
                    }
                }
            }
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_entering_member_info"), 1);
            // In swipe mode, focus goes back to the swipe field so the next card read lands there.
            if (comboBoxWalletsPay.getSelectionModel().getSelectedItem().getType() == 3)
                textFieldSwipingCard.requestFocus();
        }
    }

    /**
     * 取消按钮的操作
     */
    @FXML
    public void payCancel() {
        close();
    }

    /**
     * Holds one listener and replaces it on each call. With no listener set, a confirmed payment
     * just closes the dialog.
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        /**
         * 确认支付时回调会员信息
         */
        void onConfirm(MemberInfoData memberInfoData);
    }

    /**
     * Amounts that are zero or negative become zero; for example, -5 is shown as zero, while 12.5
     * is kept. Returns this so calls can be chained.
     */
    public WalletsPayController show(BigDecimal memberAmount) {
        if (memberAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            initMemberAmount(memberAmount);
        } else {
            initMemberAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
        return this;
    }

    private void initMemberAmount(BigDecimal payCash) {
        payableAmount = payCash;
        textFieldPayCash.setText(MXUtilsBigDecimal.bigDecimal2String_2(payableAmount));
    }

    /**
     * A null member shows a "card does not exist" toast. A card with status 3 shows a lost-card
     * toast and returns without storing anything, so any previously stored member and labels
     * remain.
     */
    public void initMemberInfo(MemberInfoData memberInfoData) {
        if (memberInfoData != null) {

            if (memberInfoData.getCardStatus() == 3) {
                CateDialogHelper.showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            curMemberInforData = memberInfoData;

            labelWalletsPayName.setText(memberInfoData.getName());
            labelWalletsPayEntityCardNum.setText(memberInfoData.getCardNumber());
            labelWalletsPayPhone.setText(memberInfoData.getPhone());
            labelWalletsPayPoint.setText(MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            // The balance is formatted through the format_rmb pattern from the resource bundle.
            labelWalletsPayBalance.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
            MemberLevelData memberLevelData = CateSerializableManager.getInstance().
                    getMemberLevelDataHashMap().get(memberInfoData.getMemberLevelId());
            // The level label changes only when the level id is found in the cached map. Otherwise
            // it keeps its earlier text.
            if (memberLevelData != null)
                labelWalletsPayLevel.setText(memberLevelData.getLevelName());
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_member_card_inexistence"), 1);
        }
    }

    /**
     * Suffix appended to the password before hashing. It must match the suffix used when the
     * stored member pay passwords were hashed, or no password will ever match.
     */
    private String getMD5Key() {
        return "<md5-key-placeholder>";
    }
}
