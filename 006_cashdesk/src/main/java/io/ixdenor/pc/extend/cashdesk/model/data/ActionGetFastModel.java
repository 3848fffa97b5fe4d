/*
 * Holds a success flag, a message, an int fastModel and thirteen boolean switches. Every setter
 * returns this, so a reply can be built in one chain, for example new
 * ActionGetFastModel().setSuccess(true).setFastModel(1).setDelivery(false). No field has an
 * initializer, so each boolean reads false, fastModel reads 0 and message reads null until it is
 * set.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ActionGetFastModel {
    private boolean isSuccess;
    private String message;
    /**
     * Any int is stored as given; nothing here checks its range.
     */
    private int fastModel;
    private boolean phoneContinueOrder;
    private boolean inputPersonCount;
    private boolean phoneCheckout;
    /**
     * From this field on, field names carry an is prefix that the accessors drop. For example,
     * setDelivery writes isDelivery and isDelivery() reads it, so under JavaBeans naming the
     * property is delivery, not isDelivery.
     */
    private boolean isDelivery;
    private boolean isSubmitOrderPrint;
    private boolean isCheckoutSelectPrinter;
    private boolean isTotalPrintNewProduct;
    private boolean isExtentionCheckout;
    private boolean isOpenUnionPay;
    private boolean isOpenOpenTableSelectTea;
    private boolean isEatinAutoReceive;
    private boolean isTakeoutAutoReceive;

    public boolean isPhoneContinueOrder() {
        return phoneContinueOrder;
    }

    public ActionGetFastModel setPhoneContinueOrder(boolean phoneContinueOrder) {
        this.phoneContinueOrder = phoneContinueOrder;
        return this;
    }

    public boolean isDelivery() {
        return isDelivery;
    }

    public ActionGetFastModel setDelivery(boolean delivery) {
        isDelivery = delivery;
        return this;
    }

    public boolean isInputPersonCount() {
        return inputPersonCount;
    }

    public ActionGetFastModel setInputPersonCount(boolean inputPersonCount) {
        this.inputPersonCount = inputPersonCount;
        return this;
    }

    public int getFastModel() {
        return fastModel;
    }

    /**
     * Stores the value without validation and returns this for chaining. When it is never called,
     * getFastModel returns 0.
     */
    public ActionGetFastModel setFastModel(int fastModel) {
        this.fastModel = fastModel;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetFastModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Writes the isSuccess field from the success parameter. After setSuccess(true), isSuccess()
     * returns true.
     */
    public ActionGetFastModel setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public boolean isPhoneCheckout() {
        return phoneCheckout;
    }

    public ActionGetFastModel setPhoneCheckout(boolean phoneCheckout) {
        this.phoneCheckout = phoneCheckout;
        return this;
    }


    public boolean isSubmitOrderPrint() {
        return isSubmitOrderPrint;
    }

    public ActionGetFastModel setSubmitOrderPrint(boolean submitOrderPrint) {
        isSubmitOrderPrint = submitOrderPrint;
        return this;
    }

    public boolean isCheckoutSelectPrinter() {
        return isCheckoutSelectPrinter;
    }

    public ActionGetFastModel setCheckoutSelectPrinter(boolean checkoutSelectPrinter) {
        isCheckoutSelectPrinter = checkoutSelectPrinter;
        return this;
    }

    public boolean isTotalPrintNewProduct() {
        return isTotalPrintNewProduct;
    }

    public ActionGetFastModel setTotalPrintNewProduct(boolean totalPrintNewProduct) {
        isTotalPrintNewProduct = totalPrintNewProduct;
        return this;
    }

    public boolean isExtentionCheckout() {
        return isExtentionCheckout;
    }

    public ActionGetFastModel setExtentionCheckout(boolean extentionCheckout) {
        isExtentionCheckout = extentionCheckout;
        return this;
    }


    public boolean isOpenUnionPay() {
        return isOpenUnionPay;
    }

    public ActionGetFastModel setOpenUnionPay(boolean openUnionPay) {
        isOpenUnionPay = openUnionPay;
        return this;
    }


    /**
     * The accessor names repeat the field name exactly, so the doubled Open stays in both
     * isOpenOpenTableSelectTea and setOpenOpenTableSelectTea.
     */
    public boolean isOpenOpenTableSelectTea() {
        return isOpenOpenTableSelectTea;
    }

    /**
     * Like the other setters, it returns this so further switches can be set in the same chain.
     */
    public ActionGetFastModel setOpenOpenTableSelectTea(boolean openOpenTableSelectTea) {
        isOpenOpenTableSelectTea = openOpenTableSelectTea;
        return this;
    }


    public boolean isEatinAutoReceive() {
        return isEatinAutoReceive;
    }

    public ActionGetFastModel setEatinAutoReceive(boolean eatinAutoReceive) {
        isEatinAutoReceive = eatinAutoReceive;
        return this;
    }

    public boolean isTakeoutAutoReceive() {
        return isTakeoutAutoReceive;
    }

    public ActionGetFastModel setTakeoutAutoReceive(boolean takeoutAutoReceive) {
        isTakeoutAutoReceive = takeoutAutoReceive;
        return this;
    }
}
