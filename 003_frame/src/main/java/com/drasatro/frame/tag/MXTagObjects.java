/*
 * Registry mapping each target object to its MXTagObject; createMXObject adds an entry once and
 * returns the cached one afterwards, while getTagObject only looks up.
 */
package com.drasatro.frame.tag;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制标签对应的真实对象
 * @see MXTagContext
 */
public class MXTagObjects
{

	/**
	 * Keyed by the target's equals and hashCode, and holds each target until remove or clear is
	 * called.
	 */
	private static final Map<Object , MXTagObject> objectMap = new HashMap<>();

	public static final MXTagObject createMXObject(Object obj)
	{
		MXTagObject tagObject = null;
		if (objectMap.containsKey(obj))
		{
			tagObject = objectMap.get(obj);
		} else
		{
			tagObject = new MXTagObject(obj);
			objectMap.put(obj, tagObject);
		}
		return tagObject;
	}
	public static final MXTagObject getTagObject(Object obj)
	{
		return objectMap.get(obj);
	}

	public static void remove(Object obj)
	{
		objectMap.remove(obj);
	}

	public static void clear()
	{
		objectMap.clear();
	}
}
