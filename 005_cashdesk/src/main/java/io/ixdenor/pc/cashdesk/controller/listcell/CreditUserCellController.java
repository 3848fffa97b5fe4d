/*
 * Renders a credit customer row with name and phone. It shows the cumulative credit amount and the
 * amount still owed, each with a caption above it on its own line. A RadioButton mirrors the
 * item's selected flag. The edit action opens the update dialog for the item last shown.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.cashdesk.controller.dialog.UpdateCreditUserController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;

public class CreditUserCellController implements MXListCellController<CreditUserData> {

    public static final String PANE_NAME = "listcell/credit_user_cell";
    @FXML
    private Label lbName;
    @FXML
    private Label lbPhone;
    @FXML
    private Label lbDebtAllAmount;
    @FXML
    private Label lbDebtPayInNeed;
    @FXML
    private RadioButton rbSelected;

    private CreditUserData curData;

    @Override
    public void initView(int index, CreditUserData data, boolean empty){
        curData = data;
        // The radio button only copies the item's flag into the control. Nothing here writes a
        // user's click back to the item.
        rbSelected.setSelected(curData.isSelected());
        lbName.setText(data.getUsername());
        lbPhone.setText(data.getCellphone());
        lbDebtAllAmount.setText(String.format("累计\n￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount())));
        // The pending amount is creditPayAmount minus creditBackAmount, for example 500 − 120 =
        // 380. The "\n" puts the caption on a line above the amount.
        lbDebtPayInNeed.setText(String.format("待还\n￥%s",
                MXUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount().subtract(data.getCreditBackAmount()))));
    }

    public void initialize(URL location, ResourceBundle resources) { }

    @FXML
    public void onEdit(){
        // Guards clicks that arrive before any item has been rendered.
        if(curData != null){
            CateDialogHelper.showDialog(UpdateCreditUserController.class).initInfo(curData);
        }
    }
}
