/*
 * Lists the attached serial ports and saves the chosen one as the card-payment port under
 * union_type_kuai_qian_com, which FastMoneyPayController reads for each payment. A saved port that
 * is still attached is preselected; otherwise the first port is selected and the user is prompted.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.display.MXCustomerDisplay;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

public class FastMoneySettingController extends MXDialogController {

    public static String PANE_NAME = "dialog/fast_money_setting";

    @FXML private Label lbTips;
    @FXML private ComboBox<String> cbboxList;

    @Override
    protected void onStartRepeat() {
        cbboxList.getItems().clear();
        List<String> comNames = MXCustomerDisplay.getComNames();
        for (String data : comNames) {
            cbboxList.getItems().add(data);
        }
        // With no ports, the list stays empty and the tips label is left as it was.
        if (comNames.size() > 0) {
            String com = CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com","");
            if (!com.isEmpty() && comNames.contains(com)) {
                cbboxList.getSelectionModel().select(com);
                lbTips.setText(String.format("当前保存的端口为%s",com));
            }else {
                cbboxList.getSelectionModel().select(0);
                lbTips.setText("请选择一个端口作为快钱刷卡端口：");
            }

        }
    }

    @FXML public void sure() {
        // Saves whatever is selected, then confirms with a toast and closes the dialog.
        CateXmlConfig.getUserConfig().setValue("union_type_kuai_qian_com", cbboxList.getSelectionModel().getSelectedItem()).saveConfig();
        CateDialogHelper.showToastDialog("设置成功", 1);
        close();
    }

    @FXML public void cancel() {
        close();
    }
}
