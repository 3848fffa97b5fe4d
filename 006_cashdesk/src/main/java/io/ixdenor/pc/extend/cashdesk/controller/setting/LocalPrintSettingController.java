/*
 * Lists the extension print settings whose status is 1 in a paged grid, and lets the user bind one
 * of them to this device. onStartRepeat rebuilds dataList from the serializable manager's map and
 * works out maxPage. initData then either hides the pager and every data row, or shows page 1
 * through showData. showData fills six labels per row, reusing cached labels and creating new ones
 * only when the cache is short, then hides the grid children past the rows in use. onLast and
 * onNext move curPage and redraw, and onBack returns to the printer settings pane.
 */
package io.ixdenor.pc.extend.cashdesk.controller.setting;

import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintDetail;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class LocalPrintSettingController extends MXController {

    /**
     * PrinterSettingController.printSwitch navigates to this pane by this name.
     */
    public static String PANE_NAME = "setting/local_print_setting_pane";
    @FXML private GridPane gdInfo;
    @FXML private Button btnLast;
    @FXML private Button btnNext;
    private ArrayList<ExtentionPrintSettingData> dataList;
    /**
     * Rows per page; showData's slice bounds and row numbers are both derived from it.
     */
    private int pageSize = 8;
    private int curPage = 1;
    private int maxPage = 1;
    /**
     * Flat list holding six labels per cached row, in column order; cached row i occupies list
     * indexes i*6 to i*6+5. The hiding code treats the first six grid children as fixed, so cached
     * label k is grid child k+6.
     */
    private ArrayList<Label> labelcache;

    @Override protected void onCreate() {
        super.onCreate();
        dataList = new ArrayList<>();
        labelcache = new ArrayList<>();
    }

    @Override protected void onStartRepeat() {
        super.onStartRepeat();
        // Cleared first so that showing the pane again does not append duplicates.
        dataList.clear();
        for (ExtentionPrintSettingData extentionPrintSettingData : CateSerializableManager.getInstance().getExtentionPrintSettingMap().values()) {
            if (extentionPrintSettingData.getStatus() == 1) {
                dataList.add(extentionPrintSettingData);
            }
        }
        // Integer division truncates toward zero, so an empty list gives (-1)/8+1 = 1 page; 8
        // items give 7/8+1 = 1, and 9 items give 8/8+1 = 2.
        maxPage = (dataList.size() - 1) / pageSize + 1;
        initData();
    }

    private void initData() {
        if (dataList.size() == 0) {
            btnLast.setVisible(false);
            btnNext.setVisible(false);
            btnLast.setManaged(false);
            btnNext.setManaged(false);
            // With no data, every grid child after the first six (all data rows) is hidden and
            // unmanaged, so it takes no space.
            if (6 < gdInfo.getChildren().size()) {
                for (Node node : gdInfo.getChildren().subList(6, gdInfo.getChildren().size())) {
                    node.setVisible(false);
                    node.setManaged(false);
                }
            }
        } else {
            // Each show starts again from page 1, whatever page was open before.
            curPage = 1;
            showData(curPage);
        }
    }

    private void showData(int page) {
        int rowIndex = 1;
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        // Clamps the last page, e.g. 11 items on page 2: start 8, end 16 cut to 11, so three rows
        // are drawn.
        if (endIndex > dataList.size()) {
            endIndex = dataList.size();
        }
        int index = 0;
        for (ExtentionPrintSettingData exte : dataList.subList(startIndex, endIndex)) {
            // A cached row is reused while one exists for this index; the cache only ever grows to
            // the largest page shown so far.
            if (index < labelcache.size() / 6) {
                int realIndex = index * 6;
                Label lb0 = labelcache.get(realIndex);
                Label lb1 = labelcache.get(realIndex + 1);
                Label lb2 = labelcache.get(realIndex + 2);
                Label lb3 = labelcache.get(realIndex + 3);
                Label lb4 = labelcache.get(realIndex + 4);
                Label lb5 = labelcache.get(realIndex + 5);
                // The serial number continues across pages, e.g. page 2, index 0 shows 9.
                lb0.setText(String.valueOf((page - 1) * pageSize + index + 1));
                initValue(lb1, lb2, lb3, lb4, lb5, exte);
                // Reused labels may have been hidden when an earlier page had fewer rows, so they
                // are made visible and managed again.
                initVisibleTrue(lb0, lb1, lb2, lb3, lb4, lb5);
            } else {
                Label lb0 = new Label(String.valueOf((page - 1) * pageSize + index + 1));
                lb0.getStyleClass().add("lb-detail-small");
                Label lb1 = new Label();
                lb1.getStyleClass().add("lb-detail-mid");
                Label lb2 = new Label();
                lb2.getStyleClass().add("lb-detail-big");
                Label lb3 = new Label();
                lb3.getStyleClass().add("lb-detail-big");
                Label lb4 = new Label();
                lb4.getStyleClass().add("lb-detail-mid");
                Label lb5 = new Label();
                lb5.getStyleClass().add("lb-action");
                initValue(lb1, lb2, lb3, lb4, lb5, exte);
                labelcache.add(lb0);
                labelcache.add(lb1);
                labelcache.add(lb2);
                labelcache.add(lb3);
                labelcache.add(lb4);
                labelcache.add(lb5);
                // Rows start at grid row 1 because rowIndex begins at 1.
                gdInfo.add(lb0, 0, rowIndex);
                gdInfo.add(lb1, 1, rowIndex);
                gdInfo.add(lb2, 2, rowIndex);
                gdInfo.add(lb3, 3, rowIndex);
                gdInfo.add(lb4, 4, rowIndex);
                gdInfo.add(lb5, 5, rowIndex);
            }
            rowIndex++;
            index++;
        }
        // Hides every cached row past those filled, e.g. 3 rows used hides grid children from
        // index 24 onward.
        if (index * 6 + 6 < gdInfo.getChildren().size()) {
            for (Node node : gdInfo.getChildren().subList(index * 6 + 6, gdInfo.getChildren().size())) {
                node.setVisible(false);
                node.setManaged(false);
            }
        }
        initPageAction();
    }

    /**
     * Writes the name, the enabled function names joined by a separator (or a fixed text if none),
     * the linked table names, the binding state and the action text. It also attaches the bind
     * handler to the last label.
     */
    private void initValue(Label lb1, Label lb2, Label lb3, Label lb4, Label lb5, ExtentionPrintSettingData exte) {
        lb1.setText(exte.getExtentionName());
        StringBuilder functionName = new StringBuilder();
        for (ExtentionPrintDetail extentionPrintDetail : exte.getPrintSetting()) {
            if (extentionPrintDetail.getStatus() == 1) {
                functionName.append(extentionPrintDetail.getTypeNameZh()).append("、");
            }
        }
        if (functionName.length() > 0) {
            // Drops the trailing separator left by the loop.
            functionName.deleteCharAt(functionName.length() - 1);
        } else {
            functionName.append("未开启");
        }
        lb2.setText(functionName.toString());
        StringBuilder table = new StringBuilder();
        if (exte.getRelevancyTable() == null || exte.getRelevancyTable().size() == 0) {
            table.append("未关联");
        } else {
            for (Long tableId : exte.getRelevancyTable()) {
                // Table ids missing from the table map are skipped, so if none resolve the text
                // stays empty instead of showing the "not linked" text.
                SubbranchTableData subbranchTableData = (SubbranchTableData) CateSerializableManager.getInstance().getSubbranchTableMap().get(tableId);
                if (subbranchTableData != null) {
                    table.append(subbranchTableData.getTableName()).append("、");
                }
            }
            if (table.length() > 0) {
                table.deleteCharAt(table.length() - 1);
            }
        }
        lb3.setText(table.toString());
        // An empty bind id means the setting is unbound; an id equal to this device's UUID marks
        // it as bound to the current device.
        if (exte.getBindDeviceId().isEmpty()) {
            lb4.setText("未关联");
        } else {
            if (exte.getBindDeviceId().equals(CateSerializableManager.getInstance().getDeviceUUID())) {
                lb4.setText("已关联(当前设备)");
            } else {
                lb4.setText("已关联");
            }
        }
        lb5.setText("关联设备");
        // setOnMouseClicked replaces any earlier handler, so a reused label always acts on the
        // setting it currently shows.
        lb5.setOnMouseClicked(new EventHandler<Event>() {
            @Override public void handle(Event event) {
                if (exte.getBindDeviceId().isEmpty()) {
                    // Refuses when this device already has a current extension print setting, so
                    // one device binds at most one setting.
                    if (CateSerializableManager.getInstance().getCurEextentionPrintSetting() != null) {
                        CateDialogHelper.showToastDialog("一个分机只能关联一个打印设置", 2);
                        return;
                    }
                    // The bind id is set on the local object before the socket write, and the row
                    // text is not redrawn here.
                    exte.setBindDeviceId(CateSerializableManager.getInstance().getDeviceUUID());
                    MixunSocketMain.getInstance()
                            .getClient("cate")
                            .getWorker()
                            .writeJsonData(new MixunSocketData().setAction(2181).setData(exte));
                } else {
                    CateDialogHelper.showToastDialog("当前打印设置已经被关联了", 2);
                }
            }
        });
    }

    private void initPageAction() {
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnNext.setVisible(true);
            btnLast.setManaged(true);
            btnNext.setManaged(true);
            // Clearing all style classes leaves exactly one of the enabled or disabled classes on
            // each button, and also removes any class set in FXML.
            btnLast.getStyleClass().clear();
            btnNext.getStyleClass().clear();
            if (curPage > 1) {
                btnLast.getStyleClass().add("btn-last");
            } else {
                btnLast.getStyleClass().add("btn-last-disable");
            }
            if (curPage < maxPage) {
                btnNext.getStyleClass().add("btn-next");
            } else {
                btnNext.getStyleClass().add("btn-next-disable");
            }
        } else {
            btnLast.setVisible(false);
            btnNext.setVisible(false);
            btnLast.setManaged(false);
            btnNext.setManaged(false);
        }
    }

    private void initVisibleTrue(Label lb0, Label lb1, Label lb2, Label lb3, Label lb4, Label lb5) {
        lb0.setVisible(true);
        lb1.setVisible(true);
        lb2.setVisible(true);
        lb3.setVisible(true);
        lb4.setVisible(true);
        lb5.setVisible(true);
        lb0.setManaged(true);
        lb1.setManaged(true);
        lb2.setManaged(true);
        lb3.setManaged(true);
        lb4.setManaged(true);
        lb5.setManaged(true);
    }

    @Override protected void onControl() {

    }

    /**
     * Guards keep curPage inside 1..maxPage, so showData never gets a page out of range.
     */
    @FXML public void onLast() {
        if (curPage <= 1) {
            return;
        }
        curPage--;
        showData(curPage);
    }

    @FXML public void onNext() {
        if (curPage >= maxPage) {
            return;
        }
        curPage++;
        showData(curPage);
    }

    /**
     * Returns to the printer settings pane.
     */
    @FXML public void onBack() {
        CateAppManager.getInstance().initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
    }
}
