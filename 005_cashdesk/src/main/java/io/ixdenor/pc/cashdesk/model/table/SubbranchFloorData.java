/*
 * Holds one floor record for the cash desk's table layout: its parent, device, sort key, status
 * and name fields, plus in-memory selection flags and a count that fastjson leaves out of its
 * output. Floors sort through compareTo. On each call it reads the recheckout and wait-list floor
 * ids from the CateSerializableManager singleton, so an order depends on what the singleton holds
 * at that moment.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.CateTableData;

public class SubbranchFloorData extends CateTableData implements Comparable<SubbranchFloorData>{
    /**
     * Built once when the class loads and handed by every instance to the CateTableData
     * constructor.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(SubbranchFloorData.class);
    public SubbranchFloorData() {
        super(reflection);
    }
    private long parentId;
    private long deviceId;
    private int  sort;
    /**
     * A new floor starts with status 1 and empty strings, not null, in its text fields.
     */
    private int  status = 1;
    private String  floorName = "";
    private String  floorCode = "";
    private String  remark = "";

    /**
     * serialize = false keeps this flag out of fastjson output, as it does for the two dialog
     * flags and count below.
     */
    @JSONField(serialize = false)
    @MXNotReflection
    private boolean isSelected = false;

    @JSONField(serialize = false)
    @MXNotReflection
    private boolean isSelectedDialog = false;

    @JSONField(serialize = false)
    @MXNotReflection
    private boolean isSelectedDialog2 = false;

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }


    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }


    public long getDeviceId() {
        return deviceId;
    }


    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorCode() {
        return floorCode;
    }

    public void setFloorCode(String floorCode) {
        this.floorCode = floorCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The wait-list floor comes first and the recheckout floor last, before sort is looked at. The
     * rest go by ascending sort and, on equal sort, by descending id.
     */
    @Override
    public int compareTo(SubbranchFloorData another) {
        if(another == this)
        {
            return 0;
        }
        else if(getId() == CateSerializableManager.getInstance().getRecheckoutFloorId())
        {
            // Checks on this floor run before checks on another, so when this is the recheckout
            // floor it sorts after even the wait-list floor.
            return 1;
        }
        else if(getId() == CateSerializableManager.getInstance().getWaitListFloorId())
        {
            return -1;
        }
        else if(another.getId() == CateSerializableManager.getInstance().getRecheckoutFloorId())
        {
            return -1;
        }
        else if(another.getId() == CateSerializableManager.getInstance().getWaitListFloorId())
        {
            return 1;
        }
        else if(sort == another.getSort())
        {
            // Ties on sort go by descending id. With this id 5 and another id 9, 9 - 5 = 4 is
            // positive, so this returns 1 and 9 comes before 5.
            long id = another.getId() - getId();
            if(id > 0)
            {
                return 1;
            }
            else if(id < 0)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
        else {
            // Equal sorts returned above, so index is never zero here. For this sort 3 against
            // sort 2, 2 - 3 = -1 returns 1 and this floor goes after.
            long index = another.getSort() - getSort();
            if(index < 0)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }


	public boolean isSelected() {
		return isSelected;
	}


	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelectedDialog() {
		return isSelectedDialog;
	}


	public void setSelectedDialog(boolean isSelectedDialog) {
		this.isSelectedDialog = isSelectedDialog;
	}

	public boolean isSelectedDialog2() {
		return isSelectedDialog2;
	}


	public void setSelectedDialog2(boolean isSelectedDialog2) {
		this.isSelectedDialog2 = isSelectedDialog2;
	}

	/**
	 * Kept only in memory like the selection flags, and changed only through setCount.
	 */
	@JSONField(serialize = false)
    @MXNotReflection
	private int count = 0;

	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

}
