/*
 * A process-wide static registry: pool maps a string key to one object, and poolList maps a string
 * key to a list of objects. Class keys use the class's full name, and int or long keys use their
 * decimal string, so setValue(5, x) and getValue("5") reach the same entry. injectThis and
 * proxyMethod read from pool to fill MXResource-annotated fields and parameters, so values must be
 * registered before those calls run. A key with no entry yields null.
 */
package com.drasatro.frame.object;

import com.drasatro.frame.annotations.MXResource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MXObjectContext {
	/**
	 * ConcurrentHashMap rejects null keys and values, so storing null throws NullPointerException.
	 */
	private static ConcurrentHashMap<String, Object> pool = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<String, List<Object>> poolList = new ConcurrentHashMap<>();

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException where the caller assigns
	 * the result.
	 */
	public static <T> T getValue(String key) {
		return (T) pool.get(key);
	}

	public static <T> T getValue(Class<T> key) {
		return (T) pool.get(key.getName());
	}

	public static <T> T getValue(int key) {
		return (T) pool.get(String.valueOf(key));
	}

	public static <T> T getValue(long key) {
		return (T) pool.get(String.valueOf(key));
	}

	/**
	 * The key must already have a list from addObject, and index must be within that list's size.
	 */
	public static <T> T getValue(String key, int index) {
		return (T) poolList.get(key).get(index);
	}

	public static <T> T getValue(Class<T> key, int index) {
		return (T) poolList.get(key.getName()).get(index);
	}

	public static <T> T getValue(int key, int index) {
		return (T) poolList.get(String.valueOf(key)).get(index);
	}

	public static <T> T getValue(long key, int index) {
		return (T) poolList.get(String.valueOf(key)).get(index);
	}

	public static <T> T setValue(T obj) {
		// The key is the runtime class name: registering a subclass instance and then asking
		// getValue(SuperType.class) finds nothing.
		pool.put(obj.getClass().getName(), obj);
		return obj;
	}

	public static <T> T setValue(Class<T> clazz) {
		T object = null;
		try {
			// This needs an accessible no-argument constructor; on either caught exception nothing
			// is stored and null is returned.
			object = clazz.newInstance();
			pool.put(clazz.getName(), object);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static <T> T setValue(String key, Class<T> clazz) {
		T object = null;
		try {
			object = clazz.newInstance();
			pool.put(key, object);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static <T> T setValue(String key, T object) {
		pool.put(key, object);
		return object;
	}

	public static <T> T setValue(int key, T object) {
		pool.put(String.valueOf(key), object);
		return object;
	}

	public static <T> T setValue(long key, T object) {
		pool.put(String.valueOf(key), object);
		return object;
	}

	public static <T> T addObject(Class<T> clazz) {
		T object = null;
		try {
			object = clazz.newInstance();
			List<Object> list = null;
			if (poolList.containsKey(clazz.getName())) {
				list = poolList.get(clazz.getName());
			} else {
				// computeIfAbsent creates one synchronized list even when threads race, while the
				// containsKey branch only skips that call. Lists keep insertion order and allow
				// duplicates, and that order is the index getValue uses.
				list = poolList.computeIfAbsent(clazz.getName(), k -> Collections.synchronizedList(new ArrayList<>()));
			}
			list.add(object);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static <T> T addObject(String key, Class<T> clazz) {
		T object = null;
		try {
			object = clazz.newInstance();
			List<Object> list = null;
			if (poolList.containsKey(key)) {
				list = poolList.get(key);
			} else {
				list = poolList.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
			}
			list.add(object);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static <T> T addObject(String key, T object) {
		List<Object> list = null;
		if (poolList.containsKey(key)) {
			list = poolList.get(key);
		} else {
			list = poolList.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
		}
		list.add(object);
		return object;
	}

	public static <T> T addObject(int key, T object) {
		String keyString = String.valueOf(key);
		List<Object> list = null;
		if (poolList.containsKey(keyString)) {
			list = poolList.get(keyString);
		} else {
			list = poolList.computeIfAbsent(keyString, k -> Collections.synchronizedList(new ArrayList<>()));
		}
		list.add(object);
		return object;
	}

	public static <T> T addObject(long key, T object) {
		String keyString = String.valueOf(key);
		List<Object> list = null;
		if (poolList.containsKey(keyString)) {
			list = poolList.get(keyString);
		} else {
			list = poolList.computeIfAbsent(keyString, k -> Collections.synchronizedList(new ArrayList<>()));
		}
		list.add(object);
		return object;
	}

	/**
	 * Removes from pool only; lists in poolList are never removed here.
	 */
	public static void delValue(Class<?> clazz) {
		pool.remove(clazz.getName());
	}

	public static void delValue(String key) {
		pool.remove(key);
	}

	public static void delValue(int key) {
		pool.remove(String.valueOf(key));
	}

	public static void delValue(long key) {
		pool.remove(String.valueOf(key));
	}

	public static boolean hasValue(Class<?> type) {
		return pool.containsKey(type.getName());
	}

	public static boolean hasValue(String key) {
		return pool.containsKey(key);
	}

	public static void injectThis(Object target) {
		// getDeclaredFields covers only fields declared on the target's own class, not inherited
		// ones.
		Field[] fields = target.getClass().getDeclaredFields();
		for (Field field : fields) {

			if (field.isAnnotationPresent(MXResource.class)) {
				field.setAccessible(true);
				MXResource annotation = field.getDeclaredAnnotation(MXResource.class);
				String key = annotation.value();
				// With no explicit value, the field's name becomes the lookup key.
				if (key.isEmpty()) {
					key = field.getName();
				}

				Object obj = null;
				// A type other than Object.class takes precedence and looks the value up by class
				// name; the key is then ignored.
				if (annotation.type() != Object.class) {
					obj = getValue(annotation.type());
				} else {
					obj = getValue(key);
				}
				try {
					// A missing entry sets null. For a primitive field, that throws
					// IllegalArgumentException, which is printed, and the field keeps its value.
					field.set(target, obj);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		}
	}

	public static Object proxyMethod(String methodName, Object target, Object... objs) {

		// Only the first declared method with this name is used, and the order of
		// getDeclaredMethods is unspecified, so overloads are ambiguous. Null is returned when
		// none matches.
		Method[] methods = target.getClass().getDeclaredMethods();

		Method method = null;
		for (Method tmp : methods) {
			if (tmp.getName().equals(methodName)) {
				method = tmp;
				break;
			}
		}

		if (method != null) {
			return proxyMethod(method, target, objs);
		} else {
			return null;
		}

	}

	public static Object proxyMethod(Method method, Object target, Object... objs) {
		try {

			Parameter[] parameters = method.getParameters();
			Object arguments[] = new Object[method.getParameters().length];
			if (parameters.length != 0) {

				int objIndex = 0;
				// Annotated parameters come from pool, and the rest take objs in order. For
				// example, m(@MXResource("db") Db d, String s) called with objs ("x") gets [pool
				// "db", "x"].
				for (int i = 0; i < arguments.length; i++) {
					Parameter parameter = parameters[i];
					if (parameter.isAnnotationPresent(MXResource.class)) {
						MXResource annotation = parameter.getDeclaredAnnotation(MXResource.class);
						// The value is used as is, without the field-name fallback that injectThis
						// applies.
						String key = annotation.value();
						Object obj = null;
						if (annotation.type() != Object.class) {
							obj = getValue(annotation.type());
						} else {
							obj = getValue(key);
						}
						arguments[i] = obj;
					} else {
						// Fewer objs than unannotated parameters throws
						// ArrayIndexOutOfBoundsException; extra objs are ignored.
						arguments[i] = objs[objIndex];
						objIndex++;

					}
				}

			}
			return method.invoke(target, arguments);
		} catch (Exception e) {
			// Every failure, including an exception thrown by the invoked method, is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}

	}
}
