/*
 * Holds one credit account row for a store: member link, contact fields and two running totals,
 * what the user charged and what they paid back. The plus and minus methods adjust those totals in
 * place. The static getDataByAwaitPay pulls every non-deleted account from the credit user table
 * and filters the list by outstanding balance, charged minus repaid. A selected flag is left out
 * of JSON output, and accounts sort by id, highest first.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 记账用户列表
 */
public class CreditUserData extends CateTableData implements Comparable<CreditUserData> {

    /**
     * Parsed once for the class and handed to CateTableData in the constructor.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(CreditUserData.class);

    private long subbranchId = 0;                                           //门店id
    private long memberId = 0;                                              //在014设置的用户id
    private String username = "";                                           //用户名
    private String cellphone = "";                                          //手机号
    private String remark = "";                                             //备注信息
    /**
     * Both totals start at zero rather than null, so the plus and minus methods can run on a fresh
     * account.
     */
    private BigDecimal creditPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO; //用户支付总额
    private BigDecimal creditBackAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//用户已还总额

    @MXNotReflection
    private boolean selected = false;

    /**
     * The JSONField annotations mark this pair with serialize = false, so fastjson leaves the flag
     * out when writing JSON.
     */
    @JSONField(serialize = false)
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @JSONField(serialize = false)
    public boolean isSelected() {
        return selected;
    }

    public CreditUserData() {
        super(reflection);
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getCreditPayAmount() {
        return creditPayAmount;
    }

    public void setCreditPayAmount(BigDecimal creditPayAmount) {
        this.creditPayAmount = creditPayAmount;
    }

    public BigDecimal getCreditBackAmount() {
        return creditBackAmount;
    }

    public void setCreditBackAmount(BigDecimal creditBackAmount) {
        this.creditBackAmount = creditBackAmount;
    }

    /**
     * BigDecimal is immutable, so each call stores a new sum in the field; charging 20 on a total
     * of 100 leaves 120. Passing null throws NullPointerException from add.
     */
    public void plusCreditPayAmount(BigDecimal amount) {
        creditPayAmount = creditPayAmount.add(amount);
    }

    public void plusCreditBackAmount(BigDecimal amount) {
        creditBackAmount = creditBackAmount.add(amount);
    }

    /**
     * Lowers the charged total, and with it the outstanding balance: 120 minus 20 leaves 100.
     */
    public void minusCreditPayAmount(BigDecimal amount) {
        creditPayAmount = creditPayAmount.subtract(amount);
    }


    /**
     * 根据类型来获取用户列表
     *
     * @param type 0:所有用户 1:未还清用户 2:已还清用户
     * @return 不同类型的用户列表
     */
    @JSONField(serialize = false)
    public static ArrayList<CreditUserData> getDataByAwaitPay(int type) {
        // Starts from every non-deleted account in the credit user table, reached through the app
        // manager singleton.
        ArrayList<CreditUserData> creditUserDatas = CateAppManager.getInstance().getCateTableManager().getCreditUserTable().getAllDataListNotDelete();
        // The returned list is always new; its elements are the same objects the table call
        // returned.
        ArrayList<CreditUserData> userDatas = new ArrayList<>();

        // Any type other than the three constants matches no branch and yields an empty list.
        if (type == ApplicationConfig.CREDIT_ALL_USER) {
            userDatas.addAll(creditUserDatas);
        } else if (type == ApplicationConfig.CREDIT_AWAIT_DEBT_USER) {
            for (CreditUserData data : creditUserDatas) {
                // Keeps accounts still owing: charged 100 and repaid 30 leave 70, which is above
                // zero.
                if (data.getCreditPayAmount().subtract(data.getCreditBackAmount()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
                    userDatas.add(data);
                }
            }
        } else if (type == ApplicationConfig.CREDIT_NOT_DEBT_USER) {
            for (CreditUserData data : creditUserDatas) {
                // Keeps the rest: charged 50 and repaid 50 leave 0, and an overpaid balance below
                // zero also lands here.
                if (data.getCreditPayAmount().subtract(data.getCreditBackAmount()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) <= 0) {
                    userDatas.add(data);
                }
            }
        }
        return userDatas;
    }


    /**
     * Sorts by getId() in descending order. The same object, or distinct objects with equal ids,
     * compare as 0.
     */
    @Override
    public int compareTo(CreditUserData another) {
        if (another == this) {
            return 0;
        }

        // The other id minus this id: this id 5 against another id 9 gives 4, so the method
        // returns 1 and this sorts after the higher id.
        long time = another.getId() - this.getId();
        if (time < 0) {
            return -1;
        }
        return time > 0 ? 1 : 0;
    }
}
