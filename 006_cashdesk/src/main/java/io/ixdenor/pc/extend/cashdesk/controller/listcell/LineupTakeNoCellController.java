/*
 * Renders one waiting entry in the active queue list and handles its call, dining and pass
 * buttons. initialize loads the source badges, saves the label templates and creates an HH:mm
 * formatter. initView fills the labels and stores the item in queueOrderData, which the button
 * handlers then act on. Dining and pass send an action message over the "cate" socket client. Call
 * delegates to MainQueueController and then schedules a wxReport message.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.main.MainQueueController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionQueue;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;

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

public class LineupTakeNoCellController implements MXListCellController<QueueOrderData>{

	public static final String PANE_NAME = "listcell/lineup_take_no_list_cell";
	
	@FXML private Label lbIndex;
	@FXML private Label labelQueueTakeNoListCode;
	@FXML private Label labelQueueTakeNoListNum;
	@FXML private Label labelQueueTakeNoListWaitTime;
	@FXML private Label labelQueueTakeNoListTime;
	
	private String labelQueueTakeNoListNumText;
	private String labelQueueTakeNoListWaitTimeText;
	private  ImageView pcImage;
	private  ImageView mbImage;
	private  ImageView wechatImage;
	private DateFormat sdf;
	private QueueOrderData queueOrderData;
	
	public void initialize(URL location, ResourceBundle resources) {
		pcImage = new ImageView (MXResourcesManager.getDataImage("order_source_master_cashier_label.png"));
		mbImage = new ImageView (MXResourcesManager.getDataImage("order_source_point_machine_label.png"));
		wechatImage = new ImageView (MXResourcesManager.getDataImage("order_source_wechat_label.png"));
		this.labelQueueTakeNoListNumText = labelQueueTakeNoListNum.getText();
		this.labelQueueTakeNoListWaitTimeText = labelQueueTakeNoListWaitTime.getText();
		// Only hour and minute are shown, unlike the full date and time in the history list.
		sdf = new SimpleDateFormat("HH:mm");
	}
	
	@Override
	public void initView(int index, QueueOrderData item, boolean empty) {
		lbIndex.setText(String.valueOf(index+1));
		labelQueueTakeNoListCode.setText(new StringBuilder(String.valueOf(item.getCodePrefix())).append(item.getCode()).toString());
		// Stored so the button handlers know which entry this row shows. They act on whatever item
		// the last initView call set, and the field is null before the first call.
		queueOrderData = item;
		labelQueueTakeNoListNum.setGraphic(item.getFromType() == 1?pcImage:(item.getFromType() == 2?mbImage:wechatImage));
		labelQueueTakeNoListNum.setText(String.format(labelQueueTakeNoListNumText, item.getPeopleCount()));
		// The phone must not be null. When present, it is followed by a newline so it sits on its
		// own line above the wait time.
		if (item.getPhone().isEmpty()) {
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, "", waitTime(item.getCreateTime())));
		}else {
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, new StringBuilder(item.getPhone()).append("\n").toString(), waitTime(item.getCreateTime())));
		}
		labelQueueTakeNoListTime.setText(this.sdf.format(item.getCreateTime()));
	}
	
	/**
	 * Returns whole minutes, truncated: 150000 ms gives 2. A future creation time is clamped to 0.
	 */
	private long waitTime(Timestamp createTime) {
		Date currentDate = new Date();
		Date createtime = createTime;
		long diff = currentDate.getTime() - createtime.getTime();
		return diff < 0?0:diff/(1000*60);
	}
	
	/**
	 * Passes action 1 to MainQueueController.setOperation rather than to the local setOperation,
	 * then queues a message asking the customer with this prefix and code to come and dine.
	 */
	@FXML
	public void buttonCallNo() {
		((MainQueueController) MXController.getController(MainQueueController.class)).setOperation(queueOrderData, 1);
		// runLater defers the report until after the current event on the FX application thread.
		// queueOrderData is read only when the report runs, so a reassignment made before then
		// changes the code that is reported.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				CateAppManager.getInstance().getRestaurantWorker().wxReport(String.format("请%s%s号顾客前来就餐", queueOrderData.getCodePrefix(),queueOrderData.getCode()));
			}
		});
	}
	
	@FXML
	public void buttonDining() {
		setOperation(2);
	}
	
	@FXML
	public void buttonPassNo() {
		setOperation(3);
	}
	
	/**
	 * Wraps the current item and the action code (2 for dining, 3 for pass) in an ActionQueue. It
	 * is written as JSON with action 2140 through the worker of the "cate" client.
	 */
	private void setOperation(int action) {
		ActionQueue actionQueue = new ActionQueue();
		actionQueue.setQueueOrderData(queueOrderData);
		actionQueue.setAction(action);
		MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2140).setData(actionQueue));
	}
}
