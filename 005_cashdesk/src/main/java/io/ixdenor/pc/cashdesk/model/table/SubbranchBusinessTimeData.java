package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.Calendar;

/**
 * A named business period whose start and end are "HH:mm" strings. Sorting looks only at the start
 * time; endTime, nextDay and type play no part.
 */
public class SubbranchBusinessTimeData extends CateTableData implements Comparable<SubbranchBusinessTimeData> {
   @MXNotReflection
   public static final MXClassReflection reflection = MXClassParser.getClassReflection(SubbranchBusinessTimeData.class);
   private String moduleKey;
   private String name;
   private String startTime;
   private String endTime;
   private int nextDay;
   private int type;

   /**
    * The empty default times fail the pattern check, so a new instance compares equal to every
    * other without a valid start time, and sorts before those with one.
    */
   public SubbranchBusinessTimeData() {
      super(reflection);
      this.setModuleKey("");
      this.setName("");
      this.setNextDay(0);
      this.setType(1);
      this.setStartTime("");
      this.setEndTime("");
   }

   public String getModuleKey() {
      return this.moduleKey;
   }

   public void setModuleKey(String moduleKey) {
      this.moduleKey = moduleKey;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getStartTime() {
      return this.startTime;
   }

   public void setStartTime(String startTime) {
      this.startTime = startTime;
   }

   public String getEndTime() {
      return this.endTime;
   }

   public void setEndTime(String endTime) {
      this.endTime = endTime;
   }

   public int getNextDay() {
      return this.nextDay;
   }

   public void setNextDay(int nextDay) {
      this.nextDay = nextDay;
   }

   public int getType() {
      return this.type;
   }

   public void setType(int type) {
      this.type = type;
   }

   /**
    * The same object returns 0 here; everything else goes by start time.
    */
   public int compareTo(SubbranchBusinessTimeData another) {
      if (another == this) {
         return 0;
      } else {
         return this.compareTime(this.getStartTime(), another.getStartTime());
      }
   }

   // Compares two "HH:mm" times of day; anything else sorts first and counts as equal among itself.
   private int compareTime(String thisTime, String anotherTime) {
      // matches tests the whole string, so "9:30" or "09:30:00" fall through to the else branch.
      boolean thisValid = thisTime.matches("\\d{2}:\\d{2}");
      boolean anotherValid = anotherTime.matches("\\d{2}:\\d{2}");
      if (thisValid && anotherValid) {
         Calendar thisCalendar = Calendar.getInstance();
         Calendar anotherCalendar = (Calendar) thisCalendar.clone();
         // Example: "09:30" gives hour 9 from substring(0, 2) and minute 30 from substring(3, 5).
         thisCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(thisTime.substring(0, 2)));
         thisCalendar.set(Calendar.MINUTE, Integer.valueOf(thisTime.substring(3, 5)));
         anotherCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(anotherTime.substring(0, 2)));
         anotherCalendar.set(Calendar.MINUTE, Integer.valueOf(anotherTime.substring(3, 5)));
         // Both calendars share the same date, seconds and milliseconds, so hour and minute
         // decide. Equal times give 0.
         return Long.compare(thisCalendar.getTime().getTime(), anotherCalendar.getTime().getTime());
      } else {
         return Boolean.compare(thisValid, anotherValid);
      }
   }
}
