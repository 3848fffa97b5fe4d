/*
 * Finds a physical-card member and confirms it as the card to bind, handing it to a listener set
 * by the caller. A lookup by phone, member number or chip card scan only sends a
 * MEMBER_QUERY_EXACTLY request through the "server" socket client. The reply is shown by
 * initMemberInfo, which also stores the member. paySure checks that stored member, asks for a
 * final confirmation and then notifies the listener. onStartRepeat clears the labels, input and
 * stored member each time the dialog is reused.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.MemberQueryMethods;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.view.LabelCombobox;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class MergeMemberController extends MXDialogController {
    public static String PANE_NAME = "dialog/merge_member";
    @FXML
    private LabelCombobox<MemberQueryMethods> comboBoxWalletsPay;
    @FXML
    private TextFieldIntegerImagePane textFieldMemberNum;
    @FXML
    private Button buttonWalletsPayQuery;
    @FXML
    private Label labelWalletsPayLevel;
    @FXML
    private Label labelWalletsPayName;
    @FXML
    private Label labelWalletsPayEntityCardNum;
    @FXML
    private Label labelWalletsPayPhone;
    @FXML
    private Label labelWalletsPayPoint;
    @FXML
    private Label labelWalletsPayBalance;
    /**
     * Member last shown by initMemberInfo. It is null until a lookup returns a member and is reset
     * in onStartRepeat; paySure refuses to continue while it is null.
     */
    private MemberInfoData curMemberInforData;
    private ConfirmListener confirmListener;

    @Override
    protected void onCreate() {
        // Type codes used by the switches below: 2 is phone, 1 is member number, 3 is card swipe.
        // Phone is added first, so select(0) always means phone query.
        comboBoxWalletsPay.getCombobox().getItems().add(new MemberQueryMethods(2, MXUtilsResources.getDefaultResourceBundle().getString("combobox_phone_query")));
        comboBoxWalletsPay.getCombobox().getItems().add(new MemberQueryMethods(1, MXUtilsResources.getDefaultResourceBundle().getString("combobox_munber_query")));
        comboBoxWalletsPay.getCombobox().getItems().add(new MemberQueryMethods(3, MXUtilsResources.getDefaultResourceBundle().getString("combobox_swiping_card_query")));
    }
    @Override
    protected void onStartRepeat() {
        labelWalletsPayLevel.setText("");
        labelWalletsPayName.setText("");
        labelWalletsPayEntityCardNum.setText("");
        labelWalletsPayPhone.setText("");
        labelWalletsPayPoint.setText("");
        labelWalletsPayBalance.setText("");
        textFieldMemberNum.getTextField().setText("");
        // If card swipe was selected, going back to index 0 fires the selection listener and
        // re-enables the query button and text field.
        comboBoxWalletsPay.getCombobox().getSelectionModel().select(0);
        curMemberInforData = null;
        // The superclass hook is called only after this dialog's own state has been reset.
        super.onStartRepeat();
    }
    @Override
    protected void onControl() {
        comboBoxWalletsPay.getCombobox().getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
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
                    // In card mode the code comes from the reader dialog, so manual input and the
                    // query button are switched off.
                    buttonWalletsPayQuery.setDisable(true);
                    textFieldMemberNum.setVisible(false);
                    // Choosing card swipe opens the reader at once, with no button press needed.
                    scanCard();
                    break;
                default:
            }
        });
    }

    public void scanCard() {
        CateDialogHelper.<ReadCardController>showDialog(ReadCardController.class, getDialog()).setScanSuccessLintener(new ReadCardController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                // A good scan sends a query by chip number. A failed or cancelled scan selects
                // index 0, which through the listener restores phone mode.
                if (isSuccess) {
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    actionQueryMemberExactly.getSearch().setChipNumber(code);
                    // Only sends the request; the member found is shown later through
                    // initMemberInfo.
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
                } else {
                    comboBoxWalletsPay.getCombobox().getSelectionModel().select(0);
                }
            }
        });
    }

    @FXML
    public void query() {
        // Blank or whitespace-only input is rejected with a toast, and nothing is sent.
        if (textFieldMemberNum.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_query_value_not_null"), 1);
        } else {
            // Type 3 falls to default and sends nothing, because card lookups go through scanCard
            // and the query button is disabled in that mode.
            switch (comboBoxWalletsPay.getCombobox().getSelectionModel().getSelectedItem().getType()) {
                case 1:
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    // The member number is sent as the card number search field, trimmed like the
                    // phone number below.
                    actionQueryMemberExactly.getSearch().setCardNumber(textFieldMemberNum.getTextField().getText().trim());
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly));
                    break;
                case 2:
                    ActionQueryMemberExactly actionQueryMemberExactly1 = new ActionQueryMemberExactly();
                    actionQueryMemberExactly1.getSearch().setPhone(textFieldMemberNum.getTextField().getText().trim());
                    MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_QUERY_EXACTLY).setData(actionQueryMemberExactly1));
                    break;
                default:
            }
        }
    }

    @FXML
    public void paySure() {
        // Three checks run in order: a member must have been found, it must not be a WeChat member
        // (a non-zero wxUserId), and both card and chip numbers must be non-empty.
        if(curMemberInforData==null){
            CateDialogHelper.showToastDialog("请先找到要绑定的实体卡!", 1);
            return;
        }else if(curMemberInforData.getWxUserId()!=0){
            CateDialogHelper.showToastDialog("将要绑定的会员对象为微信会员，不能绑定!", 1);
            return;
        }else if(curMemberInforData.getCardNumber().isEmpty()||curMemberInforData.getChipNumber().isEmpty()){
            CateDialogHelper.showToastDialog("将要绑定的实体卡数据异常，不能绑定!", 1);
            return;
        }
        // Binding happens only from the confirmation's submit, which closes this dialog before
        // notifying the listener.
        CateDialogHelper.showConfirmDialog(getDialog(), "请确认将要绑定的实体卡会员信息,一经绑定,无法撤回!\n确认无误，请按【确定】,否则按【取消】.", new ConfirmController.ConfirmListener() {
            @Override
            public void onSubmit() {
                close();
                // If no listener is set, the dialog simply closes.
                if(confirmListener!=null){
                    confirmListener.onConfirm(curMemberInforData);
                }
            }
            @Override
            public void onCancel() {

            }
        });
    }

    @FXML
    public void payCancel() {
        close();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * compareTo returning 1 means the amount is above zero; zero or negative amounts become zero.
     * For example, -5 gives 0 and 12.5 stays 12.5.
     */
    public void show(BigDecimal memberAmount) {
        if (memberAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            initMemberAmount(memberAmount);
        } else {
            initMemberAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
    }

    private void initMemberAmount(BigDecimal payCash) {
    }

    /**
     * 显示查询到的会员信息
     *
     * @param memberInfoData
     */
    public void initMemberInfo(MemberInfoData memberInfoData) {
        // A null member means the lookup found nothing; a toast is shown, and the previously
        // stored member and labels stay as they were.
        if (memberInfoData != null) {
            curMemberInforData=memberInfoData;
            // The level name is looked up by id in the local member level table.
            labelWalletsPayLevel.setText(String.format("会员等级：%s", CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findLevelNameById(memberInfoData.getMemberLevelId())));
            labelWalletsPayName.setText(String.format("昵称：%s", memberInfoData.getName()));
            labelWalletsPayEntityCardNum.setText(String.format("实体卡：%s", memberInfoData.getCardNumber()));
            labelWalletsPayPhone.setText(String.format("手机号：%s", memberInfoData.getPhone()));
            // Points and balance are both formatted through bigDecimal2String_2.
            labelWalletsPayPoint.setText(String.format("积分：%s", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint())));
            labelWalletsPayBalance.setText(String.format("余额：%s", MXUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_member_card_inexistence"), 1);
        }
    }

    /**
     * Receives the member that passed paySure's checks and was confirmed for binding.
     */
    public interface ConfirmListener {
        public void onConfirm(MemberInfoData memberInfoData);
    }
}
