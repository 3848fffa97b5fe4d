/*
 * Collects a new member's level, card number, name, phone, optional birthday, optional pay
 * password and an optional scanned chip number, then sends the record to the "server" socket
 * client. initData fills the level list and resets the form, and scanCard stores a chip number
 * from the read-card dialog in the shared chipNumber field. AddSure checks the chip length and the
 * phone format. It then runs addMember at once if the current staff account has "member_add_card";
 * otherwise it runs addMember only after a permission-verification dialog confirms an account that
 * has it. addMember builds a MemberInfoData, writes it and closes the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsMath;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.view.LabelCombobox;
import io.ixdenor.pc.cashdesk.view.PassworkFieldImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;

public class AddMemberController extends MXDialogController {
    public static String PANE_NAME = "dialog/add_member";

    @FXML private LabelCombobox<MemberLevelData> comBoBoxAddMember;
    @FXML private TextFieldStringImagePane textFieldAddMemberName;
    @FXML private TextFieldIntegerImagePane textFieldAddMemberNumber;
    @FXML private TextFieldIntegerImagePane textFieldAddMemberPhone;
    @FXML private DatePicker datePickerAddMemberBrithday;
    @FXML private PassworkFieldImagePane passWordFieldAddPayPwd;
    @FXML private Button btnScanStatus;

    private ResourceBundle rb;
    /**
     * Empty means no card was scanned, and addMember then marks the card as not handed. Only a
     * successful scan sets it, and initData resets it to empty.
     */
    private String chipNumber = "";

    @Override protected void onCreate() {
        super.onCreate();
        rb = MXUtilsResources.getDefaultResourceBundle();
    }

    @Override protected void onControl() {
        // Reverts any edit that MXUtilsMath.isNotInteger rejects or that passes 11 characters, so
        // typing a twelfth digit restores the 11-digit value. Exceptions from the check are
        // swallowed, which leaves the text as typed.
        textFieldAddMemberPhone.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try{
                if(MXUtilsMath.isNotInteger(oldValue,newValue) || newValue.length()>11){
                    textFieldAddMemberPhone.getTextField().setText(oldValue);
                }

            }catch (Exception e){ }

        });


        // Disables each calendar day after today, so a future birthday cannot be picked.
        datePickerAddMemberBrithday.setDayCellFactory(datePicker -> new DateCell() {
            @Override
            public void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                if(item.isAfter(LocalDate.now())) {
                    setDisable(true);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData(){
        // Clears the list before refilling it so repeated calls do not duplicate levels, and lists
        // only levels that are not deleted. select(0) picks the first level; when there are none,
        // nothing is selected and addMember rejects the form.
        comBoBoxAddMember.getCombobox().getItems().clear();
        for(MemberLevelData memberLevelData : CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().getAllDataListNotDelete()){
            comBoBoxAddMember.getCombobox().getItems().add(memberLevelData);
        }
        comBoBoxAddMember.getCombobox().getSelectionModel().select(0);
        // Passing false enables every input, and the call also empties the text fields and sets
        // the birthday to today.
        setEditStatue(false);
        btnScanStatus.setText("点我读取实体卡");
        btnScanStatus.getStyleClass().clear();
        btnScanStatus.getStyleClass().add("btn-scand-status-normal");
        textFieldAddMemberNumber.requestFocus();
        chipNumber = "";
    }

    protected void onStart() {
        textFieldAddMemberNumber.requestFocus();
    }

    /**
     * 扫描卡片
     */
    @FXML public void scanCard(){
        // Only a successful scan changes anything; a failed one leaves chipNumber and the button
        // as they were.
        CateDialogHelper.showDialog(ReadCardController.class,getDialog()).setScanSuccessLintener(new ReadCardController.ScanLintener() {
            @Override public void onScanListener(String code, boolean isSuccess) {
                if(isSuccess){
                    chipNumber = code;
                    btnScanStatus.setText("卡片读取成功！");
                    btnScanStatus.getStyleClass().clear();
                    btnScanStatus.getStyleClass().add("btn-scand-status-success");

                }
            }
        });
    }

    /**
     * 确定 添加会员
     */
    @FXML public void AddSure(){
        // A scanned chip must be 4 to 18 characters long. For example, a 3-character read is
        // rejected and the button text is reset, but chipNumber keeps that value until the next
        // scan or initData.
        if(! chipNumber.isEmpty() && (chipNumber.length() < 4 || chipNumber.length() > 18)){
            CateDialogHelper.showToastDialog("读卡数据异常，请重新刷卡!", 1);
            btnScanStatus.setText("点我读取实体卡");
            btnScanStatus.getStyleClass().clear();
            btnScanStatus.getStyleClass().add("btn-scand-status-normal");
            return;
        }

        // The trimmed phone must be exactly 11 digits: a three-digit prefix from the listed ranges
        // followed by 8 digits. So "13812345678" passes and "12012345678" fails.
        if(textFieldAddMemberPhone.getTextField().getText().trim().isEmpty() || ! textFieldAddMemberPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[0-9])|(16[0-9]))\\d{8}$")){
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_illegal"),1);
            return;
        }

        // Without the permission a toast is shown and another account can authorise the add; that
        // account's permission list is checked again before addMember runs.
        if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_add_card")){
            addMember();
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"),1);
            CateDialogHelper.showDialog(PermissionVerificationController.class,getDialog())
                    .initData("member","member_add_card",null)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if(staffAccountData.getPermissionList().contains("member_add_card")){
                                addMember();
                            } else {
                                CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"),1);
                            }
                        }
                    });
        }

    }

    /**
     * 添加会员   发送Socket
     */
    private void addMember(){

        // Covers the case where initData found no levels to select.
        if(comBoBoxAddMember.getCombobox().getSelectionModel().getSelectedItem() == null){
            CateDialogHelper.showToastDialog("请选择会员等级",1);
            return;
        }

        MemberInfoData memberInfoData = new MemberInfoData();
        memberInfoData.setChipNumber(chipNumber);
        memberInfoData.setMemberLevelId(comBoBoxAddMember.getCombobox().getSelectionModel().getSelectedItem().getId());
        // Card number and name are stored as typed, with no checks in this method.
        memberInfoData.setCardNumber(textFieldAddMemberNumber.getTextField().getText());
        memberInfoData.setName(textFieldAddMemberName.getTextField().getText());
        memberInfoData.setPhone(textFieldAddMemberPhone.getTextField().getText());
        memberInfoData.setCreateTime();
        // Card status follows whether a chip was scanned: empty gives not handed, anything else
        // gives handed.
        if(memberInfoData.getChipNumber().isEmpty()){
            memberInfoData.setCardStatus(ApplicationConfig.MEMBER_CARD_STATUS_NOT_HANDED);
        } else {
            memberInfoData.setCardStatus(ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED);
        }

        // The birthday is stored as a timestamp at midnight of the chosen day and is skipped when
        // the picker has been cleared.
        if (datePickerAddMemberBrithday.getValue() != null)
            memberInfoData.setBirthday(Timestamp.valueOf(datePickerAddMemberBrithday.getValue().atStartOfDay()));

        // 密码加盐后进行MD5
        memberInfoData.setMemberPayPwd(passWordFieldAddPayPwd.getTextField().getText().trim().isEmpty() ? "" : MXUtilsMD5.getMD5Code(String.format("%s%s",passWordFieldAddPayPwd.getTextField().getText().trim(),getMD5Key())));

        // Above this, the pay password is stored as empty when left blank; otherwise the trimmed
        // password with the getMD5Key salt appended is MD5-hashed, so the plain text is not sent.
        // The record goes out as UPDATE_MEMBER_TIMELY, and no reply is awaited before the dialog
        // closes.
        MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.UPDATE_MEMBER_TIMELY).setData(memberInfoData));
        // Empties the form before closing, so a reopened dialog starts blank.
        setEditStatue(false);
        close();
    }

    /**
     * 控制编辑按钮
     * @param isEdit  是否可编辑
     */
    private void setEditStatue(boolean isEdit){
        // isEdit goes straight to setDisable, so false enables the inputs; both callers pass
        // false. Every call also wipes all inputs.
        comBoBoxAddMember.setDisable(isEdit);
        textFieldAddMemberName.setDisable(isEdit);
        textFieldAddMemberNumber.setDisable(isEdit);
        textFieldAddMemberPhone.setDisable(isEdit);
        passWordFieldAddPayPwd.setDisable(isEdit);
        datePickerAddMemberBrithday.setDisable(isEdit);
        textFieldAddMemberName.getTextField().setText("");
        textFieldAddMemberNumber.getTextField().setText("");
        textFieldAddMemberPhone.getTextField().setText("");
        // The birthday resets to today, not to empty.
        datePickerAddMemberBrithday.setValue(LocalDate.now());
        passWordFieldAddPayPwd.getTextField().setText("");
    }

    /**
     * 关闭当前界面
     */
    @FXML public void AddCancel(){
        // Only closes the dialog; the field values stay until initData or a successful add resets
        // them.
        close();
    }

    /**
     * Returns the fixed salt appended to the pay password before hashing. Changing it changes
     * every hash this dialog produces.
     */
    private String getMD5Key(){
        return "#&%@##%%^^&@$#%@$#^%&";
    }
}
