/*
 * A record base that adds creation and update timestamps plus upload and delete flags to
 * MixunTableData, and builds ids from a configured prefix. The fastjson annotations keep the
 * column-name constants, the reflection helpers and the no-argument createTime setter out of JSON
 * output, and they fix the timestamp text format to yyyy-MM-dd HH:mm:ss.
 */
package io.ixdenor.pc.cashdesk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;

import java.sql.Timestamp;
import java.util.ArrayList;

public class CateTableData extends MixunTableData {
	@MXNotReflection
	public static final String DEFAULT_STRING = "";
	/**
	 * Both timestamps start at this value, so a new record has no null createTime or updateTime
	 * unless a setter passes null.
	 */
	@MXNotReflection
	public static final Timestamp DEFAULT_TIME = Timestamp.valueOf("2010-01-01 08:00:00");
	@MXNotReflection
	@JSONField(serialize = false)
	public static final String CREATE_TIME = "createTime";
	@MXNotReflection
	@JSONField(serialize = false)
	public static final String UPDATE_TIME = "updateTime";
	@MXNotReflection
	@JSONField(serialize = false)
	public static final String IS_UPLOAD = "isUpload";
	@MXNotReflection
	@JSONField(serialize=false)
	public static final String IS_DELETE = "isDelete";
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp createTime = DEFAULT_TIME;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp updateTime = DEFAULT_TIME;
	private int isUpload;
	private int isDelete;

	public CateTableData(MXClassReflection classReflection){
		super(classReflection);
	}

	/**
	 * Excluded from fastjson in both directions, so ids read from JSON do not pass through the
	 * prefixing setter.
	 */
	@JSONField(serialize=false,deserialize=false)
	public void setId(String id) {
		// The id head is prepended as text and the result is parsed in base 10, so head 12 with id
		// 345 gives 12345. Text with non-digits, or a result beyond Long.MAX_VALUE, throws
		// NumberFormatException.
		super.setId(Long.parseLong(CateSerializableManager.getInstance().getIdHead() + id, 10));
	};

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	
	public Timestamp getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}
	
	@JSONField(serialize = false)
	public void setCreateTime() {
		this.createTime = MXUtilsDateTime.getCurrentTimestamp();
	}

	public void setUpdateTime() {
		this.updateTime = MXUtilsDateTime.getCurrentTimestamp();
	}

	@JSONField(serialize = false)
	@Override
	public Object getValue(String key) {
		return super.getValue(key);
	}

	@JSONField(serialize = false)
	@Override
	public MixunTableData setValue(String keyName, Object keyValue) {
		return super.setValue(keyName, keyValue);
	}

	/**
	 * Marked serialize=false so that fastjson does not emit these bean-style getters as
	 * fieldValueList or reflection properties.
	 */
	@JSONField(serialize = false)
	@Override
	public ArrayList<Object> getFieldValueList() {
		return super.getFieldValueList();
	}

	@JSONField(serialize = false)
	@Override
	public MXClassReflection getReflection() {
		return super.getReflection();
	}
}
