/*
 * Renders one row of the credit user list with name, phone, total credit, outstanding balance,
 * remark and creation date. Two handlers act on the user last bound by initView: repayment opens
 * the repayment dialog, and onEdit opens the user update dialog.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.RepaymentController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.UpdateCreditUserController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 用户列表
 */
public class CreditUserCellController implements MXListCellController<CreditUserData>{
    public static final String PANE_NAME = "listcell/credit_user_cell";
    @FXML private Label lbName;
    @FXML private Label lbPhone;
    @FXML private Label lbDebtAllAmount;
    @FXML private Label lbDebtPayInNeed;
    @FXML private Label lbRemark;
    @FXML private Label lbCreateTime;
    @FXML private Button btnRepayment;
    
    /**
     * Kept so that both button handlers work on the row's current user.
     */
    private CreditUserData curData;
    
    @Override
    public void initView(int index, CreditUserData data, boolean arg1) {
        curData = data;
                
        lbName.setText(data.getUsername());
        lbPhone.setText(data.getCellphone());
        
        lbDebtAllAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount())));
        // What is still owed is the credit pay amount minus the amount paid back. For example,
        // 800.00 minus 300.00 shows ￥500.00.
        lbDebtPayInNeed.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount().subtract(data.getCreditBackAmount()))));
        lbRemark.setText(data.getRemark());
        // Only the date part is shown, in the form 2020年01月31日.
        lbCreateTime.setText(MXUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy年MM月dd日"));
    }

    @FXML
    public void repayment(){
        // Both handlers return silently when no user has been bound.
        if(curData != null)
            CateDialogHelper.<RepaymentController>showDialog(RepaymentController.class).initInfo(curData);
    }
    
    public void initialize(URL location, ResourceBundle resources) {
    }

    @FXML
    public void onEdit(){
        if(curData != null){
            CateDialogHelper.<UpdateCreditUserController>showDialog(UpdateCreditUserController.class).initInfo(curData);
        }
    }
}
