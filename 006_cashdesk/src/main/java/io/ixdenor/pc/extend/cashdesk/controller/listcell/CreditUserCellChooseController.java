/*
 * Renders one creditor in a selectable list with name, phone, total credit, outstanding balance,
 * and a radio image that follows the row's selected flag. The edit handler opens the update dialog
 * for the user last bound by initView.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.UpdateCreditUserController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 选中列表
 */
public class CreditUserCellChooseController implements MXListCellController<CreditUserData>{
    public static final String PANE_NAME = "listcell/credit_user_cell_choose";
    @FXML private Label lbSelect;
    @FXML private Label lbName;
    @FXML private Label lbPhone;
    @FXML private Label lbRepaymentIncase;
    @FXML private Label lbRepaymentAllAmount;
    
    /**
     * Replaced on every initView, so onEdit edits whichever user this reused cell currently shows.
     */
    private CreditUserData curCreditUserData;
    
    @Override
    public void initView(int index, CreditUserData data, boolean arg1) {
        curCreditUserData = data;
                
        lbName.setText(data.getUsername());
        lbPhone.setText(data.getCellphone());
        
        lbRepaymentAllAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount())));
        // Outstanding balance is the credit pay amount minus the amount paid back. For example,
        // 500.00 minus 120.00 shows ￥380.00.
        lbRepaymentIncase.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount().subtract(data.getCreditBackAmount()))));
        
        // The background image is set on every call, both when the row is selected and when it is
        // not. This lets a reused cell switch between the focused and default images as the bound
        // item's flag changes.
        if(data.isSelected()){
            lbSelect.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("radio_btn_focused.png").toExternalForm()));
        }else{
            lbSelect.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("radio_btn_default.png").toExternalForm()));
        }
    }
    
    public void initialize(URL location, ResourceBundle resources) {
    }

    @FXML
    public void onEdit(){
        // Does nothing until a user has been bound.
        if(curCreditUserData != null){
            CateDialogHelper.<UpdateCreditUserController>showDialog(UpdateCreditUserController.class).initInfo(curCreditUserData);
        }
    }
}
