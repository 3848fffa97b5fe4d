/*
 * Wraps Java reflection calls so that checked exceptions become a RuntimeException or a printed
 * stack trace, and builds MXClassReflection descriptions of bean classes. getClassReflection
 * gathers fields with getAllFields, keys each one by the field name or its MXInjectField value,
 * and records the field plus its getter and setter, found by getAndSetMethod, under that key.
 * convertBean2Bean then copies values between two such descriptions by key.
 */
package com.drasatro.frame.reflection;

import com.drasatro.frame.annotations.MXIgnoreName;
import com.drasatro.frame.annotations.MXInjectClass;
import com.drasatro.frame.annotations.MXInjectField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.utils.MXUtilsString;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * class解析器，用于获取类的反射信息,调用方法
 */
public class MXClassParser {
	/**
	 * 执行方法
	 * 
	 * @param method
	 * @param obj
	 * @param args
	 *            带入的参数，和方法参数必须对应
	 */
	public static Object invoke(Method method, Object obj, Object... args) {
		// The accessible flag is saved and restored in finally, so the method is left as it was
		// even when invoke throws; InvocationTargetException is wrapped whole, not just its cause.
		boolean wasAccessible = method.isAccessible();
		try {
			if (!wasAccessible) {
				method.setAccessible(true);
			}
			return method.invoke(obj, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} finally {
			method.setAccessible(wasAccessible);
		}
	}

	/**
	 * 执行静态方法
	 */
	public static Object invokeStatic(Method method, Object... args) {
		boolean wasAccessible = method.isAccessible();
		try {
			if (!wasAccessible) {
				method.setAccessible(true);
			}
			// A null target is what Method.invoke expects for a static method; for an instance
			// method it throws NullPointerException, which is not wrapped here.
			return method.invoke(null, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} finally {
			method.setAccessible(wasAccessible);
		}
	}

	/**
	 * 设置字段
	 */
	public static void set(Field field, Object obj, Object args) {
		boolean wasAccessible = field.isAccessible();
		try {
			if (!wasAccessible) {
				field.setAccessible(true);
			}
			// For a primitive field, a null or wrongly typed value raises
			// IllegalArgumentException, which is rethrown wrapped.
			field.set(obj, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} finally {
			field.setAccessible(wasAccessible);
		}
	}

	/**
	 * 获取字段
	 */
	public static Object get(Field field, Object obj) {
		boolean wasAccessible = field.isAccessible();
		try {
			if (!wasAccessible) {
				field.setAccessible(true);
			}
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} finally {
			field.setAccessible(wasAccessible);
		}
	}

	/**
	 * 使对象的访问标记公开
	 * 
	 * @param field
	 * @return 在修改标记前的标记
	 */
	public static boolean openObject(AccessibleObject field) {
		// Pair with closeObject, passing this return value back to it, to restore the original
		// flag after the access.
		boolean wasAccessible = field.isAccessible();
		if (!wasAccessible) {
			field.setAccessible(true);
		}
		return wasAccessible;
	}

	/**
	 * 恢复对象原来的访问标记
	 * 
	 * @param field
	 * @param pre
	 *            前面访问标记
	 */
	public static void closeObject(AccessibleObject field, boolean pre) {
		field.setAccessible(pre);
	}

	/**
	 * 获取静态字段
	 */
	public static <T> T getStaticValue(Class<?> clz, String fieldName) {
		Field field = null;
		Object value = null;
		try {
			field = clz.getDeclaredField(fieldName);
			boolean accessable = field.isAccessible();
			if (!accessable) {
				field.setAccessible(true);
			}
			// Field.get ignores its argument for a static field; any failure here prints a stack
			// trace and the method returns null.
			value = field.get(clz);
			if (!accessable) {
				field.setAccessible(false);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Unchecked cast: a type mismatch surfaces as ClassCastException where the caller assigns
		// the result.
		return (T) value;
	}

	/**
	 * 获取类的反射数据，使用注解中的名称
	 */
	public static MXClassReflection getClassReflectionInject(Class<?> clazz) {
		return getClassReflection(clazz, true);
	}

	/**
	 * 获取类的反射数据，使用字段本身的名称
	 */
	public static MXClassReflection getClassReflection(Class<?> clazz) {
		return getClassReflection(clazz, false);
	}

	/**
	 * The getter name is "is" plus the converted field name for boolean and Boolean fields, and
	 * "get" plus that name otherwise. The setter must take exactly the getter's return type, so a
	 * getter returning int needs a setter taking int, not Integer. When a method is missing, the
	 * search restarts in the superclass; once none is left, a stack trace is printed and the key
	 * gets no accessor entry.
	 */
	private static void getAndSetMethod(MXClassReflection reflection, String name,
			Field field, Class<?> clazz) {
		try {
			Method getMethod;
			Method setMethod;
			if (field.getType() == Boolean.class || field.getType() == boolean.class) {
				getMethod = clazz.getDeclaredMethod("is" + MXUtilsString.upperCaseFirst(field.getName()));
			} else {
				getMethod = clazz.getDeclaredMethod("get" + MXUtilsString.upperCaseFirst(field.getName()));
			}
			// The getter is stored before the setter lookup, so when only the setter is missing
			// this getter entry stays while the search moves up.
			reflection.getGetMethodMap().put(name, getMethod);
			setMethod = clazz.getDeclaredMethod("set" + MXUtilsString.upperCaseFirst(field.getName()), getMethod.getReturnType());
			reflection.getSetMethodMap().put(name, setMethod);
		} catch (NoSuchMethodException e) {
			// the accessors may be declared in a superclass
			if (clazz.getSuperclass() != null) {
				getAndSetMethod(reflection, name, field, clazz.getSuperclass());
			} else {
				new Exception("There is not get/set method for " + field.getName()).printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private static MXClassReflection getClassReflection(Class<?> clazz, boolean inject) {
		MXClassReflection reflection = new MXClassReflection(clazz);
		// The reflection name is the MXInjectClass value when present, otherwise the fully
		// qualified class name.
		MXInjectClass clzAnnClass = clazz.getAnnotation(MXInjectClass.class);
		String name = clazz.getName();
		if (clzAnnClass != null) {
			name = clzAnnClass.value();
		}
		reflection.setName(name);

		ArrayList<Field> fieldList = getAllFields(clazz);

		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<String> names = new ArrayList<String>();
		StringBuilder allStringBuilder = new StringBuilder();
		// One slot per field, filled in getAllFields order.
		String[] allNames = new String[fieldList.size()];
		// With inject, a field's key is its MXInjectField value when present; without inject it is
		// always the Java field name.
		if (inject) {
			int i = 0;
			for (Field field : fieldList) {
				// if it is a annotation field,its not reflectable.
				if (field.getAnnotation(MXNotReflection.class) != null) {
					continue;
				}
				name = field.getName();
				MXInjectField fieldAnnotation = field.getAnnotation(MXInjectField.class);
				if (fieldAnnotation != null) {
					name = fieldAnnotation.value();
				}
				// MXIgnoreName removes the key only from fieldNameString and fieldNameArr; it
				// still goes into the all-names values and the maps. Example: id, secret (ignored)
				// and title give "id,title" and "id,secret,title".
				if (field.getAnnotation(MXIgnoreName.class) == null) {
					stringBuilder.append(name).append(",");
					names.add(name);
				}
				allStringBuilder.append(name).append(",");
				allNames[i++] = name;
				// Keys can repeat when a subclass field shadows a superclass one; superclass
				// fields come first, so the subclass entry overwrites the earlier one.
				reflection.getFieldMap().put(name, field);
				getAndSetMethod(reflection, name, field, clazz);
			}
		} else {
			int i = 0;
			for (Field field : fieldList) {
				if (field.getAnnotation(MXNotReflection.class) != null) {
					continue;
				}
				name = field.getName();
				if (field.getAnnotation(MXIgnoreName.class) == null) {
					stringBuilder.append(name).append(",");
					names.add(name);
				}
				allStringBuilder.append(name).append(",");
				allNames[i++] = name;
				reflection.getFieldMap().put(name, field);
				getAndSetMethod(reflection, name, field, clazz);
			}
		}
		
		String[] realNames=new String[names.size()];
		names.toArray(realNames);
		// strip the trailing separator
		if (stringBuilder.length() > 0) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		if (allStringBuilder.length() > 0) {
			allStringBuilder.deleteCharAt(allStringBuilder.length() - 1);
		}
		reflection.setAllFieldNameString(allStringBuilder.toString());
		reflection.setAllFieldNameArr(allNames);
		reflection.setFieldNameString(stringBuilder.toString());
		reflection.setFieldNameArr(realNames);
		return reflection;
	}
	
	/**
	 * Returns the declared fields of the class and its superclasses up to, but excluding, Object,
	 * with superclass fields first. Fields marked MXNotReflection or named $change or
	 * serialVersionUID are left out. For B extends A, the list holds A's fields and then B's.
	 */
	public static ArrayList<Field> getAllFields(Class<?> clazz){
		Field[] fields = clazz.getDeclaredFields();
		ArrayList<Field> fieldsList = new ArrayList<Field>();
		ArrayList<Field> superFields=new ArrayList<>();
		// skip no-reflection fields, $change and serialVersionUID
		for (Field field : fields) {
			if (field.getAnnotation(MXNotReflection.class) != null
					|| field.getName().equals("$change")
					|| field.getName().equals("serialVersionUID")) {
				continue;
			}
			fieldsList.add(field);
		}
		
		if(clazz.getSuperclass()!=Object.class){
			superFields = getAllFields(clazz.getSuperclass());
		}
			
		// superclass fields come first
		fieldsList.addAll(0, superFields);
		fieldsList.trimToSize();
		return fieldsList;
	}
	
	/**
	 * Iterates the destination's fieldNameArr, so MXIgnoreName fields are not copied. Each key
	 * must have a getter in the source reflection, or getValue throws NullPointerException, while
	 * setter failures only print stack traces.
	 */
	public static void convertBean2Bean(MXClassReflectionable sourceBean,MXClassReflectionable destBean){
		MXClassReflection sourceReflection = sourceBean.getReflection();
		MXClassReflection destReflection=destBean.getReflection();
		for(String fieldName:destBean.getReflection().getFieldNameArr()){
			destReflection.setValue(destBean, fieldName, sourceReflection.getValue(sourceBean, fieldName));
		}
	}

	/**
	 * Keys are method names, so overloads collide and only one of them survives; only methods
	 * declared on the class itself are included, and head filters them by name prefix.
	 */
	public static HashMap<String, Method> createMethodMap(Class<?> clazz,String head){
		Method[] methods = clazz.getDeclaredMethods();
		HashMap<String, Method> methodMap = new HashMap<>();
		for(Method method : methods){
			if(method.getName().startsWith(head)){
				methodMap.put(method.getName(), method);
			}
		}
		return methodMap;
	}
	
	public static HashMap<String, Method> createMethodMap(Class<?> clazz){
		Method[] methods = clazz.getDeclaredMethods();
		HashMap<String, Method> methodMap = new HashMap<>();
		for(Method method : methods){
				methodMap.put(method.getName(), method);
		}
		return methodMap;
	}
	
	/**
	 * Needs an accessible no-argument constructor; failures print a stack trace and return null.
	 */
	public static <C> C createInstance(Class<C> clazz){
		try {
			return clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The string must be a fully qualified class name; a class that is not found also makes the
	 * method return null.
	 */
	public static Object createInstance(String clazzString){
		Class<?> clazz;
		try {
			clazz = Class.forName(clazzString);
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first method with exactly that name in array order, or null when none matches.
	 */
	static Method findMethodByName(Method[] methods,String name){
		for(int j=0;j<methods.length;j++){
			if(methods[j].getName().equals(name)){
				return methods[j];
			}
		}
		return null;
	}
}
