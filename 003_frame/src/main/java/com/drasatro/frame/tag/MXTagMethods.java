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
		// Scans each class once; later calls return the cached table until remove or clear.
		MXTagMethod mtm = null;
		if(!methodMap.containsKey(clazz))
		{
			mtm = new MXTagMethod();
			// Only methods declared on clazz itself are seen, so tags on superclass methods are
			// not registered.
			Method[] mds = clazz.getDeclaredMethods();
			for (Method m : mds)
			{
				if(m.isAnnotationPresent(MXTag.class))
				{
					MXTag mt = m.getDeclaredAnnotation(MXTag.class);
					// With neither value nor intValue set, the key is "-1".
					if(mt.value().isEmpty())
					{
						mtm.addMethod(String.valueOf(mt.intValue()), m);
					}
					else
					{
						mtm.addMethod(mt.value(), m);
					}
				}
			}
			methodMap.put(clazz, mtm);
		}
		else
		{
			mtm = methodMap.get(clazz);
		}
		return mtm;
	}
	public static void remove(Class<?> clazz)
	{
		// The next createMXMethod call rescans the class.
		methodMap.remove(clazz);
	}
	public static void clear()
	{
		methodMap.clear();
	}
	
}
