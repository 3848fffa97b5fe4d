/*
 * Lets the user choose which app modules appear in a four-column grid, reorder them by drag and
 * drop, and save the result. onStartRepeat rebuilds moduleKeys from the non-deleted module table,
 * filtered by shift mode, the branch's module list and its online method. showMoudle fills the
 * grid with the fixed modules plus those whose isLock is 1, and lockModule fills the flow pane
 * with every non-fixed module as a clickable toggle. Both views share moduleKeys and are always
 * rebuilt in that order, so the list ends sorted by index. onSure writes the whole list back and
 * only then notifies the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.controller.ModuleLockPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.ModuleLockCellController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.extend.cashdesk.view.ModuleLockPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class ModuleLockController extends MXDialogController {
    /**
     * Resource path of this dialog's layout, relative to the dialog loader's root.
     */
    public static String PANE_NAME  = "dialog/module_lock";

    @FXML
    private GridPane gpModuleDrag;

    /**
     * Candidate modules for the current opening; the same objects are mutated by clicks and drops
     * and saved as a whole by onSure.
     */
    private ArrayList<AppModuleData> moduleKeys;

    @FXML
    private FlowPane flowModuleLock;

    private MXPaneCellManager<AppModuleData> flowManagerModule;

    /**
     * Optional callback, called only after a confirmed save.
     */
    private ModuleLockListener listener;

    private CateSerializableManager cateSM;

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        moduleKeys = new ArrayList<>();

        // A click on a flow cell flips its module between shown (1) and hidden (0); any other
        // isLock value is left as is, yet both views are still rebuilt.
        flowManagerModule = new MXPaneCellManager<>(flowModuleLock, "flowcell/module_lock_flow_cell", event -> {
            MouseEvent mouseEvent = (MouseEvent) event;
            ModuleLockCellController controller = (ModuleLockCellController) ((Node) mouseEvent.getSource()).getUserData();
            AppModuleData moduleKeyData = (AppModuleData) controller.getData();

            if (moduleKeyData.getIsLock() == 0) {
                moduleKeyData.setIsLock(1);
            } else if (moduleKeyData.getIsLock() == 1) {
                moduleKeyData.setIsLock(0);
            }

            // showMoudle runs first so the grid is renumbered, then lockModule rebuilds the flow
            // pane and leaves moduleKeys sorted by index.
            showMoudle();
            lockModule();
        });
    }

    @Override
    protected void onStartRepeat() {
        // Cleared on each opening so repeated shows do not stack duplicates.
        moduleKeys.clear();

        ArrayList<AppModuleData> appModuleDatas = CateAppManager.getInstance().getCateTableManager().getAppModuleTable().getAllDataListNotDelete();
        List<String> modules = CateSerializableManager.getInstance().getSubbranchSettingData().getAppModuleList();

        // No branch module list: every module passes except the excluded keys.
        if (modules == null || modules.size() <= 0) {
            for (AppModuleData data : appModuleDatas) {
                if (data == null) continue;

                // Multi-shift drops finance, market, collection and appoint but keeps offDuty;
                // single-shift drops offDuty too and keeps collection only when the online method
                // is 2.
                if (cateSM.isMultiShif()) {
                    if (!data.getModuleKey().equals("finance") && !data.getModuleKey().equals("market") && !data.getModuleKey().equals("collection") && !data.getModuleKey().equals("appoint")){
                        moduleKeys.add(data);
                    }
                } else {

                    if (data.getModuleKey().equals("collection")) {
                        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2)
                            moduleKeys.add(data);

                    } else if (!data.getModuleKey().equals("finance") && !data.getModuleKey().equals("market")  && !data.getModuleKey().equals("appoint") && !data.getModuleKey().equals("offDuty")){
                        moduleKeys.add(data);
                    }
                }
            }

        } else {

            // Same filters as above, but a module must also be in the branch list, except
            // lockScreen and setting (plus offDuty in multi-shift), which are always kept.
            for (AppModuleData data : appModuleDatas) {
                if (data == null) continue;
                if (cateSM.isMultiShif()) {
                    if (!data.getModuleKey().equals("finance") && !data.getModuleKey().equals("market") && !data.getModuleKey().equals("collection") && !data.getModuleKey().equals("appoint")){
                        if (data.getModuleKey().equals("offDuty") || data.getModuleKey().equals("lockScreen") || data.getModuleKey().equals("setting")){
                            moduleKeys.add(data);
                        } else if (modules.contains(data.getModuleKey())) {
                            moduleKeys.add(data);
                        }
                    }
                }else {
                    if (data.getModuleKey().equals("collection")) {
                        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 2)
                            moduleKeys.add(data);
                    } else if (!data.getModuleKey().equals("finance") && !data.getModuleKey().equals("market")  && !data.getModuleKey().equals("appoint") && !data.getModuleKey().equals("offDuty")){
                        if (data.getModuleKey().equals("lockScreen") || data.getModuleKey().equals("setting")) {
                            moduleKeys.add(data);
                        } else if (modules.contains(data.getModuleKey())) {
                            moduleKeys.add(data);
                        }
                    }
                }
            }

        }

        showMoudle();
        lockModule();
    }

    //判断模块是否锁住
    private boolean isLock(String moduleKey) {
        if (cateSM.isMultiShif()) {
            if (!moduleKey.equals("eatIn") && !moduleKey.equals("takeOut") && !moduleKey.equals("member") && !moduleKey.equals("offDuty") && !moduleKey.equals("lockScreen")){
                return false;
            }
            return true;
        }else {
            if (!moduleKey.equals("eatIn") && !moduleKey.equals("takeOut") && !moduleKey.equals("member") && !moduleKey.equals("offDuty") && !moduleKey.equals("lockScreen")){
                return false;
            }
            return true;
        }
    }

    /**
     * Rebuilds the flow pane of toggles from moduleKeys, leaving out fixed modules, since they
     * cannot be hidden.
     */
    private void lockModule() {
        flowModuleLock.getChildren().clear();
        flowManagerModule.clear();

        // Orders by index ascending, with only the sign of the difference used; e.g. indexes 3 and
        // 7 give -4, so 3 comes first.
        Comparator<AppModuleData> c = (m1, m2) -> {
            int index = m1.getIndex() - m2.getIndex();
            if (index == 0) {
                return 0;
            }
            if (index < 0) {
                return -1;
            }
            return 1;
        };

        Collections.sort(moduleKeys, c);

        for (AppModuleData moduleKeyData : moduleKeys) {
            if (isLock(moduleKeyData.getModuleKey())) {
                continue;
            }
            flowManagerModule.addData(moduleKeyData);
        }
    }

    /**
     * Rebuilds the drag grid from the fixed modules plus the modules whose isLock is 1, in the
     * list's natural order after sorting.
     */
    private void showMoudle() {
        gpModuleDrag.getChildren().clear();

        Collections.sort(moduleKeys);

        ArrayList<AppModuleData> moduleKeyDatas = new ArrayList<>();
        for (AppModuleData moduleKeyData : moduleKeys) {
            if (isLock(moduleKeyData.getModuleKey())) {
                moduleKeyDatas.add(moduleKeyData);
            } else {
                if (moduleKeyData.getIsLock() == 1) {
                    moduleKeyDatas.add(moduleKeyData);
                }
            }
        }

        for (int i = 0; i < moduleKeyDatas.size(); i++) {
            ModuleLockPane moduleLockPane = new ModuleLockPane();
            ModuleLockPaneController moduleLockPaneController = moduleLockPane.getController();
            // The number shown is the 1-based position in the grid, reassigned on every rebuild.
            moduleKeyDatas.get(i).setNum(i + 1);

            moduleLockPaneController.setValue(moduleKeyDatas.get(i));

            // The pane keeps its module so a drop handler can read both sides of a swap.
            moduleLockPane.setUserData(moduleKeyDatas.get(i));

            // Only non-fixed panes get drag handlers, so fixed modules can neither be moved nor
            // used as drop targets.
            if (!isLock(moduleKeyDatas.get(i).getModuleKey())) {
                moduleLockPane.setOnDragDetected(event -> {
                    Dragboard db = moduleLockPane.startDragAndDrop(TransferMode.MOVE);
                    ClipboardContent content = new ClipboardContent();
                    // The dragboard needs some string for hasString to pass; the drop reads the
                    // module from the gesture source, not from this text.
                    content.putString(moduleLockPane.getParent().toString());
                    db.setContent(content);
                    moduleLockPane.setStyle("-fx-border-color: #0096FF;");
                    event.consume();
                });

                moduleLockPane.setOnDragOver(event -> {
                    // Accepts a move only from another pane, so dropping a pane on itself is
                    // ignored.
                    if (event.getGestureSource() != moduleLockPane && event.getDragboard().hasString()) {
                        event.acceptTransferModes(TransferMode.MOVE);
                    }
                    event.consume();
                });

                moduleLockPane.setOnDragDropped(event -> {
                    Dragboard db = event.getDragboard();
                    boolean success = false;
                    if (db.hasString() && event.getGestureSource() instanceof ModuleLockPane) {
                        ModuleLockPane otherButton = (ModuleLockPane) event.getGestureSource();
                        AppModuleData otherModule = (AppModuleData) otherButton.getUserData();
                        AppModuleData module = (AppModuleData) moduleLockPane.getUserData();
                        // Swaps the sort values of the dragged and target modules, then redraws
                        // the grid; the flow pane is left as it is.
                        int otherSort = otherModule.getSort();
                        int sort = module.getSort();
                        otherModule.setSort(sort);
                        module.setSort(otherSort);
                        success = true;
                        showMoudle();
                    }

                    event.setDropCompleted(success);
                    event.consume();
                });

                moduleLockPane.setOnDragDone(event -> {
                    moduleLockPane.setStyle("-fx-border-color: #D0D0D0;");
                    event.consume();
                });
            }

            // Four columns per row: e.g. i = 5 goes to column 1 of row 1.
            gpModuleDrag.add(moduleLockPane, i % 4, i / 4);
        }
    }

    @FXML
    public void onSure() {
        // Saves every module in moduleKeys, hidden ones included, so their isLock and sort changes
        // persist before the dialog closes.
        CateAppManager.getInstance().getCateTableManager().getAppModuleTable().updateNotUpload(moduleKeys);
        this.close();

        if (listener != null) {
            listener.onConfirm();
        }
    }

    @FXML
    public void onCancel() {
        // Closes without writing the table and without calling the listener.
        this.close();
    }

    public void setModuleLockListener(ModuleLockListener listener) {
        this.listener = listener;
    }

    public interface ModuleLockListener {
        void onConfirm();
    }
}
