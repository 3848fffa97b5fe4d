package com.drasatro.javafx.database;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.core.MXObjectParsorImpl;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.reflection.MXClassReflectionable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Base of every table row. The columns are the reflected fields of the subclass, with id first.
 */
public class MixunTableData implements MXClassReflectionable, Cloneable {
	@MXNotReflection
	public static final int TRUE = 1;
	@MXNotReflection
	public static final int FALSE = 0;

	@MXNotReflection
	private final MXClassReflection classReflection;

	protected long id;

	public MixunTableData(MXClassReflection classReflection) {
		this.classReflection = classReflection;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@JSONField(serialize = false)
	public Object getValue(String key) {
		return classReflection.getValue(this, key);
	}

	@JSONField(serialize = false)
	public MixunTableData setValue(String keyName, Object keyValue) {
		classReflection.setValue(this, keyName, keyValue);
		return this;
	}

	/**
	 * The values in the order of {@link MXClassReflection#getFieldNameString()}.
	 */
	@JSONField(serialize = false)
	public ArrayList<Object> getFieldValueList() {
		ArrayList<Object> values = new ArrayList<>();
		for (String name : classReflection.getFieldNameArr()) {
			Object value = getValue(name);
			// list and map fields are kept as JSON text
			values.add(value instanceof Collection || value instanceof Map ? MXObjectParsorImpl.toJSONString(value) : value);
		}
		return values;
	}

	@JSONField(serialize = false)
	@Override
	public MXClassReflection getReflection() {
		return classReflection;
	}
}
