/*
 * Edits the member record taken from MemberInformationController and sends it to the "server"
 * socket client. onStartRepeat loads that item, fills the level combo box with the non-deleted
 * levels and copies name, phone and birthday into the fields. onControl adds a phone input filter
 * and a day cell factory that disables future dates. updateSure checks the phone, writes the field
 * values onto the same item object, sends it with the UPDATE_MEMBER_TIMELY action and closes the
 * dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.view.LabelCombobox;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldStringImagePane;

import java.sql.Timestamp;
import java.time.LocalDate;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.util.Callback;

/**
 * 功能：修改会员信息
 */
public class MemberInfoUpdateController extends MXDialogController {

    public static String PANE_NAME = "dialog/member_info_update";

    @FXML
    private LabelCombobox<MemberLevelData> comBoBoxMemberUpdate; //选择会员等级

    @FXML
    private TextFieldStringImagePane textFieldMemberName;  //添加会员名称

    @FXML
    private TextFieldIntegerImagePane textFieldMemberPhone;  //填写会员电话

    @FXML
    private DatePicker datePickerMemberBrithday;  //填写会员生日

    /**
     * Set in onStartRepeat; while it is null, onStartRepeat stops early and updateSure returns
     * without doing anything.
     */
    private MemberInfoData item;

    @Override
    protected void onStartRepeat() {

        item = MXController.getController(MemberInformationController.class).getItem();

        if(item == null){
            return;
        }

        // The list is cleared before refilling so levels do not pile up when the dialog is shown
        // again.
        comBoBoxMemberUpdate.getCombobox().getItems().clear();

        for (MemberLevelData memberLevelData : CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().getAllDataListNotDelete()) {

            comBoBoxMemberUpdate.getCombobox().getItems().add(memberLevelData);
        }


        // The combo box shows the level whose id matches the member's level id.
        comBoBoxMemberUpdate.getCombobox().setValue(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(item.getMemberLevelId()));

        textFieldMemberName.getTextField().setText(item.getName());

        textFieldMemberPhone.getTextField().setText(item.getPhone());

        // Any birthday before 1900-01-01 counts as unset, and the picker shows today instead.
        if(item.getBirthday().before(Timestamp.valueOf("1900-01-01 00:00:00"))){

            datePickerMemberBrithday.setValue(LocalDate.now());
        }else {

            datePickerMemberBrithday.setValue(item.getBirthday().toLocalDateTime().toLocalDate());
        }
    }

    @Override
    protected void onControl() {

        textFieldMemberPhone.getTextField().textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            try {
                // Any edit that adds a non-digit or goes past 11 characters is undone by putting
                // the old text back, e.g. typing a twelfth digit restores the 11-digit value.
                if (!newValue.matches("[0-9]*") || newValue.length() > 11) {

                    textFieldMemberPhone.getTextField().setText(oldValue);
                }

            } catch (Exception e) {
            }
        });

        // DateCell 日期控件
        Callback<DatePicker, DateCell> dayCellFactory = new Callback<DatePicker, DateCell>() {
            @Override
            public DateCell call(final DatePicker datePicker) {

                return new DateCell() {
                    @Override
                    public void updateItem(LocalDate item, boolean empty) {
                        super.updateItem(item, empty);

                        // Only days after today are disabled; today and earlier days stay
                        // selectable.
                        if(item.isAfter(LocalDate.now())){

                            setDisable(true);
                        }
                    }
                };
            }
        };
        datePickerMemberBrithday.setDayCellFactory(dayCellFactory);

    }

    @FXML
    public void updateSure() {
        if(item == null){

            return;
        }

        // An empty phone is accepted; otherwise it must be 11 digits with an allowed prefix, e.g.
        // "13812345678" passes because 13 takes any third digit, while "12012345678" fails.
        if(textFieldMemberPhone.getTextField().getText().length() == 0 ||  textFieldMemberPhone.getTextField().getText().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[0-9])|(16[0-9]))\\d{8}$")) {

            MemberLevelData selectedLevel = comBoBoxMemberUpdate.getCombobox().getSelectionModel().getSelectedItem();
            // With no level selected, the member keeps its current level id.
            if (selectedLevel != null) {
                item.setMemberLevelId(selectedLevel.getId());
            }
            item.setName(textFieldMemberName.getTextField().getText());
            item.setPhone(textFieldMemberPhone.getTextField().getText());

            if(datePickerMemberBrithday.getValue() != null){

                // The chosen date is stored as a timestamp at midnight at the start of that day.
                item.setBirthday(Timestamp.valueOf(datePickerMemberBrithday.getValue().atStartOfDay()));
            }

            // The item goes to the "server" client before the dialog closes.
            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.UPDATE_MEMBER_TIMELY).setData(item));

            close();
        } else {

            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_illegal"), 1);
        }
    }

    @FXML
    public void updateCancel() {
        close();
    }
}
