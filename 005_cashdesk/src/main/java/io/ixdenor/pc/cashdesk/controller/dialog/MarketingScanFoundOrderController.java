/*
 * Waits for one scanned code while the dialog is open and hands it to a ScanListener. onStart
 * builds the input handler, and onStartRepeat attaches it as an event filter on the dialog. scan
 * or onCancel removes the filter before closing, so a closed dialog stops seeing input.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

public class MarketingScanFoundOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/marketing_scan_found_order";

    private ScanListener scanListener;

    /**
     * Time of the last accepted scan in milliseconds; the value 0 lets the first scan through.
     */
    private long currentTime = 0; // 上次扫描的时间
    private String code = null; //扫码内容
    private MixunEventHandler eventHandler;


    /**
     * 创建扫码输入的事件处理器
     */
    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String content) {
                // Blank scanner content is ignored.
                if (!content.trim().isEmpty()) {
                    code = content;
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

    //扫描
    private void scan() {
        // A scan is accepted only if more than 2000 ms have passed since the last accepted one.
        // For scans at T and T+1500 ms, the second only shows a toast.
        if (System.currentTimeMillis() - currentTime > 2000) {

            currentTime = System.currentTimeMillis();
            //保证最多只有一个page在观察事件
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            if (scanListener != null) {
                // The listener receives the code after the dialog has closed.
                scanListener.onScan(code);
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

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public interface ScanListener {
        void onScan(String code);
    }

}
