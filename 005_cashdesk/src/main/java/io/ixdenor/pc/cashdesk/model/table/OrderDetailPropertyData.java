/*
 * Records one property choice attached to an order detail line: the line id, the property and
 * choice ids and names, a type and the choice's extra price. It matches the method-choice record
 * field for field, with property in place of method. A record comes either empty from the
 * constructor, which passes the shared class reflection to CateTableData, or filled by
 * createNewInstance from a ProductPropertyData and one of its ProductPropertyChooseData entries.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

public class OrderDetailPropertyData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderDetailPropertyData.class);

    private long orderDetailId;
    private long propertyId;
    private long chooseId;
    /**
     * Defaults to 1, so a record built without createNewInstance keeps that type unless setType is
     * called.
     */
    private int type = 1;
    private String propertyName;
    private String chooseName;
    private BigDecimal plusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public OrderDetailPropertyData() {
        super(reflection);
    }

    public long getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(long orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public long getChooseId() {
        return chooseId;
    }

    public void setChooseId(long chooseId) {
        this.chooseId = chooseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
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

    /**
     * Takes price, choice name and choice id from chooseData, and id, name and type from data;
     * propertyId is read from data.getId(). The result has orderDetailId 0 until setOrderDetailId
     * links it to a line, and both arguments must be non-null.
     */
    public static OrderDetailPropertyData createNewInstance(ProductPropertyData data, ProductPropertyChooseData chooseData) {
        OrderDetailPropertyData additionalData = new OrderDetailPropertyData();
        additionalData.setPlusPrice(chooseData.getPlusPrice());
        additionalData.setChooseName(chooseData.getChooseName());
        additionalData.setChooseId(chooseData.getChooseId());
        additionalData.setPropertyId(data.getId());
        additionalData.setPropertyName(data.getPropertyName());
        additionalData.setType(data.getType());
        return additionalData;
    }

}
