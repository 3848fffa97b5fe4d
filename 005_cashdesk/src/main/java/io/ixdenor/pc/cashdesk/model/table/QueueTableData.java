/*
 * Holds a queue table type for a branch: its type name, code prefix and remark. It also carries a
 * queueing count, a history count and a selected flag, all marked MXNotReflection. toString
 * returns tableType, so any display that calls it shows that name. Instances sort by ascending id.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

public class QueueTableData extends CateTableData implements Comparable<QueueTableData> {
   @MXNotReflection
   public static final MXClassReflection reflection = MXClassParser.getClassReflection(QueueTableData.class);
   private long subbranchId;
   private String tableType;
   private String codePrefix;
   private String remark;
   @MXNotReflection
   private int queueingCount = 0;
   @MXNotReflection
   private int histuryCount = 0;
   @MXNotReflection
   private boolean selected = false;

   public QueueTableData() {
      super(reflection);
      this.queueingCount = 0;
   }

   public void setQueueingCount(int queueingCount) {
      this.queueingCount = queueingCount;
   }

   public int getQueueingCount() {
      return this.queueingCount;
   }

   public void plusQueueingCount() {
      // Adds one per call with no upper bound; setQueueingCount is the only way to lower or reset
      // it.
      ++this.queueingCount;
   }

   public long getSubbranchId() {
      return this.subbranchId;
   }

   public void setSubbranchId(long subbranchId) {
      this.subbranchId = subbranchId;
   }

   public String getTableType() {
      return this.tableType;
   }

   public void setTableType(String tableType) {
      this.tableType = tableType;
   }

   public String getCodePrefix() {
      return this.codePrefix;
   }

   public void setCodePrefix(String codePrefix) {
      this.codePrefix = codePrefix;
   }

   public String getRemark() {
      return this.remark;
   }

   public void setRemark(String remark) {
      this.remark = remark;
   }

   public String toString() {
      // tableType is not set by the constructor, so this returns null on a fresh instance.
      return this.tableType;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public boolean isSelected() {
      return this.selected;
   }

   public int getHisturyCount() {
      return this.histuryCount;
   }

   public void setHisturyCount(int histuryCount) {
      this.histuryCount = histuryCount;
   }

   // Orders by ascending id.
   public int compareTo(QueueTableData another) {
      // The same object gives 0 without reading any ids.
      if (another == this) {
         return 0;
      } else {
         // Equal ids give 0.
         long index = another.getId() - this.getId();
         // Example: this id 3 and the other's id 5 give a difference of 2, which returns -1, so id
         // 3 sorts first.
         return index < 0L ? 1 : (index > 0L ? -1 : 0);
      }
   }
}
