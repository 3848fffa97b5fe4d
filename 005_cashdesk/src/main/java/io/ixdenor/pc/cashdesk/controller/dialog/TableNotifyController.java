/*
 * Lets the user pick one notification text for the current table and prints it. Each showing
 * rebuilds one toggle button per non-deleted notify record and sets the title from the current
 * table. A group listener records the chosen record. onConfirm sends that record to the printer
 * manager with the table's order info.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldInteger;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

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
    @FXML
    private Label lbTitle;
    @FXML
    private FlowPane flowpaneNotify;
    @FXML
    private MixunLabelFieldInteger lfiEatCount;
    @FXML
    VBox vboxRoot;

    private final ToggleGroup notifyGroup = new ToggleGroup();

    private SubbranchTableData curTabelData;

    private NotifyData selectedData;

    @Override
    protected void onCreate() {
        // Sets a rounded, half-transparent dark background (gray 0.1, opacity 0.5, radius 10)
        // once, when the dialog is created.
        vboxRoot.setBackground(new Background(new BackgroundFill(Color.gray(0.1, 0.5), new CornerRadii(10), null)));
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Toggles and the old choice are dropped first, so a record from the previous showing
        // can't be printed.
        notifyGroup.getToggles().clear();
        selectedData = null;
        flowpaneNotify.getChildren().clear();
        for (NotifyData data : CateAppManager.getInstance().getCateTableManager().getNotifyTable().getAllDataListNotDelete()) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(data.getContent());
            tgb.setToggleGroup(notifyGroup);
            // The record is stored on the button as user data, which is how the listener maps a
            // toggle back to its NotifyData.
            tgb.setUserData(data);
            flowpaneNotify.getChildren().add(tgb);
        }
        curTabelData = CateSerializableManager.getInstance().getCurSubbranchTableData();
        // The title comes from a resource format string with the table name filled in.
        lbTitle.setText(String.format(MXUtilsResources.getDefaultResourceBundle().getString("format_notify"), curTabelData.getTableName()));
    }

    @Override
    protected void onControl() {
        notifyGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // A null new value, as when the selected toggle is clicked off, is ignored, so
            // selectedData keeps the last pick.
            if (newValue != null) {
                selectedData = (NotifyData) newValue.getUserData();
            }
        });
    }

    @FXML
    public void onConfirm() {
        // Without a pick, confirm does nothing and the dialog stays open.
        if (selectedData != null) {
            ArrayList<NotifyData> notifyDataList = new ArrayList<>();
            notifyDataList.add(selectedData);
            CateAppManager.getInstance().getCatePrinterManager().printNotify(notifyDataList, curTabelData.getOrderInfoData());
            close();
        }
    }

    @FXML
    public void onCancel() {
        close();
    }
}
