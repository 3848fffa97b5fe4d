/*
 * Holds a success flag, a message, an integer mode value and twenty-two boolean switches as one
 * settings result. Every setter returns the same instance, so a caller can fill the whole result
 * in one chain, such as new
 * ActionGetFastModel().setSuccess(true).setDelivery(false).setBigMap(true). All fields keep Java
 * defaults until set: false for the flags, 0 for fastModel and null for message.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionGetFastModel {
    /**
     * Boolean fields named with an is prefix get accessors without it, as isSuccess and
     * setSuccess, so bean-style tools see a property named success while tools that read fields
     * directly see isSuccess; renaming either side changes what such tools map.
     */
    private boolean isSuccess;
    private String message;
    /**
     * Starts at 0 and is touched only by getFastModel and setFastModel; nothing here limits its
     * range.
     */
    private int fastModel;

    /**
     * Three flags have no is prefix in the field name, yet their getters still start with is, so
     * all flag accessors follow the same naming.
     */
    private boolean phoneContinueOrder;
    private boolean inputPersonCount;
    private boolean phoneCheckout;
    private boolean isDelivery;
    private boolean isSubmitOrderPrint;
    private boolean isCheckoutSelectPrinter;
    private boolean isTotalPrintNewProduct;
    private boolean isExtentionCheckout;
    private boolean isOpenUnionPay;
    private boolean isPreChooseTable;
    private boolean isNeedChooseTable;
    private boolean isOpenOpenTableSelectTea;
    private boolean isOpenHybridPay;
    private boolean isEatinAutoReceive;
    private boolean isTakeoutAutoReceive;
    private boolean isLimitOrder;
    private boolean isCanOpenTable;
    private boolean isBigCategory;
    private boolean isBigMap;
    private boolean isCanClearTable;
    private boolean isSpecialMode;
    private boolean isShowCommonProduct;

    public boolean isPhoneContinueOrder() {
        return phoneContinueOrder;
    }

    /**
     * Returns this after storing, like every other setter in the class, so it can sit anywhere in
     * a chain.
     */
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
     * Stores the value unchecked; a negative or unknown mode is kept and returned as given by
     * getFastModel.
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
     * Success and message are set independently; setting success to false neither clears nor fills
     * message, so a caller reporting a failure has to set both.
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
     * Stored on its own with no link to isPreChooseTable, so both flags may be true, or false, at
     * the same time.
     */
    public ActionGetFastModel setNeedChooseTable(boolean isNeedChooseTable) {
        this.isNeedChooseTable = isNeedChooseTable;
        return this;
    }

    public boolean isNeedChooseTable() {
        return isNeedChooseTable;
    }

    public ActionGetFastModel setPreChooseTable(boolean isPreChooseTable) {
        this.isPreChooseTable = isPreChooseTable;
        return this;
    }

    public boolean isPreChooseTable() {
        return isPreChooseTable;
    }

    public boolean isOpenOpenTableSelectTea(){
        return isOpenOpenTableSelectTea;
    }

    public ActionGetFastModel setOpenOpenTableSelectTea(boolean isOpenOpenTableSelectTea) {
        this.isOpenOpenTableSelectTea = isOpenOpenTableSelectTea;
        return this;
    }

    public ActionGetFastModel setOpenHybridPay(boolean isOpenHybridPay) {
        this.isOpenHybridPay = isOpenHybridPay;
        return this;
    }

    public boolean isOpenHybridPay() {
        return isOpenHybridPay;
    }

    public boolean isEatinAutoReceive() {
        return isEatinAutoReceive;
    }

    /**
     * The eat-in and takeout auto receive flags are separate fields, so one can be on while the
     * other is off.
     */
    public ActionGetFastModel setEatinAutoReceive(boolean isEatinAutoReceive) {
        this.isEatinAutoReceive = isEatinAutoReceive;
        return this;
    }

    public boolean isTakeoutAutoReceive() {
        return isTakeoutAutoReceive;
    }

    public ActionGetFastModel setTakeoutAutoReceive(boolean isTakeoutAutoReceive) {
        this.isTakeoutAutoReceive = isTakeoutAutoReceive;
        return this;
    }

    public boolean isLimitOrder() {
        return isLimitOrder;
    }

    public ActionGetFastModel setLimitOrder(boolean isLimitOrder) {
        this.isLimitOrder = isLimitOrder;
        return this;
    }

    public boolean isCanOpenTable() {
        return isCanOpenTable;
    }

    public ActionGetFastModel setCanOpenTable(boolean isCanOpenTable) {
        this.isCanOpenTable = isCanOpenTable;
        return this;
    }

    public boolean isBigCategory() {
        return isBigCategory;
    }

    public ActionGetFastModel setBigCategory(boolean isBigCategory) {
        this.isBigCategory = isBigCategory;
        return this;
    }

    public boolean isBigMap() {
        return isBigMap;
    }

    public ActionGetFastModel setBigMap(boolean isBigMap) {
        this.isBigMap = isBigMap;
        return this;
    }

    public boolean isCanClearTable() {
        return isCanClearTable;
    }

    public ActionGetFastModel setCanClearTable(boolean isCanClearTable) {
        this.isCanClearTable = isCanClearTable;
        return this;
    }

    public boolean isSpecialMode() {
        return isSpecialMode;
    }

    public ActionGetFastModel setSpecialMode(boolean isSpecialMode) {
        this.isSpecialMode = isSpecialMode;
        return this;
    }

    public boolean isShowCommonProduct() {
        return isShowCommonProduct;
    }

    /**
     * Like the others it returns this, so a chain can end with it and the result can still be
     * assigned to an ActionGetFastModel variable.
     */
    public ActionGetFastModel setShowCommonProduct(boolean isShowCommonProduct) {
        this.isShowCommonProduct = isShowCommonProduct;
        return this;
    }
}
