/*
 * Collects a people count and a required seat-fee product before a table is opened. onCreate
 * builds the product cell manager and a text listener that caps the count at 99. onStartRepeat
 * attaches that listener, clears the count and loads the eat-in fee products, and setTable
 * supplies the table name and any preset count. Keypad buttons edit the count through onClick.
 * onSure checks the count, then the chosen product's status, offer time and stock, before it
 * detaches the listener, closes the dialog and hands the product and count to the registered
 * confirm listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

//开台人数输入界面
public class OpenTableNeedTeaFeeController extends MXDialogController {

    public static String PANE_NAME = "dialog/open_table_need_tea_fee";

    @FXML
    private TextFieldIntegerImagePane lfCount;//人数

    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;
    private String keyboardValue = "";

    @FXML
    private FlowPane flowTeaProduct;//餐位费
    private MXSelectedCellManager<ProductData> productManeger;

    private SubbranchTableData tableData;
    private ChangeListener<String> Listener;//监听实时变化 限制人数不超过99
    private OpenTableNeedTeaFeeController.OpenTableNeedTeaFeeConfirmListener listener;

    @FXML
    Label lbTableName;



    @Override
    protected void onCreate() {
        productManeger = MXSelectedCellManager.createInstance(flowTeaProduct, "flowcell/tea_product_flow_cell");
                // Runs on every text change, but the cap applies only once setTable has supplied a
                // table. Typing "120" replaces the text with "99" and shows a toast, and
                // non-numeric text such as "1a" is reset to "1".
                Listener = (observable, oldValue, newValue) -> {
            try {
                if (null != newValue && !newValue.trim().isEmpty()) {
                    try {
                        if (tableData != null ) {
                            if (Integer.valueOf(newValue) > 99) {
                                // Setting the text runs this listener again with "99", which is
                                // not above 99, so the change stops after one extra pass.
                                lfCount.getTextField().setText("99");
                                CateDialogHelper.showToastDialog("\u5c31\u9910\u4eba\u6570\u8fc7\u5927", 1);
                            }
                        }
                    } catch (NumberFormatException e) {
                        lfCount.getTextField().setText("1");
                    }

                }
            } catch (Exception ex) {

            }
        };
    }
    @Override
    protected void onStartRepeat() {
        // Attached on each showing and detached again in onSure's success branch and in onCancel.
        lfCount.getTextField().textProperty().addListener(Listener);//监听
        lfCount.getTextField().requestFocus();
        // Any count set by setTable before this method runs is wiped here.
        lfCount.getTextField().clear();

        //餐桌费  只显示堂食模块的餐桌费
        ArrayList<ProductData> productDatas=  CateSerializableManager.getInstance().getTeaProductByModuleKey("eatIn");
        // Only eat-in fee products are offered, and onSure reads the user's pick back through
        // getSelectedData.
        productManeger.initDatas(productDatas);
    }

    /**
     * Returns this so calls can be chained; a count of zero or less leaves the field empty, so the
     * user must type one.
     */
    public OpenTableNeedTeaFeeController setTable(SubbranchTableData tableData,int peopleCount) {
        this.tableData = tableData;
        lbTableName.setText(tableData.getTableName());

        if (peopleCount > 0) {
            lfCount.getTextField().setText(String.valueOf(peopleCount));
        } else
            lfCount.getTextField().clear();

        return this;
    }


    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = lfCount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        // The builder holds the text from before the key is applied, and only the digit branch
        // uses it. Pressing "2" on "1" gives "12", delete on "12" gives "1", and delete on ""
        // leaves "".
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        }
        else if (button == btnClear) {
            keyboardValue = "";
        } else{
            keyboardValue  = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Writing the text fires the listener, so keypad input above 99 is capped the same way as
        // typed input.
        lfCount.getTextField().setText(keyboardValue.trim());
        lfCount.requestFocus();
        lfCount.getTextField().selectEnd();
    }

    //确实开台
    @FXML
    public void onSure() {
        if (getDialog() != null) {
            ProductData productData = productManeger.getSelectedData();
            if (productData != null) {
                // Checks run in order and stop at the first failure: count present, at most 99, at
                // least 1, product status 1, product offer time, then stock. Each failure shows a
                // toast and leaves the dialog open.
                try {


                    // This check does not trim, so whitespace-only text passes it, fails parsing
                    // and lands in the catch below.
                    if (lfCount.getTextField().getText().isEmpty()) {
                        CateDialogHelper.showToastDialog("\u8bf7\u8f93\u5165\u4eba\u6570", 1);
                        return;
                    } else if (Integer.valueOf(lfCount.getTextField().getText().trim()) > 99) {
                        CateDialogHelper.showToastDialog("\u5c31\u9910\u4eba\u6570\u8fc7\u5927", 1);
                        lfCount.getTextField().setText(String.valueOf(99));
                        return;
                    } else if (Integer.valueOf(lfCount.getTextField().getText().trim()) < 1) {
                        CateDialogHelper.showToastDialog("\u4e0d\u80fd\u8f93\u51650!", 1);
                        return;
                    }
                    //判断商品状态
                    if (productData.getStatus() != 1)
                        CateDialogHelper.showToastDialog("\u8be5\u5546\u54c1\u5df2\u552e\u7f44\u6216\u4e0b\u67b6", 1);
                        //判断商品供应时间
                    else if (!CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData))//商品供应时间有异常
                    {
                        CateDialogHelper.showToastDialog("\u8be5\u5546\u54c1\u6682\u65e0\u4f9b\u5e94", 1);
                    }
                    //判断商品库存
                    else if (productData.getIsStock() == 1 &&
                            productData.getSaleNum() + Integer.valueOf(lfCount.getTextField().getText().trim()) > productData.getStockNum())
                        CateDialogHelper.showToastDialog(String.format("\u8be5\u5546\u54c1\u70b9\u9910\u6570\u91cf\u8d85\u8fc7\u5269\u4f59\u5e93\u5b58\u6570\u91cf:%s ", productData.getStockNum() - productData.getSaleNum()), 1);

                    else {
                        // For a stocked product the people count is treated as the quantity sold.
                        // With stockNum 10 and saleNum 8, a count of 4 gives 12 > 10, so the toast
                        // reports 2 remaining and this branch is not reached. Removing the
                        // listener here keeps it from reacting to text changes after the dialog is
                        // gone.
                        lfCount.getTextField().textProperty().removeListener(Listener);
                        close();
                        // The dialog closes before the callback, and the callback still reads the
                        // count from the field.
                        if (listener != null)
                            listener.onConfirm(productData, Integer.valueOf(lfCount.getTextField().getText().trim()));
                    }
                } catch (NumberFormatException e) {

                    lfCount.getTextField().setText("1");

                    CateDialogHelper.showToastDialog("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!", 1);
                }
            } else
                CateDialogHelper.showToastDialog("\u8bf7\u9009\u62e9\u8336\u4f4d\u8d39", 1);
        }
    }

    @FXML
    public void onCancel() {

        if (getDialog() != null) {
            lfCount.getTextField().textProperty().removeListener(Listener);
            close();
        }
    }


    public void setConfirmListener(OpenTableNeedTeaFeeController.OpenTableNeedTeaFeeConfirmListener actionListener) {
        this.listener = actionListener;
    }

    //ProductData productData, int peopleCount 返回参数
    public interface OpenTableNeedTeaFeeConfirmListener {
        void onConfirm(ProductData productData, int peopleCount);

    }


}
