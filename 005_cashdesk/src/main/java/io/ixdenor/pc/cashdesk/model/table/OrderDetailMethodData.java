/*
 * Records one method choice attached to an order detail line: the line id, the method and choice
 * ids and names, a type and the choice's extra price. A record comes either empty from the
 * constructor, which passes the shared class reflection to CateTableData, or filled from a
 * ProductMethodData and one of its ProductMethodChooseData entries by createNewInstance.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

public class OrderDetailMethodData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderDetailMethodData.class);

    private long orderDetailId;
    private long methodId;
    private long chooseId;
    private int type = 1;
    private String methodName;
    private String chooseName;
    /**
     * Starts at zero rather than null, so a record built with the plain constructor still has a
     * usable price.
     */
    private BigDecimal plusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public OrderDetailMethodData() {
        super(reflection);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getChooseName() {
        return chooseName;
    }

    public void setChooseName(String chooseName) {
        this.chooseName = chooseName;
    }

    public BigDecimal getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(BigDecimal plusPrice) {
        this.plusPrice = plusPrice;
    }

    public long getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(long orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public long getMethodId() {
        return methodId;
    }

    public void setMethodId(long methodId) {
        this.methodId = methodId;
    }

    public long getChooseId() {
        return chooseId;
    }

    public void setChooseId(long chooseId) {
        this.chooseId = chooseId;
    }

    /**
     * Copies price, choice name and choice id from chooseData, and id, name and type from data.
     * The method id comes from data.getId(), while the choice id comes from
     * chooseData.getChooseId(). orderDetailId stays 0 until setOrderDetailId is called, and a null
     * argument fails at its first getter call.
     */
    public static OrderDetailMethodData createNewInstance(ProductMethodData data, ProductMethodChooseData chooseData) {
        OrderDetailMethodData additionalData = new OrderDetailMethodData();
        additionalData.setPlusPrice(chooseData.getPlusPrice());
        additionalData.setChooseName(chooseData.getChooseName());
        additionalData.setChooseId(chooseData.getChooseId());
        additionalData.setMethodId(data.getId());
        additionalData.setMethodName(data.getMethodName());
        additionalData.setType(data.getType());
        return additionalData;
    }

}
