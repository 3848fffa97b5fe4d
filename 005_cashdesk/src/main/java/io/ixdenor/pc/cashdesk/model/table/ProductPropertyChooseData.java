/*
 * Holds one selectable option of a product property for the PropertyMethodChooseData interface: an
 * id, a display name, a default-selection flag, a price surcharge and a sort key. The selected
 * flag is marked MXNotReflection, and fastjson skips both of its accessors when serializing, so it
 * is not written out with the other fields.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.data.PropertyMethodChooseData;

import java.math.BigDecimal;

public class ProductPropertyChooseData implements PropertyMethodChooseData {
   private long chooseId;
   private String chooseName = "";
   private int defaultSelected;
   /**
    * Starts at the shared zero constant rather than null, so reading it before any set gives zero.
    */
   private BigDecimal plusPrice = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
   private int sort;
   @MXNotReflection
   private boolean selected = false;

   public long getChooseId() {
      return this.chooseId;
   }

   public void setChooseId(long chooseId) {
      this.chooseId = chooseId;
   }

   public int getDefaultSelected() {
      return this.defaultSelected;
   }

   public void setDefaultSelected(int defaultSelected) {
      this.defaultSelected = defaultSelected;
   }

   public int getSort() {
      return this.sort;
   }

   public void setSort(int sort) {
      this.sort = sort;
   }

   public String getChooseName() {
      return this.chooseName;
   }

   public void setChooseName(String chooseName) {
      this.chooseName = chooseName;
   }

   public BigDecimal getPlusPrice() {
      return this.plusPrice;
   }

   public void setPlusPrice(BigDecimal plusPrice) {
      this.plusPrice = plusPrice;
   }

   /**
    * With serialize=false, fastjson leaves this flag out of JSON output.
    */
   @JSONField(
      serialize = false
   )
   public boolean isSelected() {
      return this.selected;
   }

   @JSONField(
      serialize = false
   )
   public void setSelected(boolean selected) {
      this.selected = selected;
   }
}
