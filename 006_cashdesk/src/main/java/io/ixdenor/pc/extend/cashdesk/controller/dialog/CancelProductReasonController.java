/*
 * Shows a dialog that lists refund reasons of type 1 as single-choice toggle buttons and hands the
 * chosen reason to a registered listener on confirm. Each time the dialog is shown, onStartRepeat
 * rebuilds the reason list and buttons from the shared dictionary. The toggle-group listener set
 * up in onControl maps the selected button back to its reason by list position. onConfirm needs
 * both a selection and a listener before it closes the dialog.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;

import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * 退款原因
 */
public class CancelProductReasonController extends MXDialogController {
    public static String PANE_NAME = "dialog/cancel_product_reason";

    @FXML
    private FlowPane flowContent;

    private final ToggleGroup reasonGroup = new ToggleGroup();
    /**
     * Kept parallel to dictReasonDatas: the button at index i shows the reason at index i, and the
     * selection listener relies on this.
     */
    private ArrayList<ToggleButton> reasonButtonList;
    
    private ArrayList<DictReasonData> dictReasonDatas;
    private DictReasonData selectedDictReason;

    private CancelProductSelectListener cancelProductSelectListener;

    @Override
    protected void onCreate() {
        super.onCreate();
        reasonButtonList = new ArrayList<>();
        dictReasonDatas = new ArrayList<>();
        
    }
    
    @Override
    protected void onStartRepeat() {
        super.onRepeat();

        // 清除原来的数据
        flowContent.getChildren().clear();
        // Both lists and the selection are cleared together, which keeps the lists aligned and
        // stops a reason from an earlier showing from being confirmed.
        reasonButtonList.clear();
        dictReasonDatas.clear();
        selectedDictReason = null;
        
        for (DictReasonData dictReasonData : CateSerializableManager.getInstance().getDictReasonDatas()) {
            if (dictReasonData.getReasonType() == 1) {
                dictReasonDatas.add(dictReasonData);
            }
        }
        
        for (DictReasonData e : dictReasonDatas) {
            ToggleButton reasonDataButton = new ToggleButton();
            reasonDataButton.setText(e.getReason());
            reasonDataButton.setToggleGroup(reasonGroup);
            reasonButtonList.add(reasonDataButton);
            flowContent.getChildren().add(reasonDataButton);
        }
        // With no type 1 reasons the pane stays empty, so onConfirm can never pass; the toast
        // points the user to the back-office dictionary.
        if (dictReasonDatas.size() == 0) {
        	CateDialogHelper.showToastDialog("当前门店没有设置退款原因，请前往后台《字典管理》添加退款原因!", 2);
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        // Registered once. The group outlives each showing, so buttons rebuilt later join the same
        // group and still reach this listener. A null new value (nothing selected) leaves
        // selectedDictReason as it was.
        reasonGroup.selectedToggleProperty().addListener((ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) -> {
            if (newValue != null) {
                for (ToggleButton tgb : reasonButtonList) {
                    if (newValue == tgb) {
                        // Example: clicking the third button gives index 2, so the third filtered
                        // reason is stored.
                        selectedDictReason = dictReasonDatas.get(reasonButtonList.indexOf(tgb));
                    }
                }
            }
        });
    }



    public void setSelectedDictReason(DictReasonData selectedDictReason) {
        this.selectedDictReason = selectedDictReason;
    }

    public DictReasonData getSelectedDictReason() {
        return selectedDictReason;
    }

    @FXML
    public void onConfirm() {
        if (selectedDictReason == null || cancelProductSelectListener == null) {
            CateDialogHelper.showToastDialog("请选择退款原因!", 1);
            return;
        }
        close();
        cancelProductSelectListener.onListening(selectedDictReason);
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setReasonChooseListener(CancelProductSelectListener cancelProductSelectListener) {
        this.cancelProductSelectListener = cancelProductSelectListener;
    }


    public interface CancelProductSelectListener {
        void onListening(DictReasonData reasonData);
    }

}
