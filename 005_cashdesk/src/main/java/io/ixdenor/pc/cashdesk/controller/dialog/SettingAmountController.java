/*
 * Dialog for keeping a list of preset amounts. It loads the non-deleted rows of the setting amount
 * table, sorts them, and shows them six to a page through PageBack and the up/down buttons.
 * Amounts are typed in a price field or entered with an on-screen keypad. curSettingAmountData and
 * isAdd decide whether sure() adds a new row or updates the selected one. Picking a row switches
 * the dialog to edit mode, and onAdd switches it back. The table observer reloads the list after
 * each write. onCreate must run before initData, because it creates amountDatas.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.SettingAmountData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

public class SettingAmountController extends MXDialogController {

    public static String PANE_NAME = "dialog/setting_amount";

    @FXML
    private TextFieldDecimalImagePane lfPrice;
    @FXML
    private Button btnDel;

    /**
     * Scratch text for the keypad; onClick rebuilds it from the field on every press, so typing by
     * hand and by keypad both work.
     */
    private String keyboardValue = "";
    /**
     * Kept as a field so cancel() removes the same listener instance that initData added.
     */
    private ChangeListener<String> textListener = (observable, oldValue,newValue)->checkPriceInput(observable,oldValue,newValue);

    @FXML
    ListView<SettingAmountData> lvSettingAmount;
    @FXML
    Button btnUp;
    @FXML
    Button btnDown;
    @FXML
    Label lbTips;

    /**
     * Row being edited; null while in add mode.
     */
    private SettingAmountData curSettingAmountData = null;
    /**
     * Cleared only by the selection listener; set back to true by initData and onAdd.
     */
    private boolean isAdd = true;

    /**
     * Rows per page handed to each new PageBack.
     */
    private int maxNum = 6;
    private ArrayList<SettingAmountData> amountDatas;
    private PageBack<SettingAmountData> settingAmountPageBack;

    @Override
    protected void onCreate() {
        super.onCreate();
        amountDatas = new ArrayList<>();
        // Each list row is rendered from the setting_amount_list_cell layout.
        lvSettingAmount.setCellFactory(MXListCell.forListView(SettingAmountData.class, "listcell/setting_amount_list_cell"));
    }

    /**
     * Resets the dialog to add mode, reloads and sorts all amounts, restarts paging from a new
     * PageBack, and returns this so the caller can chain the call.
     */
    public SettingAmountController initData() {
        curSettingAmountData = null;
        isAdd = true;
        // Clearing first means showData finds no selected row and leaves the dialog in add mode.
        lvSettingAmount.getSelectionModel().clearSelection();
        lfPrice.getTextField().textProperty().addListener(textListener);
        lbTips.setText("新增金额:");
        amountDatas.clear();
        amountDatas.addAll(CateAppManager.getInstance().getCateTableManager().getSettingAmountTable().getAllDataListNotDelete());
        // Uses the natural ordering of SettingAmountData.
        Collections.sort(amountDatas);
        settingAmountPageBack = new PageBack<SettingAmountData>(maxNum, btnUp, btnDown);

        lfPrice.getTextField().clear();
        lfPrice.getTextField().requestFocus();
        lfPrice.getTextField().selectEnd();
        showData();
        return this;
    }

    /**
     * 全部数据重置列表
     * 需要加载全部数据
     */
    private void showData() {

        // Recomputes the current page from the full list; the page's rows are read from
        // settingAmountPageBack.target.
        settingAmountPageBack.initPageData(amountDatas);
        // Read before setItems replaces the list, so the previous choice can be restored
        // afterwards.
        SettingAmountData data = lvSettingAmount.getSelectionModel().getSelectedItem();

        lvSettingAmount.setItems(FXCollections.observableArrayList(settingAmountPageBack.target));

        if (data != null) {

            boolean isFind = false;
            for (SettingAmountData amountData : lvSettingAmount.getItems()) {
                // Matched by id, not by identity, so a reloaded object for the same record is
                // reselected.
                if (data.getId() == amountData.getId()) {
                    data = amountData;
                    isFind = true;
                    break;
                }
            }

            if (isFind && data != null) {
                lvSettingAmount.getSelectionModel().select(data);
            } else {
                // The old row is not on this page, so the first row is chosen; that fires the
                // selection listener and loads its amount for editing.
                if (lvSettingAmount.getItems().size() > 0)
                    lvSettingAmount.getSelectionModel().select(0);
            }

        } else {

            // With no row chosen the dialog is in add mode and stays there; a first row picked
            // here would turn the next amount entered into an edit of that row.
            if (!isAdd && lvSettingAmount.getItems().size() > 0)
                lvSettingAmount.getSelectionModel().select(0);
        }

        // With no rows, the paging buttons are hidden and, through setManaged(false), take no
        // layout space.
        if (amountDatas.size() == 0) {
            btnDown.setVisible(false);
            btnDown.setManaged(false);
            btnUp.setVisible(false);
            btnUp.setManaged(false);
            lvSettingAmount.getItems().clear();
        }
    }

    @Override
    protected void onControl() {
        // Enter in the price field submits, just as the confirm button does.
        lfPrice.getTextField().setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                sure();
            }
        });
        lvSettingAmount.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null value comes from clearSelection and is ignored; onAdd sets add mode itself.
            if (newValue != null) {
                curSettingAmountData = newValue;
                isAdd = false;
                lbTips.setText("修改金额:");
                // This setText passes through checkPriceInput like any other edit.
                lfPrice.getTextField().setText(String.valueOf(newValue.getSettingAmount()));
                lfPrice.getTextField().requestFocus();
                lfPrice.getTextField().selectEnd();
            }
        });
        // Fires after addData or update in sure(), so the list refreshes without an explicit call.
        addObservable(CateAppManager.getInstance().getCateTableManager().getSettingAmountTable().getTableObservable(), (MXDataObserverFx) observable -> {
            syncSettingAmount();
        });
    }

    /**
     * Reloads like initData but keeps the current selection, so showData can restore it; an empty
     * table forces add mode through onAdd.
     */
    private void syncSettingAmount() {

        amountDatas.clear();
        amountDatas.addAll(CateAppManager.getInstance().getCateTableManager().getSettingAmountTable().getAllDataListNotDelete());
        Collections.sort(amountDatas);
        settingAmountPageBack = new PageBack<SettingAmountData>(maxNum, btnUp, btnDown);
        showData();

        if (amountDatas.size() == 0) {
            onAdd();
        }

    }


    @FXML
    public void onClick(ActionEvent btn) {
        // Keypad handler: btnDel drops the last character and any other button appends its label,
        // e.g. "12" plus "5" gives "125".
        keyboardValue = lfPrice.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // The new text goes through checkPriceInput, which may put back the previous value.
        lfPrice.getTextField().setText(keyboardValue.trim());
    }

    @FXML
    public void sure() {
        if (lfPrice.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入金额", 1);
            return;
        }
        try {
            // compareTo below 1 rejects zero as well as negatives, e.g. "0.00" compares equal to
            // zero and is refused; text that does not parse falls into the catch and shows the
            // same toast as empty input.
            if (MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                CateDialogHelper.showToastDialog("金额必须大于0", 1);
                return;
            }
        } catch (Exception e) {
            CateDialogHelper.showToastDialog("请输入金额", 1);
            return;
        }

        // Add path: builds a new row and clears the field for the next entry.
        if (isAdd && curSettingAmountData == null) {
            SettingAmountData settingAmountData = new SettingAmountData();
            try {
                settingAmountData.setSettingAmount(MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()));
            }catch (Exception e){}
            CateAppManager.getInstance().getCateTableManager().getSettingAmountTable().addData(settingAmountData);
            CateAppManager.getInstance().syncCurrentControl();
            lfPrice.getTextField().clear();
        } else if (curSettingAmountData != null) {
            try {
                curSettingAmountData.setSettingAmount(MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()));
            }catch (Exception e){}
            CateAppManager.getInstance().getCateTableManager().getSettingAmountTable().update(curSettingAmountData);
            CateAppManager.getInstance().syncCurrentControl();
        } else {
            // Shown only when the dialog is in edit mode and no row is held.
            CateDialogHelper.showToastDialog("数据异常", 1);
        }

    }

    @FXML
    public void cancel() {
        // Detaches the listener that initData attached.
        lfPrice.getTextField().textProperty().removeListener(textListener);
        close();
    }

    @FXML
    public void onAdd() {
        curSettingAmountData = null;
        // The null selection event this fires is ignored by the listener, so the mode set below
        // stands.
        lvSettingAmount.getSelectionModel().clearSelection();
        isAdd = true;
        lbTips.setText("新增金额:");
        lfPrice.getTextField().clear();
        lfPrice.getTextField().requestFocus();
        lfPrice.getTextField().selectEnd();
    }

    @FXML
    public void onUp() {

        // showData runs only when pageUp returns true.
        if (settingAmountPageBack != null && settingAmountPageBack.pageUp()) {
            showData();
        }

    }

    @FXML
    public void onDown() {

        // showData runs only when pageDown returns true.
        if (settingAmountPageBack != null && settingAmountPageBack.pageDown()) {
            showData();
        }

    }

    /**
     * Keeps the price field within input rules. Empty text is allowed, so the field can be
     * cleared. Text containing "-", or a lone ".", is reverted. A value above 100000 is also
     * reverted, e.g. "100001" goes back to "10000". Text that fails to parse stays as typed.
     * Reverting calls setText(oldValue), which runs this check again on the old text.
     */
    private void checkPriceInput(ObservableValue observable, String oldValue, String newValue) {
        if (newValue == null || newValue.isEmpty()){
            return;
        }
        try {
            if (newValue.contains("-") || newValue.equals(".")){
                lfPrice.getTextField().setText(oldValue);
                return;
            }

            if (MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.getBigDecimal("100000"))==1){
                lfPrice.getTextField().setText(oldValue);
            }

        } catch (Exception e) {

        }
    }
}
