/*
 * Shows a titled list of payment-type amounts in a dialog. onCreate binds the list view to an
 * observable list whose cells use the other_pay_list_cell layout, and initdata sets the title and
 * replaces the list's contents.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class OtherPayDetailController extends MXDialogController {

    public static String PANE_NAME = "dialog/other_pay_detail"; // 指定界面文件名

    @FXML
    private Label lbPayModule;
    @FXML
    private ListView<PayTypeAmount> lvOtherPay;

    private ObservableList<PayTypeAmount> otherPayObList;

    @Override
    protected void onCreate() {

        lvOtherPay.setCellFactory(MXListCell.forListView(PayTypeAmount.class, "listcell/other_pay_list_cell"));
        otherPayObList = FXCollections.observableArrayList();
        lvOtherPay.setItems(otherPayObList);

    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

    }

    /**
     * Needs onCreate to have run, since that creates otherPayObList; each call replaces earlier
     * entries rather than adding to them.
     */
    public void initdata(String title,ArrayList<PayTypeAmount> datalist){
        lbPayModule.setText(title);
        otherPayObList.clear();
        otherPayObList.addAll(datalist);
    }

}
