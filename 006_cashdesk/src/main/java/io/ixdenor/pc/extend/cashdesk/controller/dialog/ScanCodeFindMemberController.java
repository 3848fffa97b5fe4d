/*
 * Runs a dialog that captures a member card code through an input-event filter attached to the
 * dialog and hands it to the registered ScanMemberLintener. The filter's isEnd callback skips
 * blank codes. scan() throttles repeated hits, then detaches the filter, closes the dialog and
 * reports the code with true; cancelling reports an empty code with false.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

/**
 * 查询会员扫描会员卡
 */
public class ScanCodeFindMemberController extends MXDialogController {

    public static String PANE_NAME = "dialog/scan_code_find_member";

    private ScanMemberLintener scanSuccessLintener;

    private String code = null;

    private long currentTime = 0;

    private MixunEventHandler eventHandler;

    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String scanCode) {
                // Whitespace-only scans are dropped here, so they neither close the dialog nor
                // reset the throttle.
                if (!scanCode.trim().isEmpty()) {
                    code = scanCode;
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
        // Accepts a scan only if more than 2000 ms have passed since the last accepted one; with
        // currentTime still at zero the first scan passes.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            if (getDialog() != null) {
                getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
            }
            close();
            if (scanSuccessLintener != null) {
                scanSuccessLintener.onScanListener(code, true);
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

        if (scanSuccessLintener != null) {
            scanSuccessLintener.onScanListener("", false);
        }
    }

    public void setScanMemberSuccessLintener(ScanMemberLintener listener) {
        this.scanSuccessLintener = listener;
    }

    public interface ScanMemberLintener {
        void onScanListener(String idOrCode, boolean isSuccess);
    }

}
