/*
 * Asks for a count of items to give away and a reason chosen from reason records of the give type.
 * initReason rebuilds a paged grid of toggle buttons from those records each time the dialog opens
 * or the page changes. curPage and pageBean carry the paging state between the page handlers.
 * sure() requires a count, and requires a reason whenever any reason buttons exist, before it
 * passes both to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.PageBean;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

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

    public interface productGiveListener {
        /**
         * reasonData is null when no reason buttons were shown.
         */
        void setProductGive(int count, DictReasonData reasonData);
    }
	public static String PANE_NAME = "dialog/product_give_dialog";

    @FXML
    private TextFieldIntegerImagePane lfCount;

    @FXML
    private Button btnDel,btnClear;

    private String keyboardValue="";

    private productGiveListener listener;

    @FXML
    private GridPane reason;

    @FXML
    private Button btnPageUp,btnPageDown;

    //分页对象
    private PageBean pageBean;
    /**
     * Not reset when the dialog reopens; initReason falls back to page 1 if this page no longer
     * exists.
     */
    private int curPage=1;
    /**
     * 16 reasons laid out across 4 columns give four rows per page.
     */
    private int MAX_NUM = 16;
    private int columns = 4;
    //单选组
    private ToggleGroup group;

    @Override
    protected void onStartRepeat() {
        // A fresh group on each opening drops any reason selected last time.
        group = new ToggleGroup();
        lfCount.getTextField().clear();
        lfCount.requestFocus();
        initReason();
    }

    private void initReason(){
        //1.加载Reason列表 6.赠送菜品
        ArrayList<DictReasonData> datas = CateAppManager.getInstance().getCateTableManager().getDictReasonTable().findDataByReasonType(ApplicationConfig.REASON_TYPE_GIVE);
        //只有超过一页时才显示翻页按钮
        if(datas.size() <= MAX_NUM){
            // With 16 or fewer reasons both paging buttons are hidden, and setManaged(false) also
            // frees their space in the layout.
            btnPageUp.setManaged(false);
            btnPageUp.setVisible(false);
            btnPageDown.setManaged(false);
            btnPageDown.setVisible(false);
        }
        else{
            btnPageUp.setManaged(true);
            btnPageUp.setVisible(true);
            btnPageDown.setManaged(true);
            btnPageDown.setVisible(true);
        }
        //分页
        pageBean = new PageBean(datas.size(),MAX_NUM);
        pageBean.setCurPage(curPage);
        int pagesSize = pageBean.getPageSize();
        // With a page size of 16 on page 2 of 20 reasons, firstIndex is 16 and toIndex is 32,
        // clamped to 20, which shows items 16 to 19.
        int firstIndex = (curPage -1) * pagesSize;
        int toIndex = (curPage) * pagesSize;
        if ( toIndex > datas.size()){
            toIndex = datas.size();
        }
        // An empty range, for example when the list shrank since the last view, resets the dialog
        // to page 1.
        if (firstIndex >= toIndex){
            firstIndex = 0;
            curPage = 1;
            toIndex = Math.min(pagesSize, datas.size());
            pageBean.setCurPage(1);
        }
        // subList is a view over datas, used only while the buttons are built.
        List<DictReasonData> reasonDatas = datas.subList(firstIndex,toIndex);

        //添加理由按钮
        reason.getChildren().clear();
        for (int i = 0; i < reasonDatas.size(); i++) {
            ToggleButton tb = new ToggleButton(reasonDatas.get(i).getReason());
            tb.setToggleGroup(group);
            tb.setUserData(reasonDatas.get(i));
            GridPane.setHgrow(tb, Priority.ALWAYS);
            // Fills row by row: item 5 goes to column 1 of row 1.
            reason.add(tb,i % columns,i / columns);
        }
        //处理翻页按钮的状态
        if (curPage  == 1){
            // The arrow images show only whether paging is possible; onPageUp and onPageDown do
            // their own bounds checks.
            btnPageUp.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png").toExternalForm()));
        }
        else{
            btnPageUp.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png").toExternalForm()));
        }
        //最后一页
        if (curPage  == pageBean.getPageCount()){
            // The down arrow is shown disabled on the last page.
            btnPageDown.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png").toExternalForm()));
        }
        else{
            btnPageDown.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png").toExternalForm()));
        }
    }

    @Override
    protected void onControl() {

        // The count is capped at 999 as it is typed; non-numeric text throws inside the listener
        // and is ignored.
        lfCount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if(newValue!=null && !newValue.isEmpty()){
                    int m = Integer.valueOf(newValue);
                    if(m > 999)
                        lfCount.getTextField().setText(oldValue);
                }
            }catch (Exception e){

            }
        });

        lfCount.setOnKeyPressed(event -> {
            if(event.getCode()== KeyCode.ENTER){
                sure();
            }
        });
    }

    @FXML
    public void onClick(ActionEvent event){
        // Builds on the trimmed field text: delete and clear edit the buffer, and any other key
        // appends its label.
        keyboardValue = lfCount.getTextField().getText().trim();
        Button button =(Button)event.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel){
            if (keyboardValue.length() > 0 ){
                keyboardValue = keyboardValue.substring(0, keyboardValue.length()-1);
            }
        }else if(button == btnClear){
            keyboardValue = "";
        }
        else{
            keyboardValue =  sb.append(((Button) event.getSource()).getText()).toString();
        }
        lfCount.getTextField().setText(keyboardValue.trim());
        lfCount.requestFocus();
        lfCount.getTextField().selectEnd();
    }

    @FXML
    public void sure(){
        // An empty count keeps the dialog open with a toast.
        if(lfCount.getTextField().getText().isEmpty()){
            CateDialogHelper.showToastDialog("赠送数量不能为空",1);
            return;
        }
        // A reason is demanded only when at least one reason button exists; with none, null is
        // passed on.
        if(group.getToggles().size()>0 && group.getSelectedToggle() == null) {
            CateDialogHelper.showToastDialog("赠送理由不能为空",1);
            return;
        }
        DictReasonData dictReasonData = null;
        if(group.getSelectedToggle() != null){
            dictReasonData = (DictReasonData)group.getSelectedToggle().getUserData();
        }
        // The dialog closes before the listener is called.
        close();

        if (listener != null){
            // The count is parsed from the trimmed text; the field's 999 cap keeps it within int
            // range.
            listener.setProductGive(Integer.valueOf(lfCount.getTextField().getText().trim()),dictReasonData);
        }
    }
    
    @FXML
    public void cancel(){
        close();
    }

    public void setProductGiveListener(productGiveListener listener){
        this.listener = listener;
    }

    @FXML
    public void onPageUp(){
        // Page one is the lower bound; the grid is rebuilt only when the page actually changes.
        if (curPage > 1){
            curPage --;
            initReason();
        }
    }

    @FXML
    public void onPageDown(){
        // pageBean is null until initReason has run once.
        if (pageBean == null) return;
        if (curPage < pageBean.getPageCount()){
            curPage ++;
            initReason();
        }
    }
}
