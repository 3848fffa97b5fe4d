/*
 * Calls a public method of a wrapped target by name through reflection and gates each call with
 * the registered filter tasks. doMethod resolves the method, then invoke runs the tasks in list
 * order. The first task whose filter matches and whose validate passes runs doTask, and the call
 * goes ahead. If tasks exist but none pass, nothing is invoked and null is returned. Any failure,
 * including a method that cannot be found, is printed and gives null.
 */
package com.drasatro.frame.aop;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AOP的实现
 */

public class MXProxyHandlerSimple<E> {

	private E target;
	private List<MXProxyFilterTask> filterTasks = new ArrayList<>();

	public MXProxyHandlerSimple(E target) {
		this.target = target;
	}

	/**
	 * 添加过滤任务
	 */
	public void addFilterTask(MXProxyFilterTask filterTask) {
		filterTasks.add(filterTask);
	}

	/**
	 * 移除过滤任务
	 */
	public void removeFilterTask(MXProxyFilterTask filterTask) {
		filterTasks.remove(filterTask);
	}

	/**
	 * 移除指定位置的过滤任务
	 */
	public void removeFilterTask(int index) {
		filterTasks.remove(index);
	}

	/**
	 * 清除过滤任务
	 */
	public void clearFilterTask() {
		filterTasks.clear();
	}

	/**
	 * 获取代理的对象
	 */
	public E getTarget() {
		return target;
	}

	public Object doMethod(String methodName, Object... args) {
		try {
			Method method = getMethod(methodName, args);
			if (method == null) return null;
			return invoke(target, method, args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	private Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		boolean isValid = false;
		if (!filterTasks.isEmpty()) {
			MXProxyFilterTask task;
			Iterator<MXProxyFilterTask> iterator = filterTasks.iterator();
			while (iterator.hasNext()) {
				task = iterator.next();
				if (task.filter(method)) {
					isValid = task.validate(proxy, method, args);
					if (isValid) {
						task.doTask(proxy, method, args);
						break;
					}
				}
			}
		} else {
			isValid = true;
		}
		if (isValid) {
			return method.invoke(target, args);
		}
		return null;
	}

	private Method getMethod(String method, Object... args) throws Throwable {
		if (args != null && args.length > 0) {
			Class<?>[] clazz = new Class<?>[args.length];
			for (int i = 0; i < clazz.length; i++) {
				// Matching uses each argument's runtime class, so a method declared with a
				// primitive or supertype parameter is not found, and a null argument throws here.
				clazz[i] = args[i].getClass();
			}
			return target.getClass().getMethod(method, clazz);
		}
		return target.getClass().getMethod(method);
	}
}
