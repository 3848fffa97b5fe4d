/*
 * Dialog that lets the user pick one cancel-product reason from the store's reason dictionary. The
 * reasons are shown as toggle buttons in a single ToggleGroup. onCreate creates the button list,
 * each start rebuilds the buttons, and onControl attaches the group listener that maps the toggled
 * button to its reason. Confirming closes the dialog and passes the chosen reason to the
 * registered listener. Enter confirms and Escape cancels.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.FlowPane;

public class CancelProductReasonController  extends MXDialogController {

    public static String PANE_NAME = "dialog/cancel_product_reason";

    @FXML
    private FlowPane flowContent;

    /**
     * The group is final and shared by every rebuilt set of buttons, so the listener registered in
     * onControl works across repeated openings.
     */
    private final ToggleGroup reasonGroup  = new ToggleGroup();
    private ArrayList<ToggleButton> reasonButtonList;
    private ArrayList<DictReasonData> dictReasonDatas;
    private DictReasonData selectedDictReason;

    private CancelProductSelectListener cancelProductSelectListener;

    @Override
    protected void onCreate() {
        super.onCreate();
        // The list is created here so that onStartRepeat can clear and refill it on each showing.
        reasonButtonList = new ArrayList<>();
    }

    protected void onStart() {
        if(getRoot() != null){
            getRoot().setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    onConfirm();
                }
                if (event.getCode() == KeyCode.ESCAPE) {
                    onCancel();
                }
            });
        }
    }

    /**
     * Rebuilds the buttons every time the dialog is shown. reasonButtonList and dictReasonDatas
     * are filled in the same order, so a button's index is its reason's index. selectedDictReason
     * is reset, so an earlier pick does not survive.
     */
    @Override
    protected void onStartRepeat() {
        super.onRepeat();
        flowContent.getChildren().clear();
        reasonButtonList.clear();
        selectedDictReason = null;
        // Only reasons of the cancel-product type are loaded, in the order the table returns them,
        // and that order fixes the button order.
        dictReasonDatas = CateAppManager.getInstance().getCateTableManager().getDictReasonTable().findDataByReasonType(ApplicationConfig.REASON_TYPE_CANCEL_PRODUCT);

        //动态生成ToggleButton
        for(DictReasonData e : dictReasonDatas){
            ToggleButton reasonDataButton = new ToggleButton();
            reasonDataButton.setText(e.getReason());
            reasonDataButton.setToggleGroup(reasonGroup);
            reasonButtonList.add(reasonDataButton);
            flowContent.getChildren().add(reasonDataButton);
        }
        // With no reasons the dialog stays open with no buttons. Confirm then only shows a toast.
        if(dictReasonDatas.size() == 0){
            CateDialogHelper.showToastDialog("当前门店没有设置退款原因，请前往后台《字典管理》添加退款原因!", 2);
        }
    }
    @Override
    protected void onControl() {
        super.onControl();
        //动态监听ToggleButton
        reasonGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null){
                return;
            } else {
                for(ToggleButton tgb : reasonButtonList){
                    if(newValue == tgb){
                        if(reasonButtonList.indexOf(tgb) != -1){
                            // The button's position in reasonButtonList is the index into
                            // dictReasonDatas. For example, the third button maps to
                            // dictReasonDatas.get(2).
                            selectedDictReason = dictReasonDatas.get(reasonButtonList.indexOf(tgb));
                        }
                    }
                }
            }
        });
    }


    public void setSelectedDictReason(DictReasonData selectedDictReason) {
        this.selectedDictReason = selectedDictReason;
    }


    public DictReasonData getSelectedDictReason() {
        return this.selectedDictReason;
    }

    @FXML
    public void onConfirm() {
        // Both a chosen reason and a registered listener are required. The dialog closes before
        // the listener runs, so the listener can open other dialogs.
        if(selectedDictReason != null && cancelProductSelectListener != null){
            close();
            cancelProductSelectListener.onListening(selectedDictReason);
        } else {
            CateDialogHelper.showToastDialog("请选择退款原因!", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    /**
     * Must be set before confirming; otherwise confirming only shows the toast, even with a reason
     * chosen.
     */
    public void setReasonChooseListener(CancelProductSelectListener cancelProductSelectListener) {
        this.cancelProductSelectListener = cancelProductSelectListener;
    }

    // 回调监听
    public interface CancelProductSelectListener {
        /**
         * Called once per successful confirm with the chosen reason, after the dialog has closed.
         */
        void onListening(DictReasonData reasonData);
    }
}
