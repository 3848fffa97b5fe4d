/*
 * Renders one credit customer as a selectable list row. It shows the name, the phone, the total
 * amount taken on credit and the amount still owed. A radio-style background image on lbSelect
 * reflects the item's selected flag. initView keeps the item so that the edit action can open the
 * credit user update dialog for it.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.dialog.UpdateCreditUserController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CreditUserCellChooseController implements MXListCellController<CreditUserData> {

    public static final String PANE_NAME = "listcell/credit_user_cell_choose";
    @FXML
    private Label lbSelect;
    @FXML
    private Label lbName;
    @FXML
    private Label lbPhone;
    @FXML
    private Label lbRepaymentIncase;
    @FXML
    private Label lbRepaymentAllAmount;

    private CreditUserData curCreditUserData;

    @Override
    public void initView(int index, CreditUserData creditUserData, boolean empty) {
        // Kept so onEdit acts on the item that initView last rendered; any earlier item is
        // replaced.
        curCreditUserData = creditUserData;
        lbName.setText(creditUserData.getUsername());
        lbPhone.setText(creditUserData.getCellphone());
        lbRepaymentAllAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(creditUserData.getCreditPayAmount())));
        // The amount owed is creditPayAmount minus creditBackAmount. For example, 500 taken on
        // credit with 120 paid back gives 380. Both getters must be non-null, because subtract is
        // called directly.
        lbRepaymentIncase.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(creditUserData.getCreditPayAmount().subtract(creditUserData.getCreditBackAmount()))));

        // Selection is drawn by swapping the label's inline background image rather than through a
        // control state. Both branches set the style, so the image always matches the current
        // item's flag.
        if (creditUserData.isSelected()){
            lbSelect.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("radio_btn_focused.png").toExternalForm()));
        }else{
            lbSelect.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("radio_btn_default.png").toExternalForm()));
        }
    }

    public void initialize(URL location, ResourceBundle resources) {
    }

    @FXML
    public void onEdit(){
        // If initView has not run yet there is no item, so the click does nothing.
        if(curCreditUserData != null){
            CateDialogHelper.showDialog(UpdateCreditUserController.class).initInfo(curCreditUserData);
        }
    }
}
