/*
 * Shows the stored notice entries as toggle buttons for the current table and sends the one the
 * user picks as a remind message over the "cate" socket client. onCreate only styles the
 * background. onStartRepeat rebuilds the buttons and the title each time the dialog is shown. The
 * group listener added in onControl records the picked entry in selectedData, and onConfirm reads
 * it. A confirm with nothing picked does nothing.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionRemind;
import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class TableNotifyController extends MXDialogController {
    public static String PANE_NAME = "dialog/table_notify";

    /******************************************************
     * FXML 属性
     */
    @FXML
    private Label lbTitle;
    @FXML
    private FlowPane flowpaneNotify;
    @FXML
    private MixunLabelFieldInteger lfiEatCount;

    /******************************************************
     * 业务属性
     */
    private final ToggleGroup notifyGroup = new ToggleGroup();
    //当前桌台
    private SubbranchTableData curTabelData;
    /**
     * Set only by the toggle group listener and reset to null on each showing, so onConfirm sends
     * only an entry picked during the current showing.
     */
    private NotifyData selectedData;
    @FXML
    VBox vboxRoot;

    /******************************************************
     * 页面生命周期
     */

    @Override
    protected void onCreate() {
        // 背景色
        vboxRoot.setBackground(new Background(new BackgroundFill(//
                /* Background Color */ Color.gray(0.1, 0.5)//
                , new CornerRadii(10)
                /* Background Insets */, null //
        ))); // Background

    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Cleared first so a choice from an earlier showing is not sent again unless the user
        // picks it again.
        selectedData = null;
        flowpaneNotify.getChildren().clear();
        ArrayList<NotifyData> notifyList = CateSerializableManager.getInstance().getAllNotifyDataList();
        for (NotifyData data : notifyList) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(data.getContent());
            tgb.setToggleGroup(notifyGroup);
            // The button carries its NotifyData as user data, so the group listener can recover
            // the entry straight from the selected toggle without an index lookup.
            tgb.setUserData(data);
            flowpaneNotify.getChildren().add(tgb);
        }

        curTabelData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
        // The title comes from the "format_notify" resource pattern, with the table name as its
        // only argument.
        lbTitle.setText(String.format(MXUtilsResources.getDefaultResourceBundle().getString("format_notify"), curTabelData.getTableName()));
    }

    @Override
    protected void onControl() {
        notifyGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // newValue is null when the selection is cleared, for example by clicking the selected
            // button again; that case is skipped, so selectedData keeps the last pick.
            if (newValue != null) {
                selectedData = (NotifyData) newValue.getUserData();
            }
        });
    }

    /******************************************************
     * 页面事件
     */

    @FXML
    public void onConfirm() {
        // With no pick, the dialog stays open and nothing is sent.
        if (selectedData != null) {

            // The message takes a list, but here it always holds exactly the one selected entry.
            ArrayList<NotifyData> notifyDataList = new ArrayList<>();
            notifyDataList.add(selectedData);

            ActionRemind actionRemind = new ActionRemind();
            actionRemind.setOrderInfoData(curTabelData.getOrderInfoData())
                    .setNotifyDataArrayList(notifyDataList);
            // Sent with action code 2109 together with the table's order info; the dialog closes
            // right after writing and does not wait for a reply.
            MixunSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonData(
                            new MixunSocketData().setAction(2109)
                                    .setData(actionRemind));
            close();
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

}
