/*
 * Draws one table tile on the floor view from a SubbranchTableData. initView first strips the
 * style classes and visibility an earlier call may have set, then takes one of two paths. A table
 * carrying a shopping cart gets a wait-list tile; any other table gets a regular tile whose
 * colours, labels, amount and elapsed time follow its status. Combined tables get a "并N" badge
 * numbered from the map and index list of the CateSerializableManager singleton, cached by
 * initialize and shared with SplitCellController4Dialog; shared tables show "搭" instead.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class TableCellController extends MXPaneCellController<SubbranchTableData>{

    public static final String PANE_NAME = "flowcell/table_flow_cell";
    
    /**
     * Cached by initialize and null until then; the combine branch of initView dereferences it.
     */
    private CateSerializableManager cateSM;
    /**
     * Holds the last combine number assigned; it is overwritten before each read, so a value from
     * an earlier call never reaches the label.
     */
    private String cornerIndex = "";
    
    @FXML
    private Label textStatus;
    
    /**
     * Set by the combine or share branch, and decides whether the badge icon and text stay
     * visible.
     */
    private boolean isStatusShow = false;
    
    @FXML private Label lbTableName;
    @FXML private Label lbPeopleCount;
    @FXML private Label lbAmount;
    @FXML private Label lbCombine;
    @FXML private Label lbPayType;
    @FXML private Label lbOrder;
    @FXML private Label lbApplyCheckout;
    
    @FXML private Label lbCombineIcon;
    @FXML private Label lbStatus;
    
    @FXML private AnchorPane rootPane;
    
    @FXML Label lbTime;
    
    /**
     * Every call rebuilds the tile from scratch, so it can run repeatedly for the same item or a
     * different one.
     */
    public void initView(int position) {
        //初始化界面和一些元素属性
        lbTableName.setText("加载中...");
        lbTableName.setGraphic(null);
        lbPayType.setVisible(false);
        lbPayType.setManaged(false);
        
        lbCombineIcon.setVisible(false);
        lbCombineIcon.setVisible(false);
        
        lbStatus.setVisible(true);
        
        lbPeopleCount.setVisible(false);
        lbAmount.setVisible(false);
        lbOrder.setVisible(false);
        lbApplyCheckout.setVisible(false);
        
        lbTime.setVisible(false);
        
        // Removing before any add keeps the style lists from growing; otherwise a tile that went
        // from order to eating would carry both status classes at once.
        rootPane.getStyleClass().removeAll(new String []{"table-status-order","table-status-eating","table-status-paid","table-status-wait-list"});
        lbAmount.getStyleClass().removeAll(new String []{
                
                "label-amount-empty","label-amount-eating","label-amount-paid",
                "label-amount-wait-list-wx","label-amount-wait-list-alipay"
                
        });
        
        SubbranchTableData item = getData();
        
        // With no data the tile keeps the placeholder text set above, with every detail label
        // hidden.
        if (item == null) {
            return ;
        }
        
        // The wait-list path needs getOrderInfoData() to be non-null, because the amount is summed
        // from its detail lines with privileges applied.
        if (item.getShoppingCartData()!=null) {
            lbTableName.setText(item.getTableName());
            lbStatus.setVisible(false);
            lbAmount.setVisible(true);
            rootPane.getStyleClass().add("table-status-wait-list");
            
            lbPeopleCount.setVisible(true);
            lbPeopleCount.setText(String.format("%d人",item.getShoppingCartData().getPeopleNum()));
            lbTableName.getStyleClass().removeAll(new String[]{"label-white","label-yellow","label-black","label-table-name-min"});
            lbTableName.getStyleClass().add("label-black");
            lbPeopleCount.setStyle("-fx-text-fill: #333333;");
            
            // WeChat and Alipay orders get a source badge. Any other source keeps the null graphic
            // set above but still uses the WeChat amount style.
            if (item.getShoppingCartData().getOrderFrom() == ApplicationConfig.ORDER_FROM_WX){
                lbTableName.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_source_wechat_label.png")));
                lbAmount.getStyleClass().add("label-amount-wait-list-wx");
            }else if (item.getShoppingCartData().getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY){
                lbTableName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
                lbAmount.getStyleClass().add("label-amount-wait-list-alipay");
            }else {
                lbAmount.getStyleClass().add("label-amount-wait-list-wx");
            }
            
            lbAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(item.getOrderInfoData().getOrderDetailDatas()))));
            
            
        } else {
            
            lbPeopleCount.setStyle("-fx-text-fill: white;");
            
            lbTableName.setText(item.getTableName());
            lbTableName.getStyleClass().removeAll(new String[]{"label-white","label-yellow","label-black"});        
            // A standalone table (combineId 0 and at most one entry in its combine list) shows its
            // own pre-checkout flag. A combined table shows its main table's flag, so every member
            // of the group reads the same.
            if (item.getCombineId() == 0 && (item.getCombineTableDataList().size() <= 1)) {
                if (item.getHasPreCheckout()==MixunTableData.TRUE) {
                    lbTableName.setText(String.format("%s[预结账]", item.getTableName()));
                    lbTableName.getStyleClass().add("label-yellow");
                } else {
                    lbTableName.getStyleClass().removeAll(new String []{"label-yellow"});
                }
            } else {
                SubbranchTableData mainTable;
                if (item.getParentData() != null) {
                    mainTable = item.getParentData();  
                }else {
                    mainTable = item;
                }
                
                if (mainTable.getHasPreCheckout() == MixunTableData.TRUE) {
                    lbTableName.setText(String.format("%s[预结账]", item.getTableName()));
                    lbTableName.getStyleClass().add("label-yellow");
                }else {
                    lbTableName.getStyleClass().removeAll(new String []{"label-yellow"});
                }
            }

            
            // Reset here because the combine and share checks near the end decide it afresh.
            isStatusShow = false;

            //更新所有元素
            //状态
            lbStatus.setVisible(item.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY);
            
            //如果状态不等于1空闲，显示包括人数和金额
            lbPeopleCount.setVisible(item.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY);
            lbAmount.setVisible(item.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY);
            
            //订单状态
            lbOrder.setVisible(item.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY && item.getStatus()!=ApplicationConfig.TABLE_STATUS_PAID &&item.getStatus()!=ApplicationConfig.TABLE_STATUS_PAY);
            
            //申请买单状态
            lbApplyCheckout.setVisible(item.getStatus() == ApplicationConfig.TABLE_STATUS_PAY);
            
            //支付方式
            lbPayType.setVisible(false);
            lbPayType.setManaged(false);
            
            // Classes are cleared again so the status switch adds exactly one root class. The
            // EMPTY case then drops the min-size name style added just below, so only empty tiles
            // show the name at full size.
            rootPane.getStyleClass().removeAll(new String []{"table-status-order","table-status-eating","table-status-paid"});
            lbTableName.getStyleClass().removeAll(new String []{"label-white"});
            lbTableName.getStyleClass().add("label-table-name-min");
            
            //设置桌台状态
            switch (item.getStatus()) {
            //空闲状态
            case ApplicationConfig.TABLE_STATUS_EMPTY:
                
                lbTableName.getStyleClass().removeAll(new String []{"label-table-name-min"});
                
                lbTime.setVisible(false);
                
                break;

            //点单未就餐
            case ApplicationConfig.TABLE_STATUS_ORDER:
                
                rootPane.getStyleClass().add("table-status-order");
                lbTableName.getStyleClass().add("label-white");
                lbAmount.getStyleClass().add("label-amount-empty");
                
                break;
            //顾客就餐
            case ApplicationConfig.TABLE_STATUS_EATING:

                rootPane.getStyleClass().add("table-status-eating");
                lbTableName.getStyleClass().add("label-white");
                lbAmount.getStyleClass().add("label-amount-eating");
               
                break;
            //顾客是申请买单，但还没有结账的
            case ApplicationConfig.TABLE_STATUS_PAY:

                // A checkout request keeps the eating background but turns the name yellow.
                rootPane.getStyleClass().add("table-status-eating");
                lbTableName.getStyleClass().add("label-yellow");
                lbAmount.getStyleClass().add("label-amount-eating");
                
                break;
            //支付完成，但未清台
            case ApplicationConfig.TABLE_STATUS_PAID:
                
                rootPane.getStyleClass().add("table-status-paid");
                lbTableName.getStyleClass().add("label-yellow");
                lbAmount.getStyleClass().add("label-amount-paid");
                // Only a paid table measures the meal from order creation to the trade's creation
                // rather than to now. The lookup fetches just the payTypeList and createTime
                // fields of the trade.
                OrderInfoData orderInfoData = item.getOrderInfoData();
                
                if (orderInfoData != null) {
                    OrderTradeData orderTradeData = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId(),"payTypeList,createTime");
                    if (orderTradeData != null) {
                        
                        // For example, an order at 12:00:00 and a trade at 13:35:30 give 5,730,000
                        // ms, which integer division turns into 95 minutes. A negative gap shows 0
                        // minutes, and anything over 86,400,000 ms shows the over-24-hours text.
                        long duration = orderTradeData.getCreateTime().getTime() - orderInfoData.getCreateTime().getTime();
                        
                        String durationStr= "";
                        if (duration < 0) {
                            durationStr = "【就餐时长:0分钟】";
                        }else if (duration > 1000 * 60 * 60 * 24) {
                            durationStr = "[就餐时长:大于24小时]";
                        }else {
                            durationStr = String.format("【就餐时长:%s分钟】", duration / (1000 * 60));
                        }
                        
                        lbTime.setVisible(true);
                        lbTime.setText(String.format(durationStr));
                        
                        
                        lbPayType.setVisible(true);
                        lbPayType.setManaged(true);
                        // The pay type string picks a badge image as a CSS background. Unknown
                        // values hide the badge and remove it from layout, and a null string makes
                        // the string switch throw NullPointerException.
                        switch(orderTradeData.getPayTypeList()) {
                            case "cash":
                                lbPayType.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("payment_way_cash_label.png").toExternalForm()));
                                break;
                            case "wx":
                                lbPayType.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_source_wechat_label.png").toExternalForm()));
                                break;
                            case "alipay":
                                lbPayType.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("payment_way_alipay_label.png").toExternalForm()));
                                break;
                            case "member_wallet":
                                lbPayType.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("payment_way_vip_wallet_label.png").toExternalForm()));
                                break;
                            case "union":
                                lbPayType.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("payment_way_unionpay_card_label.png").toExternalForm()));
                                break;
                            default:
                                lbPayType.setVisible(false);
                                lbPayType.setManaged(false);
                                break;
                        }
                    }
                }
                
                
                break;
            default:
                break;
            
            }
            // An empty table always reads 0 people, whatever count is stored.
            lbPeopleCount.setText(item.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY ? String.format("%d人",0) : String.format("%d人", item.getPeopleCount()));
            
            OrderInfoData orderInfoData = item.getOrderInfoData();
            // The amount shows only for an occupied table whose order has a true price of zero or
            // more (compareTo not -1). Every other case prints ￥0.00.
            if (orderInfoData!= null && item.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY &&orderInfoData.getAllTruePrice() .compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)!=-1) {
                
                if (orderInfoData != null) {
                    if (item.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || item.getStatus() == ApplicationConfig.TABLE_STATUS_EATING || item.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {
                        
                        // Open orders measure from creation to now, with the same truncation and
                        // limits as the paid case. A paid table keeps the time set in the switch,
                        // and other statuses leave the time hidden from the reset.
                        long duration =  MXUtilsDateTime.getCurrentTimestamp().getTime()-(orderInfoData.getCreateTime().getTime());
                        
                        String durationStr= "";
                        if (duration < 0) {
                            durationStr = "【就餐时长:0分钟】";
                        }else if (duration > 1000 * 60 * 60 * 24) {
                            durationStr = "[就餐时长大于24小时]";
                        }else {
                            durationStr = String.format("【就餐时长:%s分钟】", duration / (1000 * 60));
                        }
                        
                        lbTime.setVisible(true);
                        lbTime.setText(String.format(durationStr));
                    }
                    lbAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(orderInfoData.getAllTruePrice())));
                }
                
            }else {
                lbAmount.setText(String.format("￥%s","0.00"));
            }
            
            //并台
            if (item.getCombineTableDataList().size() > 1 || item.getCombineId() != 0) {
                //获取需要展示的角标
                SubbranchTableData mainTable = item.getParentData() == null ? item : item.getParentData();
                // Uses the same corner-number assignment as SplitCellController4Dialog: reuse the
                // first listed index with no map entry, or else append list size plus one. The
                // number is tied to the main table, so all members of a group match.
                if (!cateSM.getMainCombineTableMap().containsValue(mainTable)) {
                    boolean isInsetEmpty = false;
                    for (String cIndex : cateSM.getCombineIndexList()) {
                        if (!cateSM.getMainCombineTableMap().containsKey(cIndex)) {
                            cateSM.getMainCombineTableMap().put(cIndex, mainTable);
                            cornerIndex = cIndex;
                            isInsetEmpty = true;
                            break;
                        }
                    }
                    if (!isInsetEmpty) {
                        String endIndex = String.valueOf(cateSM.getCombineIndexList().size() + 1);
                        cornerIndex = endIndex;
                        cateSM.getCombineIndexList().add(endIndex);
                        cateSM.getMainCombineTableMap().put(endIndex, mainTable);
                    }
                } else {
                    for (String key : cateSM.getMainCombineTableMap().keySet()) {
                        if (cateSM.getMainCombineTableMap().get(key) == mainTable) {
                            cornerIndex = key;
                            break;
                        }
                        
                    }
                }
                lbCombine.setText(String.format("并%s", cornerIndex));
                isStatusShow = true;
            }
            
            //拼桌
            if (item.getShareId() != 0) {
                
                // Written after the combine text, so a table that is both combined and shared
                // shows only 搭.
                lbCombine.setText("搭");
                isStatusShow = true;
                
            }
            
            // The icon follows isStatusShow, and clearing the text keeps an earlier combine or
            // share label from lingering.
            lbCombineIcon.setVisible(isStatusShow);
            lbCombineIcon.setVisible(isStatusShow);
            
            if (!isStatusShow) {
                lbCombine.setText("");
            }

        }
        
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // initView's combine branch needs this reference, so initialize must have run first.
        cateSM = CateSerializableManager.getInstance();
    }

}
