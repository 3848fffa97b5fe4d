/*
 * Dialog for choosing which app modules are locked. onStartRepeat builds the candidate module list
 * from the branch settings. showMoudle lays out the locked modules in a four-column grid where
 * they can be reordered by drag, and lockModule lists the modules the user may toggle in a flow
 * pane. Clicking a flow cell flips its lock flag, and both views are rebuilt from the shared
 * moduleKeys list. onSure writes that whole list back to the module table and then notifies the
 * listener; onCancel writes nothing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.ModuleLockPaneController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ModuleLockCellController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.cashdesk.view.ModuleLockPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class ModuleLockController extends MXDialogController {

    public static String PANE_NAME = "dialog/module_lock";

    @FXML
    private GridPane gpModuleDrag;

    /**
     * Modules shown in this dialog, refilled on each onStartRepeat; both views read it, and onSure
     * saves it as a whole.
     */
    private ArrayList<AppModuleData> moduleKeys;

    @FXML
    private FlowPane flowModuleLock;

    private MXPaneCellManager<AppModuleData> flowManagerModule;

    private ModuleLockListener listener;
    
    private CateSerializableManager cateSM;

    /**
     * Called by onSure after the changes are saved and the dialog is closed.
     */
    public interface ModuleLockListener {

        public void onConfirm();
    }

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        moduleKeys = new ArrayList<>();
        // A click flips the cell's flag between FALSE and TRUE, and any other value is left as is.
        // Both views are then rebuilt, so the module moves into or out of the grid.
        flowManagerModule = new MXPaneCellManager(flowModuleLock, "flowcell/module_lock_flow_cell", (event) -> {
            ModuleLockCellController controller = (ModuleLockCellController) ((Node) event.getSource()).getUserData();
            AppModuleData moduleKeyData = controller.getData();
            if (moduleKeyData.getIsLock() == MixunTableData.FALSE) {
                moduleKeyData.setIsLock(MixunTableData.TRUE);
            } else if (moduleKeyData.getIsLock() == MixunTableData.TRUE) {
                moduleKeyData.setIsLock(MixunTableData.FALSE);
            }
            showMoudle();
            lockModule();
        });
    }

    @Override
    protected void onStartRepeat() {
        moduleKeys.clear();
        ArrayList<AppModuleData> appModuleDatas = CateAppManager.getInstance().getCateTableManager().getAppModuleTable().getAllDataListNotDelete();
        List<String> modules = CateSerializableManager.getInstance().getCurSubbranchSettingData().getAppModuleList();
        // In multi-shift mode only six fixed modules are offered, and canAddCollection is not
        // applied.
        if (cateSM.isMultiShif()) {
            for (AppModuleData data : appModuleDatas) {
                if (data.getModuleKey().equals("finance")
                        || data.getModuleKey().equals("eatIn")
                        || data.getModuleKey().equals("member")
                        || data.getModuleKey().equals("offDuty")
                        || data.getModuleKey().equals("lockScreen")
                        || data.getModuleKey().equals("setting")) {
                    moduleKeys.add(data);
                }
            }
        } else {
            // With no module list in the branch settings, every module is offered, except
            // collection when the online method is 1.
            if (modules == null || modules.size() <= 0) {
                for (AppModuleData data : appModuleDatas) {
                    if (data != null) {
                        if (canAddCollection(data.getModuleKey())) {
                            moduleKeys.add(data);
                        }
                    }
                }
            } else {
                // Otherwise five base modules are always offered, plus those named in the
                // settings, and both groups pass through canAddCollection.
                for (AppModuleData data : appModuleDatas) {
                    if (data.getModuleKey().equals("finance") 
                            || data.getModuleKey().equals("offDuty")
                            || data.getModuleKey().equals("lockScreen")
                            || data.getModuleKey().equals("collection")
                            || data.getModuleKey().equals("setting")) {
                        if (canAddCollection(data.getModuleKey())) {
                            moduleKeys.add(data);
                        }
                    } else if (modules.contains(data.getModuleKey())) {
                        if (canAddCollection(data.getModuleKey())) {
                            moduleKeys.add(data);
                        }
                    }
                }
            }
        }
        showMoudle();
        lockModule();
    }

    /**
     * Hides only the collection module, and only when the branch online method is 1; every other
     * key passes.
     */
    private boolean canAddCollection(String moduleKey) {
        if (moduleKey.equals("collection")) {
            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Modules that are always locked: they always appear in the grid, never in the flow pane, and
     * get no drag handlers. Multi-shift mode leaves takeOut out of this set.
     */
    private boolean isLock(String moduleKey) {
        if (cateSM.isMultiShif()) {
            if (moduleKey.equals("eatIn")
                    || moduleKey.equals("member")
                    || moduleKey.equals("offDuty")
                    || moduleKey.equals("lockScreen")) {
                return true;
            }
        } else {
            if (moduleKey.equals("eatIn")
                    || moduleKey.equals("takeOut")
                    || moduleKey.equals("member")
                    || moduleKey.equals("offDuty")
                    || moduleKey.equals("lockScreen")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the flow pane with the modules the user may toggle, ordered by index.
     */
    private void lockModule() {
        // Both the pane's nodes and the manager's data are cleared, so repeated rebuilds don't
        // stack cells.
        flowModuleLock.getChildren().clear();
        flowManagerModule.clear();
        // Orders by index. Equal indexes compare as 0, so they keep their order.
        Comparator<AppModuleData> c = (AppModuleData m1, AppModuleData m2) -> {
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
            if (!isLock(moduleKeyData.getModuleKey())) {
                flowManagerModule.addData(moduleKeyData);
            }
        }
    }

    /**
     * Rebuilds the grid from the always-locked modules plus those flagged locked, after sorting
     * moduleKeys by natural order. Each entry is numbered 1..n by position and placed at column i
     * % 4, row i / 4; for example, the sixth entry (i = 5) lands at column 1, row 1.
     */
    private void showMoudle() {
        gpModuleDrag.getChildren().clear();
        Collections.sort(moduleKeys);
        ArrayList<AppModuleData> moduleKeyDatas = new ArrayList<>();
        for (AppModuleData moduleKeyData : moduleKeys) {
            if (isLock(moduleKeyData.getModuleKey()) || moduleKeyData.getIsLock() == MixunTableData.TRUE) {
                moduleKeyDatas.add(moduleKeyData);
            }
        }
        for (int i = 0; i < moduleKeyDatas.size(); i++) {
            ModuleLockPane moduleLockPane = new ModuleLockPane();
            ModuleLockPaneController moduleLockPaneController = moduleLockPane.getController();
            moduleKeyDatas.get(i).setNum(i + 1);
            moduleLockPaneController.setValue(moduleKeyDatas.get(i));
            moduleLockPane.setUserData(moduleKeyDatas.get(i));
            // Only modules the user can unlock get drag handlers, so always-locked panes can
            // neither be moved nor act as a drop target.
            if (!isLock(moduleKeyDatas.get(i).getModuleKey())) {
                moduleLockPane.setOnDragDetected((event) -> {
                    Dragboard db = moduleLockPane.startDragAndDrop(TransferMode.MOVE);
                    ClipboardContent content = new ClipboardContent();
                    // The drop handler checks hasString() and reads the dragged pane from the
                    // gesture source, so this string is never read.
                    content.putString(moduleLockPane.getParent().toString());
                    db.setContent(content);
                    moduleLockPane.setStyle("-fx-border-color: #0096FF;");
                    event.consume();
                });

                // Accepts a move only from another pane that carries a string, so dropping a pane
                // on itself does nothing.
                moduleLockPane.setOnDragOver((event) -> {
                    if (event.getGestureSource() != moduleLockPane && event.getDragboard().hasString()) {
                        event.acceptTransferModes(TransferMode.MOVE);
                    }
                    event.consume();
                });

                moduleLockPane.setOnDragDropped((event) -> {
                    Dragboard db = event.getDragboard();
                    boolean success = false;
                    if (db.hasString() && event.getGestureSource() instanceof ModuleLockPane) {
                        //获取拖动的节点
                        ModuleLockPane otherButton = (ModuleLockPane) event.getGestureSource();
                        //交换两个节点的位置
                        AppModuleData otherModule = (AppModuleData) otherButton.getUserData();
                        AppModuleData module = (AppModuleData) moduleLockPane.getUserData();
                        // Dropping swaps the two modules' sort values, and the grid is rebuilt
                        // from the swapped values; onSure later saves them.
                        int otherSort = otherModule.getSort();
                        int sort = module.getSort();
                        otherModule.setSort(sort);
                        module.setSort(otherSort);
                        success = true;
                        //重新显示节点
                        showMoudle();
                    }
                    event.setDropCompleted(success);
                    event.consume();
                });

                moduleLockPane.setOnDragDone((event) -> {
                    // Restores the grey border after the blue highlight set when the drag started.
                    moduleLockPane.setStyle("-fx-border-color: #D0D0D0;");
                    event.consume();
                });
            }
            gpModuleDrag.add(moduleLockPane, i % 4, i / 4);
        }
    }

    @FXML
    public void onSure() {
        // Saves the whole list, including lock flags and sort values changed in this dialog,
        // before closing and notifying the listener.
        CateAppManager.getInstance().getCateTableManager().getAppModuleTable().updateNotUpload(moduleKeys);
        close();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setModuleLockListener(ModuleLockListener listener) {
        this.listener = listener;
    }
}
