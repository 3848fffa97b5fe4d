package com.drasatro.frame.aop;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AOP的实现 为目标对象生成代理
 * <p>
 * 可以实现过滤某些方法的功能
 */
public class MXProxyHandler<E> implements InvocationHandler {

	private E target;
	private Object proxy;
	private Class<?>[] proxys;
	private List<MXProxyFilterTask> filterTasks = new ArrayList<MXProxyFilterTask>();

	/**
	 * Private, so instances come from getNewInstance. A null or empty interface list falls back to
	 * the interfaces the target's own class declares directly, not those of its superclasses.
	 */
	private MXProxyHandler(E target, Class<?>... proxys) {
		this.target = target;
		// 未指定接口时 使用目标对象实现的全部接口
		if (proxys == null || proxys.length == 0) {
			proxys = target.getClass().getInterfaces();
		}
		this.proxys = proxys;
		// The proxy uses the target's class loader, so every listed interface must be visible from
		// it.
		this.proxy = Proxy.newProxyInstance(target.getClass()
				.getClassLoader(), proxys, this);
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
	 * 返回代理的对象
	 */
	public E getTarget() {
		return target;
	}

	public boolean hasProxy(Class<?> obj) {
		for (Class<?> proxy: proxys) {
			// Identity comparison, so only an interface passed in or taken at construction
			// matches; its super-interfaces do not.
			if (obj == proxy) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取代理对象
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProxy() {
		return (T) proxy;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// Tasks run in list order. The first task whose filter matches and whose validate passes
		// runs doTask and ends the loop. If tasks exist but none pass, the call is not forwarded
		// and null is returned, or the default value for a primitive return type. With no tasks,
		// every call passes.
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
			// A target implementing MXProxyTarget handles the call itself instead of being called
			// by reflection.
			if (target instanceof MXProxyTarget) {
				return ((MXProxyTarget) target).invoke(proxy, method, args);
			}
			// getMethod finds only public methods of the target's runtime class. An exception
			// thrown by the target is passed on to the caller as it was thrown.
			Method targetMethod = target.getClass().getMethod(method.getName(), method.getParameterTypes());
			targetMethod.setAccessible(true);
			try {
				return targetMethod.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		} else {
			// A primitive return type gets its default value, since null cannot be unboxed to it.
			Class<?> returnType = method.getReturnType();
			if (returnType.isPrimitive() && returnType != void.class) {
				return Array.get(Array.newInstance(returnType, 1), 0);
			}
			return null;
		}
	}

	/** 创建一个新的实例 **/
	public static final <E> MXProxyHandler<E> getNewInstance(E obj) {
		return new MXProxyHandler<E>(obj);
	}

	/** 创建一个新的实例 **/
	public static final <E> MXProxyHandler<E> getNewInstance(E obj, Class<?> ...proxys) {
		return new MXProxyHandler<E>(obj, proxys);
	}
}
