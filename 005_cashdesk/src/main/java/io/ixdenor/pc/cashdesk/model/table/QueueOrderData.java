/*
 * Holds one queue ticket: the branch and member ids, party size, status, source type, numeric
 * code, the two send flags and error type, table type, phone, code prefix and call number. It
 * extends CateTableData and passes the class's static reflection to the super constructor. The
 * call number can be set directly or derived by the no-argument setCallNumber from codePrefix and
 * code. Nothing refreshes it when either of those changes, so the derived form must be called
 * after both are set.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class QueueOrderData extends CateTableData {
   @MXNotReflection
   public static final MXClassReflection reflection = MXClassParser.getClassReflection(QueueOrderData.class);
   private long subbranchId;
   private long memberId;
   private int peopleCount;
   private int status;
   private int fromType;
   private int code;
   private int isSendWxMessage;
   private int isSendSmsMessage;
   private int sendErrorType;
   private String tableType;
   private String phone;
   private String codePrefix;
   private String callNumber;
   @MXNotReflection
   private int index;

   public QueueOrderData() {
      super(reflection);
      // Strings start as empty rather than null, so deriving the call number on a fresh instance
      // gives just the code, "1".
      this.setTableType("");
      this.setPhone("");
      this.setCodePrefix("");
      // Status, source type and code all default to 1 instead of the int default 0.
      this.status = 1;
      this.fromType = 1;
      this.code = 1;
      this.setCallNumber("");
   }

   public long getSubbranchId() {
      return this.subbranchId;
   }

   public void setSubbranchId(long subbranchId) {
      this.subbranchId = subbranchId;
   }

   public long getMemberId() {
      return this.memberId;
   }

   public void setMemberId(long memberId) {
      this.memberId = memberId;
   }

   public int getPeopleCount() {
      return this.peopleCount;
   }

   public void setPeopleCount(int peopleCount) {
      this.peopleCount = peopleCount;
   }

   public int getStatus() {
      return this.status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public int getFromType() {
      return this.fromType;
   }

   public void setFromType(int fromType) {
      this.fromType = fromType;
   }

   public int getCode() {
      return this.code;
   }

   public void setCode(int code) {
      this.code = code;
   }

   public int getIsSendWxMessage() {
      return this.isSendWxMessage;
   }

   public void setIsSendWxMessage(int isSendWxMessage) {
      this.isSendWxMessage = isSendWxMessage;
   }

   public int getIsSendSmsMessage() {
      return this.isSendSmsMessage;
   }

   public void setIsSendSmsMessage(int isSendSmsMessage) {
      this.isSendSmsMessage = isSendSmsMessage;
   }

   public int getSendErrorType() {
      return this.sendErrorType;
   }

   public void setSendErrorType(int sendErrorType) {
      this.sendErrorType = sendErrorType;
   }

   public String getTableType() {
      return this.tableType;
   }

   public void setTableType(String tableType) {
      this.tableType = tableType;
   }

   public String getPhone() {
      return this.phone;
   }

   public void setPhone(String phone) {
      this.phone = phone;
   }

   public String getCodePrefix() {
      return this.codePrefix;
   }

   public void setCodePrefix(String codePrefix) {
      this.codePrefix = codePrefix;
   }

   /**
    * Stores the given text as is, with no check against codePrefix or code.
    */
   public void setCallNumber(String callNumber) {
      this.callNumber = callNumber;
   }

   public String getCallNumber() {
      return this.callNumber;
   }

   @JSONField(
      serialize = false
   )
   public int getIndex() {
      return this.index;
   }

   @JSONField(
      serialize = false
   )
   public void setIndex(int index) {
      this.index = index;
   }

   // Builds the call number from the prefix followed by the queue code.
   public void setCallNumber() {
      // Example: prefix "A" and code 12 give "A12". If codePrefix had been set to null, %s prints
      // "null", giving "null12".
      this.callNumber = String.format("%s%s", this.codePrefix, this.code);
   }
}
