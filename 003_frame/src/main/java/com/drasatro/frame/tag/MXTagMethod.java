/*
 * Holds one class's tag-to-method table and runs a method by tag on a given instance through
 * MXObjectContext.proxyMethod.
 */
package com.drasatro.frame.tag;

import com.drasatro.frame.object.MXObjectContext;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 控制标签方法处理类
 */
public class MXTagMethod
{
	private Map<String, Method> methodMap = new HashMap<String, Method>();
	
	public void addMethod(String tag, Method m)
	{
		// Lets private tagged methods be called.
		m.setAccessible(true);
		methodMap.put(tag, m);
	}
	public void removeMethod(String tag)
	{
		methodMap.remove(tag);
	}
	public Object doMethod(Object obj, String tag, Object... args)
	{
		Method m = methodMap.get(tag);
		if(m == null)
		{
			// Unknown tags give null, indistinguishable from a null result.
			return null;
		}
		else
		{
			return MXObjectContext.proxyMethod(m, obj, args);
		}
	}
	public void clear()
	{
		methodMap.clear();
	}
}
