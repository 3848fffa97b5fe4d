/*
 * Shows one row of the queue summary list for a QueueOrderData: list index, ticket code with an
 * order-source image, table type, status, party size, phone, minutes waited, and take-number date
 * and time. The source images and the date format are created along with the controller.
 * initialize captures the two count templates from FXML text, and initView then fills every label
 * from the item.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;

import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LineupSummaryCellController implements MXListCellController<QueueOrderData> {
    
    public static final String PANE_NAME = "listcell/lineup_summary_list_cell";
    
    @FXML // fx:id="labelLineupSummaryListCode"
    private Label labelLineupSummaryListCode;

    @FXML // fx:id="labelLineupSummaryListNo"
    private Label labelLineupSummaryListNo;

    @FXML
    private Label labelLineupSummaryTableName;

    @FXML // fx:id="labelLineupSummaryListStatus"
    private Label labelLineupSummaryListStatus;
    
    @FXML // fx:id="labelLineupSummaryListPeopleCount"
    private Label labelLineupSummaryListPeopleCount;

    @FXML // fx:id="labelLineupSummaryListPhone"
    private Label labelLineupSummaryListPhone;
    
    @FXML // fx:id="labelLineupSummaryListWaitTime"
    private Label labelLineupSummaryListWaitTime;
    
    @FXML // fx:id="labelLineupSummaryListTakeNoTime"
    private Label labelLineupSummaryListTakeNoTime;

    @FXML
    private ImageView imageViewTakeNo;
    
    /**
     * These templates are read from the FXML label text before the first initView replaces it; the
     * people-count template receives the party size and the wait template the minutes.
     */
    private String labelLineupSummaryListPeopleCountText;
    private String labelLineupSummaryListWaitTimeText;
    
    /**
     * These are Images, not nodes, so the single imageViewTakeNo can switch between them freely.
     */
    private Image pcImage = MXResourcesManager.getDataImage("order_source_master_cashier_label.png");
    private Image mbImage = MXResourcesManager.getDataImage("order_source_point_machine_label.png");
    private Image wechatImage = MXResourcesManager.getDataImage("order_source_wechat_label.png");

    /**
     * The pattern puts the date and the time on separate lines.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");


    public void initialize(URL location, ResourceBundle resources) {
        labelLineupSummaryListPeopleCountText = labelLineupSummaryListPeopleCount.getText();
        labelLineupSummaryListWaitTimeText = labelLineupSummaryListWaitTime.getText();
    }

    @Override
    public void initView(int index, QueueOrderData item, boolean empty) {
        
        // The row number comes from the item's own index field, not from the cell position
        // argument.
        labelLineupSummaryListCode.setText(new StringBuilder(String.valueOf(item.getIndex())).toString());
        labelLineupSummaryListNo.setText(new StringBuilder(String.valueOf(item.getCodePrefix())).append(item.getCode()).toString());
        // fromType 1 picks the cashier image, 2 the point-machine image, and anything else the
        // WeChat image.
        imageViewTakeNo.setImage(item.getFromType()==1 ? pcImage : (item.getFromType()==2 ? mbImage : wechatImage));
        labelLineupSummaryTableName.setText(item.getTableType());
        // Status 1 maps to QUEUE_STATUS[0]; the label keeps whatever style classes the FXML gives
        // it.
        labelLineupSummaryListStatus.setText(ApplicationConfig.QUEUE_STATUS[item.getStatus()-1]);
        labelLineupSummaryListPeopleCount.setText(String.format(labelLineupSummaryListPeopleCountText, item.getPeopleCount()));
        labelLineupSummaryListPhone.setText(item.getPhone());
        labelLineupSummaryListWaitTime.setText(String.format(labelLineupSummaryListWaitTimeText, waitTime(item.getCreateTime())));
        labelLineupSummaryListTakeNoTime.setText(df.format(item.getCreateTime()));
    }


    /**
     * Returns minutes from createTime to now, truncated toward zero: 150000 ms gives 2, while a
     * createTime more than a minute in the future gives a negative count.
     */
    private long waitTime(Timestamp createTime) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - createTime.getTime();
        
        return diff / (60 * 1000);
    }
}
