/*
 * Keeps one member account row: ids linking it to its member manager, level and WeChat user, card
 * and login details, personal data, and running point and money balances. Most members are plain
 * get/set pairs, but five methods change balances in place: plusRemainAmount and
 * subtractRemainAmount move the remaining money, plusSpentAmount and minusSpentAmount the spent
 * total, and plusRemainPointAmount the remaining points. Each replaces its field with a new
 * BigDecimal, since BigDecimal values never change. An isSelect flag, marked MXNotReflection, sits
 * beside the record fields.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.sql.Timestamp;

@SuppressWarnings("unused")
public class MemberInfoData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(MemberInfoData.class);

    /**
     * Ids are primitive longs, so a member with no link reads 0.
     */
    private long memberManagerId;// 所属会员管理表id
    private long memberLevelId;// 会员等级id
    private long wxUserId;// 微信用户表id
    private int memberStatus = 1;// 会员状态（1-初始，2-有效，3-失效，4-挂失）
    private int sex = 1;// 性别（0保密，1男，2女）
    private int cardStatus = 1; // 1 正常， 2 无卡， 3 挂失
    /**
     * Every String field starts as an empty string rather than null, so string methods on a fresh
     * instance do not throw; a setter given null undoes that.
     */
    private String number = "";// 会员编号
    private String cardNumber = "";// 卡号
    private String chipNumber = "";// 芯片号
    private String account = "";// 会员账号
    private String pwd = "";// 会员密码
    private String memberPayPwd = "";// 会员支付密码
    private String name = "";// 会员姓名
    private String phone = "";// 会员手机
    private String email = "";// 会员邮箱
    private String headImg = "";// 头像
    private String signature = "";// 签名
    private String oldCardNumber = "";
    /**
     * All five balances start at MXUtilsBigDecimal.BIG_DECIMAL_ZERO so the add and subtract
     * helpers below work on a fresh instance. If a setter stores null, the next helper call on
     * that field throws NullPointerException.
     */
    private BigDecimal remainPoint = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 剩余积分
    private BigDecimal spentPoint = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已使用积分
    private BigDecimal remainAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 剩余金额
    private BigDecimal spentAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 已使用金额
    private BigDecimal lastDepositAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;// 最近充值金额
    /**
     * fastjson formats both times to the second in the shown pattern; both start at the inherited
     * DEFAULT_TIME.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp birthday = DEFAULT_TIME;// 生日
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp lastActivateTime = DEFAULT_TIME; // 最近激活时间

    /**
     * Selection flag held only on the object, marked MXNotReflection unlike every other instance
     * field here, and read through isSelect and setSelect.
     */
    @MXNotReflection
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public MemberInfoData() {
        super(reflection);
    }

    public long getMemberManagerId() {
        return memberManagerId;
    }

    public void setMemberManagerId(long memberManagerId) {
        this.memberManagerId = memberManagerId;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public long getWxUserId() {
        return wxUserId;
    }

    public void setWxUserId(long wxUserId) {
        this.wxUserId = wxUserId;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public BigDecimal getRemainPoint() {
        return remainPoint;
    }

    public void setRemainPoint(BigDecimal remainPoint) {
        this.remainPoint = remainPoint;
    }

    public BigDecimal getSpentPoint() {
        return spentPoint;
    }

    public void setSpentPoint(BigDecimal spentPoint) {
        this.spentPoint = spentPoint;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMemberPayPwd() {
        return memberPayPwd;
    }

    public void setMemberPayPwd(String memberPayPwd) {
        this.memberPayPwd = memberPayPwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public BigDecimal getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public BigDecimal getSpentAmount() {
        return spentAmount;
    }

    public void setSpentAmount(BigDecimal spentAmount) {
        this.spentAmount = spentAmount;
    }

    public Timestamp getBirthday() {
        return birthday;
    }

    public void setBirthday(Timestamp birthday) {
        this.birthday = birthday;
    }

    /**
     * Lowers the spent total by amount, for example 30.00 minus 10.00 leaves 20.00. There is no
     * lower bound, so a larger amount leaves a negative total, and a null amount throws
     * NullPointerException.
     */
    public void minusSpentAmount(BigDecimal amount) {
        spentAmount = spentAmount.subtract(amount);
    }

    /**
     * Adds amount to the remaining money, for example 50.00 plus 20.5 gives 70.50, the result
     * taking the larger scale of the two. Pairs with subtractRemainAmount, which moves the same
     * field the other way.
     */
    public void plusRemainAmount(BigDecimal amount) {
        remainAmount = remainAmount.add(amount);
    }

    /**
     * Takes amount off the remaining money; 70.50 minus 80 gives -9.50, as nothing here checks the
     * balance first.
     */
    public void subtractRemainAmount(BigDecimal amount) {
        remainAmount = remainAmount.subtract(amount);
    }

    /**
     * Raises the spent total only; remainAmount is not touched, so a caller moving money from one
     * to the other must call both helpers.
     */
    public void plusSpentAmount(BigDecimal amount) {
        spentAmount = spentAmount.add(amount);
    }

    public void setOldCardNumber(String oldCardNumber) {
        this.oldCardNumber = oldCardNumber;
    }

    public String getOldCardNumber() {
        return oldCardNumber;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    /**
     * Adds amount to remainPoint only; spentPoint is left as it is and changes only through
     * setSpentPoint.
     */
    public void plusRemainPointAmount(BigDecimal amount) {
        remainPoint = remainPoint.add(amount);
    }

    public BigDecimal getLastDepositAmount() {
        return lastDepositAmount;
    }

    public void setLastDepositAmount(BigDecimal lastDepositAmount) {
        this.lastDepositAmount = lastDepositAmount;
    }

    public Timestamp getLastActivateTime() {
        return lastActivateTime;
    }

    public void setLastActivateTime(Timestamp lastActivateTime) {
        this.lastActivateTime = lastActivateTime;
    }
}
