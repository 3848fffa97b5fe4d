/*
 * Loads the member currently picked in MemberInformationController into an edit dialog, then
 * writes the edited fields back and sends them to the server. onStartRepeat refills the level
 * combo box from the cached level map, along with the name, phone and birthday fields, each time
 * the dialog is shown. onControl blocks future days in the date picker. updateSure checks the
 * phone, copies the inputs onto the same item object and sends it as JSON on the "cate" socket
 * client.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.view.LabelCombobox;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldStringImagePane;

import java.sql.Timestamp;
import java.time.LocalDate;

import javafx.fxml.FXML;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;

public class MemberInfoUpdateController extends MXDialogController {
    public static String PANE_NAME = "dialog/member_info_update";
    @FXML
    private LabelCombobox<MemberLevelData> comBoBoxMemberUpdate;
    @FXML
    private TextFieldStringImagePane textFieldMemberName;
    @FXML
    private TextFieldIntegerImagePane textFieldMemberPhone;
    @FXML
    private DatePicker datePickerMemberBrithday;

    /**
     * Member being edited, taken from MemberInformationController on each show; null makes
     * updateSure do nothing.
     */
    private MemberInfoData item;

    @Override
    protected void onStartRepeat() {
        item = ((MemberInformationController) MXController.getController(MemberInformationController.class)).getItem();
        if (null == item) return;
        // Clearing first keeps repeated shows from adding the levels twice.
        comBoBoxMemberUpdate.getCombobox().getItems().clear();
        for (MemberLevelData memberLevelData : CateSerializableManager.getInstance().getMemberLevelDataHashMap().values()) {
            comBoBoxMemberUpdate.getCombobox().getItems().add(memberLevelData);
        }
        // The current level is found by the member's level id, and a missing id leaves the combo
        // box empty.
        comBoBoxMemberUpdate.getCombobox().setValue(CateSerializableManager.getInstance().getMemberLevelDataHashMap().get(item.getMemberLevelId()));

        textFieldMemberName.setText(item.getName());
        textFieldMemberPhone.setText(item.getPhone());
        // A stored birthday earlier than 1900-01-01 is shown as today's date rather than as that
        // early date.
        if (item.getBirthday().before(Timestamp.valueOf("1900-01-01 00:00:00"))) {
            datePickerMemberBrithday.setValue(LocalDate.now());
        } else {
            datePickerMemberBrithday.setValue(item.getBirthday().toLocalDateTime().toLocalDate());
        }
    }

    @Override
    protected void onControl() {
        // future dates cannot be picked as birthday
        datePickerMemberBrithday.setDayCellFactory(datePicker -> new DateCell() {
            @Override
            public void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                // Any day later than today is disabled, so a birthday cannot be set in the future.
                if (item.isAfter(LocalDate.now())){
                    setDisable(true);
                }
            }
        });
    }

    @FXML
    public void updateSure() {
        if (null == item) return;
        // Saving goes ahead when the phone is empty or its trimmed text matches the pattern; for
        // example "" has length 0, so the whole test passes, while a non-matching number shows the
        // illegal-phone toast instead.
        if (!(textFieldMemberPhone.getText().length() != 0 && !textFieldMemberPhone.getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9])|(16[0-9]))\\d{8}$"))) {
            MemberLevelData selectedLevel = comBoBoxMemberUpdate.getCombobox().getSelectionModel().getSelectedItem();
            // The level is changed only when the combo box has a selection.
            if (null != selectedLevel) item.setMemberLevelId(selectedLevel.getId());
            item.setName(textFieldMemberName.getText());
            item.setPhone(textFieldMemberPhone.getText());
            if (datePickerMemberBrithday.getValue() != null) {
                // The picked date is stored at midnight, so 2000-05-01 becomes 2000-05-01
                // 00:00:00.
                item.setBirthday(Timestamp.valueOf(datePickerMemberBrithday.getValue().atStartOfDay()));
            }
            // Action 3003 carries the whole updated item, and the dialog closes right after the
            // send without waiting for a reply.
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3003).setData(item));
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
