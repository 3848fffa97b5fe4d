/*
 * A dialog that sets one sale status for a batch of products. Three toggle buttons share one group
 * and map to status 1, 2 or 3. onConfirm sends all products given to initData with that status
 * through the cate socket client, resets and closes the dialog, then notifies the optional
 * listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionManageProduct;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class UpdateStateController extends MXDialogController {

    public static String PANE_NAME = "dialog/update_state_pane";
    private ArrayList<ProductData> productDatas;

    @FXML
    ToggleButton btnSaling;
    @FXML
    ToggleButton btnSoldOut;
    @FXML
    ToggleButton btnShelves;

    private ToggleGroup toggleGroup;
    private UpdateStatusListener listener;

    @Override
    protected void onCreate() {
        // The shared group makes the three buttons mutually exclusive, though the group can still
        // end up with no selection.
        this.toggleGroup = new ToggleGroup();
        this.btnSaling.setToggleGroup(toggleGroup);
        this.btnSoldOut.setToggleGroup(toggleGroup);
        this.btnShelves.setToggleGroup(toggleGroup);
    }

    /**
     * Null is replaced with an empty list, so onConfirm can always add it to the request.
     */
    public UpdateStateController initData(ArrayList<ProductData> productDatas) {
        if (productDatas != null) {
            this.productDatas = productDatas;
        } else {
            this.productDatas = new ArrayList<>();
        }
        return this;
    }

    @FXML
    public void onCancel() {
        // Clearing the choice makes the next opening start with no status selected.
        toggleGroup.selectToggle(null);
        close();
    }

    @FXML
    public void onConfirm() {
        // With no button selected, confirming does nothing and shows no message.
        if (toggleGroup.getSelectedToggle() != null) {
            int status = 0;
            if (btnSaling.isSelected()) {
                status = 1;
            } else if (btnSoldOut.isSelected()) {
                status = 2;
            } else if (btnShelves.isSelected()) {
                status = 3;
            }
            if (status > 0 && status < 4) {
                ActionManageProduct actionManageProduct = new ActionManageProduct();
                actionManageProduct.getProductDataArrayList().addAll(productDatas);
                actionManageProduct.setStatus(status);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2112).setData(actionManageProduct));
                // onCancel is reused so the selection reset and close both happen before the
                // listener is called.
                onCancel();
                if (listener != null) {
                    listener.onConfirm();
                }
                return;
            }
            CateDialogHelper.showToastDialog("状态异常", 1);
        }

    }


    public void setUpdateStatusListener(UpdateStatusListener listener) {
        this.listener = listener;
    }

    /**
     * A callback run after a status change has been sent, not after any server reply.
     */
    public interface UpdateStatusListener {
        void onConfirm();
    }
}
