/*
 * Models one dining table at the cash desk. It has stored fields (floor, combine and share ids,
 * order id, counts, fees, status, codes) plus in-memory links used while tables are grouped or
 * served: a parent table, lists of combined and sharing tables, order info and a shopping cart.
 * Each table's combine and share lists begin holding only the table itself, and clear and
 * splitTable restore that shape. Those two methods also drop the table's entry from the main
 * combine table map in CateSerializableManager, so the map follows the table's own state.
 * toBeMainTable and toBeCombineTable only set combineId and the parent link, leaving the lists and
 * the map to the caller.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class SubbranchTableData extends CateTableData implements Comparable<SubbranchTableData>{
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(SubbranchTableData.class);
    public SubbranchTableData() {
        super(reflection);
        // Every table starts as a group of one, with both lists holding the table itself, so a
        // fresh table's lists are never empty.
        shareTableDataList = new ArrayList<SubbranchTableData>();
        shareTableDataList.add(this);
        combineTableDataList = new ArrayList<SubbranchTableData>();
        combineTableDataList.add(this);
    }
    /**
     * 0 stands for none here. clear writes 0 back to all three ids, and splitTable writes it to
     * combineId.
     */
    private long floorId;
    private long combineId;
    private long shareId;
    private long orderId;
    private int  isVirtual;
    private int  num;
    private int  peopleCount;
    /**
     * lowFeeType, feeType, allowAppoint, status and tableStatus start at 1, while isVirtual, num,
     * peopleCount, sort and hasPreCheckout start at 0.
     */
    private int  lowFeeType = 1;
    private int  feeType = 1;
    private int  allowAppoint = 1; //是否允许预定
    private int  status = 1;
    private int  sort;
    private int  tableStatus = 1;
    private int  hasPreCheckout = 0;
    private String  tableName = "";
    private String  tableCode = "";
    private String code = "";
    private String activeCode = "";

    private BigDecimal payFee = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal fee = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * The selection flags live only in memory, and serialize = false on them and their accessors
     * keeps them out of fastjson output.
     */
    @MXNotReflection
    @JSONField(serialize = false)
    private boolean isSelected = false;

    @MXNotReflection
    @JSONField(serialize = false)
    private boolean bookTableSelected = false;
    /**
     * turnIsSelected has no JSONField mark on the field itself. Its getter and setter carry
     * serialize = false instead.
     */
    @MXNotReflection
    private boolean turnIsSelected = false;

    @MXNotReflection
    private OrderInfoData orderInfoData;

    /**
     * Holds the main table while this table is combined into it, and is null when the table is
     * main or alone.
     */
    @MXNotReflection
    private SubbranchTableData parentData;

    /**
     * Holds this table plus any tables combined under it. Nothing in this class adds the others,
     * so callers fill the list.
     */
    @MXNotReflection
    private ArrayList<SubbranchTableData> combineTableDataList;

    /**
     * Like the combine list, it starts with only this table and clear resets it to that. Callers
     * add any sharing tables.
     */
    @MXNotReflection
    private ArrayList<SubbranchTableData> shareTableDataList;
    @MXNotReflection
    private int  waitDealCount = 0;

    @MXNotReflection
    private int  orderCount = 0;

    @JSONField(serialize = false)
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @JSONField(serialize = false)
    public boolean isSelected() {
        return isSelected;
    }

    @JSONField(serialize = false)
    public boolean isBookTableSelected() {
        return bookTableSelected;
    }

    @JSONField(serialize = false)
    public void setBookTableSelected(boolean bookTableSelected) {
        this.bookTableSelected = bookTableSelected;
    }

    @JSONField(serialize = false)
    public boolean isTurnIsSelected() {
        return turnIsSelected;
    }

    @JSONField(serialize = false)
    public void setTurnIsSelected(boolean turnIsSelected) {
        this.turnIsSelected = turnIsSelected;
    }

    @JSONField(serialize = false)
    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
    @JSONField(serialize = false)
    public int getOrderCount() {
        return orderCount;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getCombineId() {
        return combineId;
    }

    public void setCombineId(long combineId) {
        this.combineId = combineId;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getIsVirtual() {
        return isVirtual;
    }

    public void setIsVirtual(int isVirtual) {
        this.isVirtual = isVirtual;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getLowFeeType() {
        return lowFeeType;
    }

    public void setLowFeeType(int lowFeeType) {
        this.lowFeeType = lowFeeType;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getAllowAppoint() {
        return allowAppoint;
    }

    public void setAllowAppoint(int allowAppoint) {
        this.allowAppoint = allowAppoint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(int tableStatus) {
        this.tableStatus = tableStatus;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public BigDecimal getPayFee() {
        return payFee;
    }

    public void setPayFee(BigDecimal payFee) {
        this.payFee = payFee;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }
    @JSONField(serialize = false)
    public SubbranchTableData getParentData() {
        return parentData;
    }
    @JSONField(serialize = false)
    public void setParentData(SubbranchTableData parentData) {
        this.parentData = parentData;
    }
    @JSONField(serialize = false)
    public ArrayList<SubbranchTableData> getCombineTableDataList() {
        return combineTableDataList;
    }

    @JSONField(serialize = false)
    public void setCombineTableDataList(ArrayList<SubbranchTableData> combineTableDataList) {
        this.combineTableDataList = combineTableDataList;
    }
    @JSONField(serialize = false)
    public ArrayList<SubbranchTableData> getShareTableDataList() {
        return shareTableDataList;
    }

    public void setShareTableDataList(ArrayList<SubbranchTableData> shareTableDataList) {
        this.shareTableDataList = shareTableDataList;
    }

    public void setHasPreCheckout(int hasPreCheckout) {
        this.hasPreCheckout = hasPreCheckout;
    }

    public int getHasPreCheckout() {
        return hasPreCheckout;
    }

    @JSONField(serialize = false)
    public void setWaitDealCount(int waitDealCount) {
        this.waitDealCount = waitDealCount;
    }

    @JSONField(serialize = false)
    public int getWaitDealCount() {
        return waitDealCount;
    }

    @MXNotReflection
    private ShoppingCartData shoppingCartData;
    @JSONField(serialize = false)
    public ShoppingCartData getShoppingCartData() {
        return shoppingCartData;
    }
    @JSONField(serialize = false)
    public void setShoppingCartData(ShoppingCartData shoppingCartData) {
        this.shoppingCartData = shoppingCartData;
    }

    //清桌
    public void clear(CateSerializableManager cateSerializableManager){
        // Guest count, virtual flag and status go back to empty-table values first, with
        // ApplicationConfig.TABLE_STATUS_EMPTY as the status.
        this.setPeopleCount(0);
        this.setIsVirtual(MixunTableData.FALSE);
        this.setStatus(ApplicationConfig.TABLE_STATUS_EMPTY);
        // Clearing and then re-adding this leaves each list holding exactly this table, the same
        // shape the constructor builds.
        this.shareTableDataList.clear();
        this.shareTableDataList.add(this);
        this.combineTableDataList.clear();
        this.combineTableDataList.add(this);
        this.setCombineId(0L);
        this.setShareId(0L);
        this.setOrderId(0L);
        // Uses the manager passed in, not getInstance, to remove the code string under this
        // table's code.
        cateSerializableManager.removeCodeString(this.getTableCode());
        this.setParentData(null);
        this.setActiveCode("");
        this.setHasPreCheckout(MixunTableData.FALSE);
        this.setOrderInfoData(null);
        // The order pane refreshes only if its controller exists; otherwise the call is skipped.
        MXOptions.IfNotNullT(MXController.getController(OrderPaneController.class)).then_(OrderPaneController::refresh);
        // containsValue checks first, then the loop finds the key whose value is this very object
        // by ==. Only the first such entry is removed.
        if (cateSerializableManager.getMainCombineTableMap().containsValue(this)) {
            String index = "";
            for (Map.Entry<String, SubbranchTableData> entry : cateSerializableManager.getMainCombineTableMap().entrySet()) {
                if(entry.getValue() == this){
                    index = entry.getKey();
                    break;
                }
            }
            cateSerializableManager.getMainCombineTableMap().remove(index);
        }
    }

    //设置成主台
    public void toBeMainTable(){
        // Makes this a main table by clearing combineId and the parent link. Its combine list and
        // the manager's map stay unchanged.
        this.setCombineId(0L);
        this.setParentData(null);
    }

    //设置为被并台
    public void toBeCombineTable(long id,SubbranchTableData mainTableData){
        // Links this table under mainTableData with combine id id. Neither table's combine list
        // nor the manager's map is updated here.
        this.setCombineId(id);
        this.setParentData(mainTableData);
    }

    //拆台
    public void splitTable(){
        // Undoes combining for this table only. It clears combineId and the parent and shrinks the
        // combine list back to itself, while status, share list and order stay as they are.
        this.setCombineId(0L);
        this.setParentData(null);
        this.combineTableDataList.clear();
        this.combineTableDataList.add(this);
        // Uses the CateSerializableManager singleton, unlike clear, which uses the manager passed
        // in. The key lookup and removal otherwise work as in clear.
        if (CateSerializableManager.getInstance().getMainCombineTableMap().containsValue(this)) {
            String index = "";
            for (Map.Entry<String, SubbranchTableData> entry : CateSerializableManager.getInstance().getMainCombineTableMap().entrySet()) {
                if(entry.getValue() == this){
                    index = entry.getKey();
                    break;
                }
            }
            CateSerializableManager.getInstance().getMainCombineTableMap().remove(index);
        }
    }


    @Override
    public int compareTo(SubbranchTableData another) {
        // Orders by ascending sort, and with equal sort by ascending id, e.g. ids 9 and 5 order as
        // 5, 9. Tables with equal sort and equal id compare as 0.
        if(another == this)
        {
            return 0;
        }
        else if(sort == another.getSort())
        {
            long id = another.getId() - getId();
            if(id == 0)
            {
                return 0;
            }
            if(id < 0)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
        else {
            // Equal sorts returned earlier, so index is never 0 here. With this sort 4 and another
            // sort 2, 2 - 4 = -2 returns 1 and this table goes after. Unlike SubbranchFloorData,
            // ties here go by ascending id.
            long index = another.getSort() - getSort();
            if(index < 0)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }
}
