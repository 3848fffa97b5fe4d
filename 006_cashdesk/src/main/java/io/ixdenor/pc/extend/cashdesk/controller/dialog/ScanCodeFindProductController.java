/*
 * Runs a dialog that reads a product barcode from a scanner through an input-event filter on the
 * dialog and looks it up in CateSerializableManager. A match closes the dialog and passes the
 * product to the registered ScanBarCodeLintener. No match shows a toast and leaves the dialog open
 * with the filter still attached, so the next scan can retry. Cancelling only detaches the filter
 * and closes, with no callback to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

/**
 * 查询商品扫描商品条码
 */
public class ScanCodeFindProductController extends MXDialogController {

    public static String PANE_NAME = "dialog/scan_code_find_product";

    private String barCode = null;

    private ScanBarCodeLintener lintener;

    private long currentTime = 0;

    private MixunEventHandler eventHandler;

    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String scanCode) {
                if (!scanCode.trim().isEmpty()) {
                    barCode = scanCode;
                    scan();
                }
            }
        };
    }

    @Override
    protected void onStartRepeat() {
        if (getDialog() != null) {
            getDialog().addEventFilter(InputEvent.ANY, eventHandler);
        }
    }

    // 扫描成功的回调可能是多次调用的
    private void scan() {
        // An unknown barcode still advances currentTime here, so a rescan within 2000 ms of a miss
        // is refused as too frequent.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            ProductData productData = CateSerializableManager.getInstance().findProductDataByBarCode(barCode);
            if (productData != null) {
                // The barcode lookup is used only for its id; the listener receives the record
                // fetched again by that id.
                productData = CateSerializableManager.getInstance().findProductData(productData.getId());
                if (getDialog() != null) {
                    getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
                }
                close();
                if (lintener != null) {
                    lintener.onScanSucceedListener(productData);
                }
            } else {
                CateDialogHelper.showToastDialog("未找到商品，请重新扫码!", 1);
            }
        } else {
            CateDialogHelper.showToastDialog("扫码过于频繁!", 1);
        }
    }

    @FXML
    public void onCancel() {
        if (getDialog() != null) {
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();
    }

    public void setScanBarCodeSuccessLintener(ScanBarCodeLintener listener) {
        this.lintener = listener;
    }

    public interface ScanBarCodeLintener {
        void onScanSucceedListener(ProductData product);
    }
}
