/*
 * Renders one row of the queue history list from a QueueOrderData: ticket code, table type, status
 * text and style, party size with an order-source icon, optional phone, minutes waited and the
 * full take-number time. initialize captures the FXML label texts as format templates and builds
 * the icon nodes. initView then fills these templates for each item, so the templates must be read
 * before any initView call overwrites the labels.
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
import javafx.scene.image.ImageView;

public class LineupHistoryCellController implements MXListCellController<QueueOrderData> {
    
    public static final String PANE_NAME = "listcell/lineup_history_list_cell";
    
    @FXML
    private Label lbIndex;
    
    @FXML //  fx:id="labelQueueTakeNoListCode"
    private Label labelQueueTakeNoListCode;

    @FXML //  fx:id="labelQueueTakeNoListNum"
    private Label labelQueueTakeNoListNum;
    
    @FXML
    private Label labelQueueTakeNoListWaitTime;

    @FXML // fx:id="labelQueueTakeNoListTime"
    private Label labelQueueTakeNoListTime;

    @FXML // fx:id="labelQueueTableType"
    private Label labelQueueTableType;
    @FXML // fx:id="labelQueueOrderStatus"
    private Label labelQueueOrderStatus;



    /**
     * These format templates come from the FXML text of the two labels; reading them from the
     * labels later would return already formatted text.
     */
    private String labelQueueTakeNoListNumText;
    private String labelQueueTakeNoListWaitTimeText;
    /**
     * Each ImageView is a scene node, so this controller keeps its own three and sets one at a
     * time as the label graphic.
     */
    private ImageView pcImage;
    private ImageView mbImage;
    private ImageView wechatImage;
    
    private DateFormat sdf ;
    
    public void initialize(URL location, ResourceBundle resources) {
        pcImage = new ImageView(MXResourcesManager.getDataImage("order_source_master_cashier_label.png"));
        mbImage = new ImageView(MXResourcesManager.getDataImage("order_source_point_machine_label.png"));
        wechatImage = new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
        
        labelQueueTakeNoListNumText = labelQueueTakeNoListNum.getText();
        labelQueueTakeNoListWaitTimeText = labelQueueTakeNoListWaitTime.getText();
        
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void initView(int index, QueueOrderData item, boolean empty) {
        lbIndex.setText(String.valueOf(index + 1));
        // The code is the prefix followed by the number; for example, prefix A and code 12 give
        // A12.
        labelQueueTakeNoListCode.setText(new StringBuilder(String.valueOf(item.getCodePrefix())).append(item.getCode()).toString());

        labelQueueTableType.setText(item.getTableType());
        // QUEUE_STATUS is indexed from status 1, so status 1 reads QUEUE_STATUS[0].
        labelQueueOrderStatus.setText(ApplicationConfig.QUEUE_STATUS[item.getStatus()-1]);
        // Clearing the style classes first removes the class left by the previous item shown in
        // this cell; a status outside the four cases leaves the label with no class.
        labelQueueOrderStatus.getStyleClass().clear();
        switch (item.getStatus()){
            case ApplicationConfig.QUEUE_STATUS_QUEUING:
                labelQueueOrderStatus.getStyleClass().add("lb-waiting");
                break;
            case ApplicationConfig.QUEUE_STATUS_EATING:
                labelQueueOrderStatus.getStyleClass().add("lb-eating");
                break;
            case ApplicationConfig.QUEUE_STATUS_PASS:
                labelQueueOrderStatus.getStyleClass().add("lb-miss");
                break;
            case ApplicationConfig.QUEUE_STATUS_INVALID:
                labelQueueOrderStatus.getStyleClass().add("lb-failure");
                break;
            default:
                break;
        }

        // fromType 1 selects the cashier icon, 2 the point-machine icon, and any other value the
        // WeChat icon.
        labelQueueTakeNoListNum.setGraphic(item.getFromType()==1 ? pcImage : (item.getFromType()==2 ? mbImage : wechatImage));
        labelQueueTakeNoListNum.setText(String.format(labelQueueTakeNoListNumText, item.getPeopleCount()));
        
        // The template takes two arguments: first the phone with a trailing line break, or an
        // empty string when there is no phone, then the minutes waited.
        if (item.getPhone().isEmpty()) {
            labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, "", waitTime(item.getCreateTime())));
        } else {
            labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, new StringBuilder(String.valueOf(item.getPhone())).append("\n").toString(), waitTime(item.getCreateTime())));
        }
        labelQueueTakeNoListTime.setText(sdf.format(item.getCreateTime()));

    }
    
    /**
     * Returns whole minutes between createTime and now, truncated: 150000 ms gives 2, and a
     * createTime in the future gives 0.
     */
    private long waitTime(Timestamp createTime) {
        Date currentDate = new Date();

        long diff = currentDate.getTime() - createTime.getTime();

        return diff < 0 ? 0 : diff / (60 * 1000);
    }

}
