/*
 * Builds and caches, per class, the table of its @MXTag methods, so every object of one class
 * shares a single MXTagMethod.
 */
package com.drasatro.frame.tag;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 控制标签的存储以及使用标签对象
 */
public class MXTagMethods
{
	//特征类对应的标签方法
	private static final Map<Class<?> , MXTagMethod> methodMap = new HashMap<>();

	/**
	 * 使用场景：提供初始化一个对象，处理其标签的初始化器
	 */
	public static final MXTagMethod createMXMethod(Class<?> clazz)
	{
		MXTagMethod tagMethod = null;
		if(!methodMap.containsKey(clazz))
		{
			tagMethod = new MXTagMethod();
			// Only methods declared on this class are scanned; inherited tagged methods are not.
			Method[] methods = clazz.getDeclaredMethods();
			for (Method m : methods)
			{
				if(m.isAnnotationPresent(MXTag.class))
				{
					MXTag tag = m.getDeclaredAnnotation(MXTag.class);
					// Two methods with the same key overwrite each other, and the one scanned last
					// wins.
					if(tag.value().isEmpty())
					{
						tagMethod.addMethod(String.valueOf(tag.intValue()), m);
					}
					else
					{
						tagMethod.addMethod(tag.value(), m);
					}
				}
			}
			methodMap.put(clazz, tagMethod);
		}
		else
		{
			tagMethod = methodMap.get(clazz);
		}
		return tagMethod;
	}
	public static void remove(Class<?> clazz)
	{
		methodMap.remove(clazz);
	}
	public static void clear()
	{
		methodMap.clear();
	}
	
}
