/*
 * Dialog that waits for a card read. A MixunEventHandler filter on the dialog gathers input and
 * passes finished content to isEnd. isEnd accepts 4 to 18 characters that are not all blank. scan
 * throttles accepted reads, removes the filter, closes and reports the code as success. onCancel
 * removes the filter, closes, reports an empty code with failure and resyncs the current control.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ReadCardController extends MXDialogController {
    public static String PANE_NAME = "dialog/read_card";

    @FXML
    private  Label labelTitle;

    private ScanLintener scanSuccessLintener;
    private String code = null;
    private int minLength = 4;
    private int maxLength = 18;
    private long currentTime = 0;

    private MixunEventHandler eventHandler ;

    /**
     * The handler is built once here and registered on every opening in onStartRepeat; scan and
     * onCancel unregister it.
     */
    protected void onStart() {
        eventHandler = new MixunEventHandler(getDialog()) {
            @Override
            public void isEnd(String content) {
                // Length is checked on the untrimmed content: "12" fails for being under 4
                // characters, and " 123" passes with 4.
                if (!content.trim().isEmpty()
                        && content.length() >= minLength
                        && content.length() <= maxLength) {
                    code = content;
                        scan();
                } else {
                    CateDialogHelper.showToastDialog("读卡异常", 1);
                }

            }
        };
    }


    @Override
    protected void onStartRepeat() {
       if(getDialog() != null){
           getDialog().addEventFilter(InputEvent.ANY, eventHandler);
       }
    }



    public void setData(String title) {
        labelTitle.setText(title);
    }

    private void scan() {
        // 此处判断 防止频繁扫码
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            if(getDialog() != null){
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
        if(getDialog() != null){
            getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
        }
        close();

        if (scanSuccessLintener != null) {
            scanSuccessLintener.onScanListener("", false);
        }
        CateAppManager.getInstance().syncCurrentControl();
    }

    public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
        this.scanSuccessLintener = scanSuccessLintener;
    }

    public interface ScanLintener {
        void onScanListener(String code, boolean success);
    }

}
