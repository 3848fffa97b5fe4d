/*
 * Lets the cashier pick a reason for making an order free and hands it to a listener. Each time
 * the dialog is shown, it rebuilds one toggle button per active cached reason of type 4, kept in
 * two lists that share the same index. A selection listener on the shared toggle group maps the
 * chosen button back to its reason by that index. Confirm needs a chosen reason and a listener; it
 * closes and reports the reason with true, while cancel closes and reports null with false.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CheckoutOrderFreeController extends MXDialogController {

    public static String PANE_NAME = "dialog/checkout_order_free";

    @FXML
    private FlowPane flowContent;

    /**
     * One group is kept across repeats, and selectedDictReason is cleared by showData.
     */
    private final ToggleGroup reasonGroup = new ToggleGroup();
    /**
     * Parallel to dictReasonDatas: the button at index i stands for the reason at index i, which
     * is how the selection listener finds the chosen reason.
     */
    private ArrayList<ToggleButton> reasonButtonList;
    private ArrayList<DictReasonData> dictReasonDatas;
    private DictReasonData selectedDictReason;//选择的免单原因

    private OrderFreeSelectListener orderFreeSelectListener;

    @Override
    protected void onCreate() {
        super.onCreate();
        reasonButtonList = new ArrayList<>();
        dictReasonDatas = new ArrayList<>();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // The list is rebuilt on every showing, so changes to the cached reasons appear the next
        // time the dialog opens, and a toast warns when no reason qualifies.
        showData();
        if (dictReasonDatas.size() == 0) {
            CateDialogHelper.showToastDialog("当前门店没有设置免单原因，请前往后台《字典管理》添加免单原因!", 2);
        }
    }

    public void showData() {
        flowContent.getChildren().clear();
        selectedDictReason = null;
        reasonButtonList.clear();
        dictReasonDatas.clear();

        // 原因类型 4：免单原因
        for(DictReasonData dictReasonData: CateSerializableManager.getInstance().getDictReasonDatas()) {
            // Null entries are skipped, and a reason must also have an active status to become a
            // button.
            if (dictReasonData != null && dictReasonData.getReasonType() == 4 && dictReasonData.getStatus() == MixunTableData.TRUE){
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
    }

    @Override
    protected void onControl() {
        super.onControl();
        reasonGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null toggle, meaning nothing is selected, leaves the previously chosen reason
                // in place.
                if (newValue != null) {
                    for (ToggleButton tgb : reasonButtonList) {
                        if (newValue == tgb) {
                            selectedDictReason = dictReasonDatas.get(reasonButtonList.indexOf(tgb));
                        }
                    }
                }
            }
        });
    }

    //设置选择的免单原因
    public void setSelectedDictReason(DictReasonData selectedDictReason) {
        this.selectedDictReason = selectedDictReason;
    }

    //获取选择的免单原因
    public DictReasonData getSelectedDictReason() {
        return selectedDictReason;
    }

    @FXML
    public void onConfirm() {
        // Without both a reason and a listener, a toast is shown and the dialog stays open. On
        // success the dialog closes before the listener runs.
        if (selectedDictReason != null && orderFreeSelectListener != null) {
            close();
            orderFreeSelectListener.onConfirm(selectedDictReason, true);
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_free_reason"), 1);
        }
    }

    @FXML
    public void onCancel() {
        // Cancel closes first, then reports null with false so the caller can tell a cancel from a
        // confirm.
        close();
        if (orderFreeSelectListener != null) {
            orderFreeSelectListener.onConfirm(null, false);
        }
    }


    //免单原因选择监听
    public interface OrderFreeSelectListener {
        void onConfirm(DictReasonData dictReasonData, boolean isConfirm);
    }

    //赋值监听回调
    public void setOrderFreeSelectListener(OrderFreeSelectListener orderFreeSelectListener) {
        this.orderFreeSelectListener = orderFreeSelectListener;
    }

}
