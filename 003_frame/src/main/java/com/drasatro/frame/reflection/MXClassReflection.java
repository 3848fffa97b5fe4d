/*
 * Describes one class as MXClassParser builds it: its name, field-key lists in comma-joined and
 * array form, and maps from each key to its Field, getter and setter. getValue and setValue look
 * up the accessor by key and invoke it on the given object.
 */
package com.drasatro.frame.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 类的反射信息
 */
public class MXClassReflection {
	private String name;
	private Class<?> clazz;
	/**
	 * Comma-joined keys without MXIgnoreName fields; allFieldNameString includes those fields too.
	 */
	private String fieldNameString;
	private String allFieldNameString;
	private String[] fieldNameArr;
	private String[] allFieldNameArr;
	/**
	 * All three maps share keys, which are MXInjectField values or Java field names; the getters
	 * return the live maps, which MXClassParser fills directly.
	 */
	private HashMap<String, Field> fieldMap;
	private HashMap<String, Method> getMethodMap;
	private HashMap<String, Method> setMethodMap;
	public MXClassReflection(Class<?> clazz) {
		super();
		this.clazz = clazz;
		this.fieldMap = new HashMap<String, Field>();
		this.getMethodMap = new HashMap<String, Method>();
		this.setMethodMap = new HashMap<String, Method>();
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Class<? extends Object> getClazz() {
		return clazz;
	}
	public void setFieldNameString(String fieldNameString) {
		this.fieldNameString = fieldNameString;
	}
	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
	public String getFieldNameString() {
		return fieldNameString;
	}
	public void setFieldNameArr(String[] fieldNameArr) {
		this.fieldNameArr = fieldNameArr;
	}
	public String[] getFieldNameArr() {
		return fieldNameArr;
	}
	public String getAllFieldNameString() {
		return allFieldNameString;
	}
	public void setAllFieldNameString(String allFieldNameString) {
		this.allFieldNameString = allFieldNameString;
	}
	public String[] getAllFieldNameArr() {
		return allFieldNameArr;
	}
	public void setAllFieldNameArr(String[] allFieldNameArr) {
		this.allFieldNameArr = allFieldNameArr;
	}
	public HashMap<String, Field> getFieldMap() {
		return fieldMap;
	}
	public HashMap<String, Method> getGetMethodMap() {
		return getMethodMap;
	}
	public HashMap<String, Method> getSetMethodMap() {
		return setMethodMap;
	}
	
	public Object getValue(Object obj,String fieldName){
		Object value=null;
		try {
			// The name must have a getter entry; otherwise the lookup yields null and a
			// NullPointerException is thrown, which is not caught here. Invocation failures are
			// rethrown as unchecked exceptions.
			value=getMethodMap.get(fieldName).invoke(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// The cause is wrapped, so the caller sees the exception thrown by the getter itself,
			// unlike MXClassParser.invoke, which wraps the whole InvocationTargetException.
			throw new RuntimeException(e.getCause());
		}
		return value;
	}
	
	public void setValue(Object obj,String fieldName,Object value){
		try {
			// A key without a setter entry throws NullPointerException, which is not caught; a
			// value of the wrong type or a failing setter only prints a stack trace.
			setMethodMap.get(fieldName).invoke(obj,value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
