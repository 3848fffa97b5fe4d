/*
 * Describes one queue type for a branch, with its table type, code prefix and remark, plus runtime
 * state for display: queueingCount, histuryCount and selected. Those three carry MXNotReflection,
 * as does the static reflection field handed to the base constructor. compareTo sorts by ascending
 * id.
 */
package io.ixdenor.pc.extend.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

/**
 * 排队表类
 */
public class QueueTableData extends CateTableData implements Comparable<QueueTableData>{

	@MXNotReflection
	public static final MXClassReflection reflection = MXClassParser.getClassReflection(QueueTableData.class);

	private long subbranchId;
	private String tableType ;
	private String codePrefix ; 
	private String remark ;
	
	@MXNotReflection
	private int queueingCount = 0 ;
	
	@MXNotReflection 
	private int histuryCount = 0 ;
	
	
	@MXNotReflection
	private boolean selected = false ;
	
	public QueueTableData() {
		super(reflection);
	}

	
	public void setQueueingCount(int queueingCount) {
		this.queueingCount = queueingCount;
	}
	
	public int getQueueingCount() {
		return queueingCount;
	}
	
	public void plusQueueingCount(){
		// Adds one per call; only setQueueingCount sets it back.
		this.queueingCount  += 1 ;
	}
	
	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getCodePrefix() {
		return codePrefix;
	}

	public void setCodePrefix(String codePrefix) {
		this.codePrefix = codePrefix;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		// The table type is the display text; it is null until set, since the field has no
		// default.
		return tableType;
	}
	
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	
	public int getHisturyCount() {
		return histuryCount;
	}
	
	
	public void setHisturyCount(int histuryCount) {
		this.histuryCount = histuryCount;
	}

	@Override
	public int compareTo(QueueTableData another) {
		if(another == this) return 0 ;
		// Sorts ascending by id: this id 3 against another id 5 gives a difference of 2, which
		// returns -1, so 3 comes first.
		long idDiff = another.getId() - getId();
		if(idDiff < 0){
			return 1 ;
		}else{
			return -1 ;
		}
	}

}
