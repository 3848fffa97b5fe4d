/*
 * Asks for a gift quantity and, when active reasons exist, a gift reason chosen from a paged grid
 * of toggle buttons, then hands both to a registered listener. onStartRepeat recreates the toggle
 * group, clears the count and rebuilds the reason grid through initReason, and the page buttons
 * move curPage and rebuild it again. curPage is a field kept between openings and is reset only
 * when it points past the end of the list. sure() validates both inputs before closing.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.PageBean;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class ProductGiveDialogController extends MXDialogController {

	public static String PANE_NAME = "dialog/product_give_dialog";

    @FXML
    private TextFieldIntegerImagePane lfCount;//优惠数量输入框

    @FXML
    private Button btnDel;

    @FXML
    private Button btnClear;

    private String keyboardValue = "";

    private productGiveListener listener;

    @FXML
    private GridPane reason; //赠送理由

    @FXML
    private Button btnPageUp; //往前翻页

    @FXML
    private Button btnPageDown; //往后翻页

    private PageBean pageBean; //页面设置，获取当前页面，总页数等

    private int curPage = 1; //当前页面

    /**
     * Reasons shown per page, laid out in columns of 4, so a full page is four rows.
     */
    private int MAX_NUM = 16;
    
    private int columns = 4;

    private ToggleGroup group;

    @Override
    protected void onStartRepeat() {
        // A fresh group per opening drops any selection left from the previous use.
        group = new ToggleGroup();
        lfCount.getTextField().clear();
        lfCount.requestFocus();
        initReason();
    }

    /**
     * 初始化按钮
     */
    private void initReason() {
        // Only reasons whose type is 6 and whose status equals MixunTableData.TRUE are offered;
        // null entries are skipped.
        List<DictReasonData> datas = new ArrayList<>();
        for (DictReasonData dictReasonData : CateSerializableManager.getInstance().getDictReasonDatas()) {
            if (dictReasonData != null
                    && dictReasonData.getReasonType() == 6
                    && dictReasonData.getStatus() == MixunTableData.TRUE) {
                datas.add(dictReasonData);
            }
        }
        // With at most 16 reasons everything fits on one page, so the paging buttons are hidden
        // and, being unmanaged, take no layout space.
        if (datas.size() <= MAX_NUM) {
            btnPageUp.setManaged(false);//控制Button
            btnPageUp.setVisible(false);
            btnPageDown.setManaged(false);
            btnPageDown.setVisible(false);
        } else {
            btnPageUp.setManaged(true);
            btnPageUp.setVisible(true);
            btnPageDown.setManaged(true);
            btnPageDown.setVisible(true);
        }
        
        pageBean = new PageBean(datas.size(), MAX_NUM);
        pageBean.setCurPage(curPage);//设置当前页
        int pagesSize = pageBean.getPageSize();
        // Slice bounds for the current page: with a page size of 16 and 20 reasons, page 2 gives
        // indices 16 to 32, clipped to 20, so four buttons.
        int firstIndex = (curPage - 1) * pagesSize;  //起始下标
        int toIndex = curPage * pagesSize; //结束下标
        if (toIndex > datas.size()) {
            toIndex = datas.size();
        }
        // An empty slice means curPage lies past the end, for example after reasons were removed
        // between openings, or the list is empty; the view falls back to page 1, which for no
        // reasons is the empty range 0 to 0.
        if (firstIndex >= toIndex) {
            curPage = 1;
            firstIndex = 0;
            toIndex = Math.min(pagesSize, datas.size());
            pageBean.setCurPage(1);
        }
        List<DictReasonData> reasonDatas = datas.subList(firstIndex, toIndex);
        reason.getChildren().clear();
        for (int i = 0; i < reasonDatas.size(); i++) {
            ToggleButton tb = new ToggleButton(reasonDatas.get(i).getReason());   //添加选择框
            tb.setToggleGroup(group);
            // The reason record rides on the button so sure() can read it back from the selected
            // toggle.
            tb.setUserData(reasonDatas.get(i));
            GridPane.setHgrow(tb, Priority.ALWAYS);
            // Fills the grid row by row: item 5 lands in column 1 of row 1.
            reason.add(tb, i % columns, i / columns);
        }
        // The arrows switch to their inactive images on the first and last page.
        if (curPage == 1) {
            btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        } else {
            btnPageUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }

        if (curPage == pageBean.getPageCount()) {
            btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        } else {
            btnPageDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }
    }

    @Override
    protected void onControl() {
        lfCount.getTextField().textProperty().addListener((obs, ov, nv) -> {
            try {
                // Counts above 999 are rejected by restoring the previous text, so typing another
                // 9 after 999 leaves 999; text that does not parse as an integer is left in place.
                if (nv != null && !nv.isEmpty() &&  Integer.valueOf(nv) > 999){
                   lfCount.getTextField().setText(ov);
                }
            }catch (Exception e){
            }
        });
        lfCount.setOnKeyPressed((e) -> {
            if (e.getCode() == KeyCode.ENTER){
                sure();
            }
        });
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Same keypad rules as the discount dialog: delete drops the last character, clear empties
        // the field, and other buttons append their label.
        keyboardValue = lfCount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        }  else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        lfCount.getTextField().setText(keyboardValue.trim());
        lfCount.requestFocus();
        lfCount.getTextField().selectEnd();
    }

    @FXML
    public void sure() {
        if (lfCount.getTextField().getText().isEmpty()){
            CateDialogHelper.showToastDialog("赠送数量不能为空", 1);
            return;
        }

        // A reason is required only when the group holds any toggle; with no reasons the listener
        // receives null.
        if (group.getToggles().size() > 0 && group.getSelectedToggle() == null) {
            CateDialogHelper.showToastDialog("赠送理由不能为空", 1);
            return;
        }

        DictReasonData dictReasonData = null;
        if (group.getSelectedToggle() != null) {
            dictReasonData = (DictReasonData) group.getSelectedToggle().getUserData();
        }

        close();
        if (listener != null) {
            // The trimmed count is parsed with Integer.valueOf after the dialog has closed.
            listener.setProductGive(Integer.valueOf(lfCount.getTextField().getText().trim()), dictReasonData);
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    public void setProductGiveListener(productGiveListener listener) {
        this.listener = listener;
    }

    public interface productGiveListener {
        void setProductGive(int count, DictReasonData dictReasonData);
    }

    @FXML
    public void onPageUp() {
        // Stops at page 1; onPageDown likewise stops at the page count reported by pageBean.
        if (curPage > 1) {
            curPage--;
            initReason();
        }
    }

    @FXML
    public void onPageDown() {
        if (pageBean != null && curPage < pageBean.getPageCount()) {
            curPage++;
            initReason();
        }
    }
}
