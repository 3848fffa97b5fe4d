/*
 * Waits for a scanned order code and opens the order detail dialog for it. onStart builds a
 * MixunEventHandler for the dialog whose isEnd callback passes each non-blank scan to scan.
 * onStartRepeat installs that handler as a filter on all input events, and findSucceed and
 * onCancel remove it before closing. scan looks the code up as an order id in the cached order
 * map; on a miss it sends a "selfTake" search request over the "cate" socket.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderExactly;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

public class TakeselfScanFoundOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/takeself_scan_found_order";
    /**
     * Time of the last accepted scan; the starting value of 0 lets the first scan through.
     */
    private long currentTime;
    private String code;
    private MixunEventHandler eventHandler;

    {
        currentTime = 0;
        code = null;
    }

    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String scanned) {
                if (!scanned.trim().isEmpty()) {
                    code = scanned;
                    scan();
                }
            }
        };
    }

    private void scan() {
        // Accepts at most one scan every 2000 ms. Scans at 0 ms and 1500 ms give the second one
        // the "too frequent" toast, while one at 2100 ms is processed. The timestamp is taken
        // before parsing, so an unreadable code also starts the window.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            try {
                // A code that does not parse as a long shows the rescan toast.
                Long id = Long.valueOf(code);
                OrderInfoData orderInfoData = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(id);
                if (orderInfoData != null) {
                    findSucceed(orderInfoData);
                } else {
                    ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
                    actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("selfTake");
                    actionGetOrderExactly.getActionGetOrderSearch().setOrderId(code);
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3016).setData(actionGetOrderExactly));
                }
            } catch (NumberFormatException e) {
                CateDialogHelper.showToastDialog("扫码错误，请重扫!", 1);
            }
        } else {
            CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
        }
    }

    public void findSucceed(OrderInfoData orderInfoData) {
        if (orderInfoData != null) {
            if (getDialog() != null) {
                // Removing the filter stops scanner input from reaching this dialog once it has
                // closed.
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            this.close();
            CateDialogHelper.showDialog(TakeselfFoundTheOrderController.class).setOrderInfo(orderInfoData);
        } else {
            // With null the dialog stays open and keeps its filter, so another scan can be tried.
            CateDialogHelper.showToastDialog("找不到订单，请重试!", 1);
        }
    }

    @Override
    protected void onStartRepeat() {
        if (getDialog() != null) {
            getDialog().addEventFilter(InputEvent.ANY, eventHandler);
        }
    }

    @FXML
    public void onCancel() {
        if (getDialog() != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        this.close();
    }
}
