/*
 * Edits the preset amounts kept by CateSerializableManager. A paged list shows six amounts per
 * page, and a text field, filled by typing or by on-screen keypad buttons, holds the amount being
 * added or edited. Two fields hold the mode: isAdd with curSettingAmountData null means a new
 * amount, selecting a list row switches to editing that row, and onAdd switches back. sure
 * validates the text and sends the new or changed record as action 2190 on the cate socket client;
 * the list only changes when syncSettingAmount reloads it. initData must run first, since it
 * creates the PageBack and attaches the text listener that cancel removes.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageBack;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.SettingAmountData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

public class SettingAmountController extends MXDialogController {

    public static String				PANE_NAME				= "dialog/setting_amount";
    @FXML
    private TextFieldDecimalImagePane	lfPrice;
    @FXML
    private Button					btnDel;
    /**
     * Scratch copy of the field text, used by onClick.
     */
    private String						keyboardValue			= "";
    /**
     * Reverts any edit whose text contains a minus sign or is exactly a dot, and any value above
     * 100000: typing 1 after 10000 gives 100001, which falls back to 10000, while 100000 itself is
     * kept. setText(oldValue) fires this listener again with the old text, which passes. Empty
     * text and text that fails to parse are left as they are.
     */
    private ChangeListener<String>		textListener			= (observable, oldValue, newValue) -> {
                                                                    if (newValue != null && !newValue.isEmpty()) {
                                                                        try {
                                                                            if (newValue.contains("-") || newValue.equals(".")) {
                                                                                lfPrice.getTextField().setText(oldValue);
                                                                            } else {
                                                                                BigDecimal numMax = MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim());
                                                                                if (numMax.compareTo(MXUtilsBigDecimal.getBigDecimal("100000")) == 1) {
                                                                                    lfPrice.getTextField().setText(oldValue);
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                };
    @FXML
    ListView<SettingAmountData>		lvSettingAmount;
    @FXML
    Button							btnUp, btnDown;
    @FXML
    Label							lbTips;
    private SettingAmountData		curSettingAmountData	= null;
    private boolean					isAdd					= true;
    /**
     * Rows per page given to PageBack.
     */
    private int						maxNum					= 6;						//每页显示数量

    private ArrayList<SettingAmountData>			amountDatas;
    private PageBack<SettingAmountData>			settingAmountPageBack;

    @Override
    protected void onCreate() {
        super.onCreate();
        amountDatas = new ArrayList<SettingAmountData>();
        // Rows are drawn from the setting_amount list cell FXML.
        lvSettingAmount.setCellFactory(MXListCell.forListView(SettingAmountData.class, "listcell/setting_amount_list_cell"));
    }

    /**
     * Resets to add mode before loading; clearSelection does not switch to edit mode because the
     * selection listener ignores a null item.
     */
    public SettingAmountController initData() {
        curSettingAmountData = null;
        isAdd = true;
        lvSettingAmount.getSelectionModel().clearSelection();
        lfPrice.getTextField().textProperty().addListener(textListener);
        lbTips.setText("新增金额:");

        amountDatas.clear();
        // Amounts are copied out of the manager's map and sorted by SettingAmountData's natural
        // order before paging.
        amountDatas.addAll(CateSerializableManager.getInstance().getSettingAmountDataMap().values());
        Collections.sort(amountDatas);

        settingAmountPageBack = new PageBack<SettingAmountData>(maxNum, btnUp, btnDown);

        lfPrice.getTextField().clear();
        lfPrice.getTextField().requestFocus();
        lfPrice.getTextField().selectEnd();

        showData();
        return this;
    }

    private void showData() {
        settingAmountPageBack.initPageData(amountDatas);

        // The selection is read before the items are replaced. If an item with the same id is on
        // the new page it is selected again; if it is not, the first item is. Either way the
        // selection listener switches to edit mode and loads that amount. With nothing selected,
        // in add mode, nothing is selected and the dialog stays in add mode.
        SettingAmountData data = lvSettingAmount.getSelectionModel().getSelectedItem();
        lvSettingAmount.setItems(FXCollections.observableArrayList(settingAmountPageBack.target));
        if (data != null) {
            boolean isFind = false;
            for (SettingAmountData amountData : lvSettingAmount.getItems()) {
                if (data.getId() == amountData.getId()) {
                    data = amountData;
                    isFind = true;
                    break;
                }
            }
            if (isFind && data != null) {
                lvSettingAmount.getSelectionModel().select(data);
            } else {
                if (lvSettingAmount.getItems().size() > 0) {
                    lvSettingAmount.getSelectionModel().select(0);
                }
            }
        } else {
            if (!isAdd && lvSettingAmount.getItems().size() > 0) {
                lvSettingAmount.getSelectionModel().select(0);
            }
        }

        // With no amounts, both paging buttons are hidden and taken out of layout, and the list is
        // emptied.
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
        // Enter in the field acts as the confirm button.
        lfPrice.getTextField().setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                sure();
            }
        });

        lvSettingAmount.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Only a non-null row switches to edit mode, so clearing the selection leaves the mode
            // as it is; onAdd and initData set add mode themselves.
            if (newValue != null) {
                curSettingAmountData = newValue;
                isAdd = false;
                lbTips.setText("修改金额:");
                // The amount is shown through bigDecimal2String_2, and the text listener checks it
                // like typed input.
                lfPrice.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(newValue.getSettingAmount()));
                lfPrice.getTextField().requestFocus();
                lfPrice.getTextField().selectEnd();
            }
        });
    }

    /**
     * Reloads and redraws the list from the manager, replacing the old PageBack with a new one;
     * when no amounts remain, the dialog drops back to add mode.
     */
    public void syncSettingAmount() {
        amountDatas.clear();
        amountDatas.addAll(CateSerializableManager.getInstance().getSettingAmountDataMap().values());
        Collections.sort(amountDatas);

        settingAmountPageBack = new PageBack<SettingAmountData>(maxNum, btnUp, btnDown);

        showData();
        if (amountDatas.size() == 0) {
            onAdd();
        }

    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Works on the current field text: btnDel removes the last character, so 12.5 becomes 12.,
        // and any other button appends its own label, so 12 and 5 give 125. The result goes back
        // through setText, so the text listener can still reject it.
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
        lfPrice.getTextField().setText(keyboardValue.trim());
    }

    @FXML
    public void sure() {
        if (lfPrice.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入金额", 1);
            return;
        }
        try {
            BigDecimal numMax = MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim());
            // compareTo below 1 means zero or negative, so 0 is rejected and 0.01 is accepted; a
            // parse failure is reported as a missing amount.
            if (numMax.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                CateDialogHelper.showToastDialog("金额必须大于0", 1);
                return;
            }
        } catch (Exception e) {
            CateDialogHelper.showToastDialog("请输入金额", 1);
            return;
        }
        // In add mode the new record carries only the amount; the field is cleared and the dialog
        // stays open. Nothing is sent when the cate client has no worker.
        if (isAdd && curSettingAmountData == null) {
            SettingAmountData settingAmountData = new SettingAmountData();
            try {
                settingAmountData.setSettingAmount(MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()));
            } catch (Exception e) {
            }
            lfPrice.getTextField().clear();
            if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2190).setData(settingAmountData));
            }

        } else {
            if (curSettingAmountData != null) {
                try {
                    // In edit mode the selected record object is changed in place before it is
                    // sent.
                    curSettingAmountData.setSettingAmount(MXUtilsBigDecimal.getBigDecimal(lfPrice.getTextField().getText().trim()));
                } catch (Exception e) {
                }
                if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2190).setData(curSettingAmountData));
                }

            } else {
                // Reached when not in add mode but no record is chosen: an error is shown and
                // nothing is sent.
                CateDialogHelper.showToastDialog("数据异常", 1);
            }
        }

    }

    @FXML
    public void cancel() {
        lfPrice.getTextField().textProperty().removeListener(textListener);
        close();
    }

    @FXML
    public void onAdd() {
        // Clearing the selection lets a later click on the same row fire the selection listener
        // again.
        curSettingAmountData = null;
        lvSettingAmount.getSelectionModel().clearSelection();
        isAdd = true;
        lbTips.setText("新增金额:");
        lfPrice.getTextField().clear();
        lfPrice.getTextField().requestFocus();
        lfPrice.getTextField().selectEnd();
    }

    @FXML
    public void onUp() {
        // settingAmountPageBack is null until initData runs, so the paging buttons do nothing
        // before that; the list is redrawn only when the page actually moved.
        if (settingAmountPageBack != null) {
            if (settingAmountPageBack.pageUp()) {
                showData();
            }
        }
    }

    @FXML
    public void onDown() {
        if (settingAmountPageBack != null) {
            if (settingAmountPageBack.pageDown()) {
                showData();
            }
        }
    }
}
