/*
 * A dialog for moving dishes from one table to another, with a quantity chosen for each order
 * line. onCreate builds three listeners: list selection, count text field and the select-all
 * checkbox. onStartRepeat attaches them, and initOrderDetail fills the table labels and the list.
 * Keypad presses in onClick write into the count field, whose listener clamps the value and stores
 * it as the current line's turn count. sure sends every line whose turn count is above zero as one
 * shift request; both sure and cancel detach the listeners before the next opening.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionShiftProduct;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class TurnProduct_2Controller extends MXDialogController {
    public static String PANE_NAME = "dialog/turn_product_2";

    @FXML
    private ListView<OrderDetailData> lvProdut;

    /**
     * The caller's order lines themselves (the list view holds the same references), so every turn
     * count set here is visible to the caller.
     */
    private ArrayList<OrderDetailData> orderDetailDatas;
    /**
     * The line whose quantity the count field currently edits; it is set only by the selection
     * listener and cleared each time the dialog starts.
     */
    private OrderDetailData curOrderDetailData;
    private ChangeListener<OrderDetailData> lvListener;

    @FXML
    Label lbTable1;
    @FXML
    Label lbTable2;
    @FXML
    CheckBox cbAllTurn;
    @FXML
    Button btnDel;
    @FXML
    TextFieldIntegerImagePane lfCount;
    /**
     * Working copy of the field text used by the keypad in onClick.
     */
    private String keyboardValue = "";
    private ChangeListener<String> textListener;
    private ChangeListener<Boolean> cbListener;
    /**
     * Source table of the move; sure returns silently while it is null.
     */
    private SubbranchTableData tableData;
    /**
     * Target table; sure refuses to send with a toast while it is null.
     */
    private SubbranchTableData currTableData;

    @Override
    protected void onCreate() {
        lvProdut.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/order_detail_turn_list_cell"));
        // Null selections, such as during a clear of the list, are ignored, so the previously
        // edited line stays current.
        lvListener = (o, oldVal, newVal) -> {
            if (newVal != null) {
                curOrderDetailData = newVal;
                if (curOrderDetailData != null) {
                    lfCount.getTextField().setText(String.valueOf(curOrderDetailData.getTurnCount()));
                }
            }
        };
        // Clamps typed quantities to the line's count. With a count of 3, typing 5 shows a toast
        // naming 3, rewrites the field to 3 and stores turn count 3. The rewrite re-enters this
        // listener with 3, which passes unchanged. Empty text and non-numbers leave the turn count
        // untouched.
        textListener = (o, oldVal, newVal) -> {
            if (newVal != null && !newVal.isEmpty() && curOrderDetailData != null) {
                try {
                    int count = Integer.valueOf(newVal);
                    if (count > curOrderDetailData.getCount()) {
                        count = curOrderDetailData.getCount();
                        CateDialogHelper.showToastDialog(String.format("最多可转数量%d个!", (count)), 1);
                    }
                    lfCount.getTextField().setText(String.valueOf(count));
                    curOrderDetailData.setTurnCount(count);
                    lvProdut.refresh();
                } catch (NumberFormatException ignore) {
                }
            }
        };
        // Checking sets every non-null line's turn count to its full count; unchecking sets it to
        // 0. The field is then re-synced for the current line.
        cbListener = (o, oldVal, newVal) -> {
            for (OrderDetailData data : orderDetailDatas) {
                if (data != null) {
                    if (newVal) {
                        data.setTurnCount(data.getCount());
                    } else {
                        data.setTurnCount(0);
                    }
                }
            }
            lvProdut.refresh();
            if (curOrderDetailData != null) {
                lfCount.getTextField().setText(String.valueOf(curOrderDetailData.getTurnCount()));
            }
        };
    }

    /**
     * Resets the checkbox to unchecked. The first row is selected, but the current line only
     * follows that selection if the selection listener is already attached.
     */
    public TurnProduct_2Controller initOrderDetail(SubbranchTableData tableData1, SubbranchTableData tableData2, ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
        this.tableData = tableData1;
        this.currTableData = tableData2;
        lbTable1.setText(tableData1.getTableName());
        lbTable2.setText(tableData2.getTableName());
        lvProdut.getItems().clear();
        lvProdut.getItems().addAll(orderDetailDatas);
        if (lvProdut.getItems().size() > 0) {
            lvProdut.getSelectionModel().select(0);
        }
        cbAllTurn.setSelected(false);
        return this;
    }

    @Override
    protected void onStartRepeat() {
        this.curOrderDetailData = null;
        // onStartRepeat adds the listeners again on each start, so sure and cancel must remove
        // them; otherwise each handler would run twice on the next opening.
        lvProdut.getSelectionModel().selectedItemProperty().addListener(lvListener);
        lfCount.getTextField().textProperty().addListener(textListener);
        cbAllTurn.selectedProperty().addListener(cbListener);
    }

    @FXML
    public void sure() {
        if (tableData == null) {
            return;
        }
        if (currTableData == null) {
            CateDialogHelper.showToastDialog("请选择转入的餐台", 1);
            return;
        }
        // An empty list or no line with a positive turn count sends nothing.
        if (orderDetailDatas.size() == 0) {
            return;
        }
        ArrayList<OrderDetailData> selectedDatas = new ArrayList<>();
        for (OrderDetailData data : orderDetailDatas) {
            if (data.getTurnCount() > 0) {
                selectedDatas.add(data);
            }
        }
        if (selectedDatas.size() == 0) {
            CateDialogHelper.showToastDialog("请选择要转出的菜品", 1);
            return;
        }
        CateAppManager.getInstance().showMessageDialog("正在转菜中...");
        ActionShiftProduct actionShiftProduct = new ActionShiftProduct();
        // The request is marked for the local printer only when the change_product_total print
        // setting exists.
        if (CateSerializableManager.getInstance().existPrintSetting("change_product_total")) {
            actionShiftProduct.setIp("local_printer");
        }
        actionShiftProduct.setUserId(CateSerializableManager.getInstance().getUserId());
        actionShiftProduct.setOrderDetailDataArrayList(selectedDatas);
        actionShiftProduct.setCurTable(tableData);
        actionShiftProduct.setTargetTable(currTableData);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2141).setData(actionShiftProduct));
        lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
        lfCount.getTextField().textProperty().removeListener(textListener);
        cbAllTurn.selectedProperty().removeListener(cbListener);
        close();
    }

    @FXML
    public void cancel() {
        close();
        // Turn counts are zeroed here because the caller's lines are shared, and stale counts
        // would otherwise carry into the next opening.
        for (OrderDetailData data : orderDetailDatas) {
            if (data != null) {
                data.setTurnCount(0);
            }
        }
        lvProdut.getSelectionModel().selectedItemProperty().removeListener(lvListener);
        lfCount.getTextField().textProperty().removeListener(textListener);
        cbAllTurn.selectedProperty().removeListener(cbListener);
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Digit buttons append their own label and btnDel drops the last character. For example,
        // "1" plus button 2 gives "12", and Del on "12" gives "1". Del on an empty field leaves it
        // empty, which the text listener ignores.
        keyboardValue = lfCount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        lfCount.getTextField().setText(keyboardValue.trim());
        lfCount.requestFocus();
        lfCount.getTextField().selectEnd();
    }

    /**
     * Re-shows the current line's turn count in the field, for use after that count has changed
     * elsewhere.
     */
    public void refresh1() {
        if (curOrderDetailData != null) {
            lfCount.getTextField().setText(String.valueOf(curOrderDetailData.getTurnCount()));
        }
    }
}
