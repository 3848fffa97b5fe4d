/*
 * Renders one waiting ticket in the take-number list and handles its call, dining and pass
 * buttons. initialize captures two label texts as format templates and builds the source icons and
 * an HH:mm format. initView fills the row and remembers the item, and each button handler reports
 * that item with an operation code to the MainQueueController found through MXController. Calling
 * a number also goes through the restaurant worker, which either leads to syncing the order to the
 * client or to showing the returned message.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.main.MainQueueController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;

import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class LineupTakeNoCellController implements MXListCellController<QueueOrderData> {
    
    public static final String PANE_NAME = "listcell/lineup_take_no_list_cell";

    @FXML
    private Label lbIndex;
    
    @FXML // fx:id="labelQueueTakeNoListCode"
    private Label labelQueueTakeNoListCode;

    @FXML // fx:id="labelQueueTakeNoListNum"
    private Label labelQueueTakeNoListNum;
    
    @FXML
    private Label labelQueueTakeNoListWaitTime;

    @FXML // fx:id="labelQueueTakeNoListTime"
    private Label labelQueueTakeNoListTime;
    
    private String labelQueueTakeNoListNumText;
    private String labelQueueTakeNoListWaitTimeText;
    private ImageView pcImage;
    private ImageView mbImage;
    private ImageView wechatImage;
    /**
     * Holds the item last passed to initView; the button handlers act on it, so they always refer
     * to whatever this cell currently shows.
     */
    private QueueOrderData queueOrderData;
    
    private DateFormat sdf ;
    
    public void initialize(URL location, ResourceBundle resources) {
        pcImage = new ImageView(MXResourcesManager.getDataImage("order_source_master_cashier_label.png"));
        mbImage = new ImageView(MXResourcesManager.getDataImage("order_source_point_machine_label.png"));
        wechatImage = new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png"));
        // The templates must be read here, before initView overwrites the label text with
        // formatted values.
        labelQueueTakeNoListNumText = labelQueueTakeNoListNum.getText();
        labelQueueTakeNoListWaitTimeText = labelQueueTakeNoListWaitTime.getText();
        
        // Only hour and minute are shown, so a ticket taken at 18:05:42 reads 18:05.
        sdf = new SimpleDateFormat("HH:mm");
    }

    @Override
    public void initView(int index, QueueOrderData item, boolean empty) {
        lbIndex.setText(String.valueOf(index + 1));
        labelQueueTakeNoListCode.setText(new StringBuilder(String.valueOf(item.getCodePrefix())).append(item.getCode()).toString());
        this.queueOrderData = item;
        
        labelQueueTakeNoListNum.setGraphic(item.getFromType()==1 ? pcImage : (item.getFromType()==2 ? mbImage : wechatImage));
        labelQueueTakeNoListNum.setText(String.format(labelQueueTakeNoListNumText, item.getPeopleCount()));
        
        // With a phone, the first template argument is the phone plus a line break; without one it
        // is empty. The second argument is the minutes waited.
        if (item.getPhone().isEmpty()) {
            labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, "", waitTime(item.getCreateTime())));
        } else {
            labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, new StringBuilder(String.valueOf(item.getPhone())).append("\n").toString(), waitTime(item.getCreateTime())));
        }
        labelQueueTakeNoListTime.setText(sdf.format(item.getCreateTime()));
    }
    

    /**
     * Returns whole minutes since createTime, truncated, so 90000 ms gives 1; a createTime in the
     * future is clamped to 0.
     */
    private long waitTime(Timestamp createTime) {
        Date currentDate = new Date();

        long diff = currentDate.getTime() - createTime.getTime();

        
        return diff < 0 ? 0 : diff / (60 * 1000);
    }
    
    @FXML
    public void buttonCallNo() {
        // Operation code 1 is reported at once, while the call request itself is deferred with
        // Platform.runLater to run later on the JavaFX thread.
        MXController.getController(MainQueueController.class).setOperation(queueOrderData, 1);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                final String message = CateAppManager.getInstance().getRestaurantWorker().callNumber(String.format("%s%s", queueOrderData.getCodePrefix(), queueOrderData.getCode()));
                // An empty message from callNumber counts as success, and the order is then synced
                // to the client; any other message is shown in a toast instead.
                if (message.isEmpty()) {
                    CateAppManager.getInstance().getRestaurantWorker().syncQueueOrderData2Client(queueOrderData);
                } else {
                    CateDialogHelper.showToastDialog(message, 1);
                }
            }
        });
    }
    
    @FXML
    public void buttonDining() {
        // Reports the current item with operation code 2 and nothing else.
        MXController.getController(MainQueueController.class).setOperation(queueOrderData, 2);
    }
    
    @FXML
    public void buttonPassNo() {
        // Reports operation code 3; unlike calling, neither this handler nor the dining one
        // touches the restaurant worker.
        MXController.getController(MainQueueController.class).setOperation(queueOrderData, 3);
    }

}
