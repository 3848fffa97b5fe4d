package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.table.AphorismData;

/**
 * 名人名言表
 *
 */
public class AphorismTable extends CateBaseTable<AphorismData>
{
    public static final String TABLE_NAME = "aphorism";
    
    public AphorismTable(MixunDatabaseManager databaseHelper)
    {
        super(databaseHelper, TABLE_NAME, AphorismData.reflection);
    }
    
    /**
     * Picks a row by adding a random offset to the first id. Returns "" when the table is empty,
     * or when no row has the chosen id because ids are not contiguous.
     */
    public String getOneAphorismByRand()
    {
        String aphorism = "";
        
        AphorismData firstData = getFirstData();
        AphorismData lastData = getLastData();
        
        if (firstData == null || lastData == null)
        {
            return aphorism;
        }
        
        // Math.random() is below 1 and the cast truncates, so the offset stays under the span. For
        // ids 5..9 the span is 5, the offset is 0..4, and id 9 can be chosen.
        long allCount = lastData.getId() - firstData.getId() + 1;
        long addId = (long) (allCount * Math.random());
        
        AphorismData data = findDataById(firstData.getId() + addId);
        
        if (data != null)
        {
            aphorism = data.getAphorismDetail();
        }
        
        return aphorism;
    }
    
    /**
     * Updates when a row with this id already exists, otherwise inserts.
     */
    public void justAddOrUpdate(AphorismData data)
    {
        if (isExit(data.getId()))
        {
            justUpdate(data);
        }
        else
        {
            justAdd(data);
        }
    }
    
}
