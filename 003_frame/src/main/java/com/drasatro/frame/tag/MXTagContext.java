/*
 * Static entry point: initTarget registers an object and builds its tag table, and each doMethod
 * overload finds that registered object and runs the method stored under the given tag.
 */
package com.drasatro.frame.tag;

/**
 * 标签上下文，借助此方法给任何一个类注册标签并使用该标签
 * <p>
 * @category MXTag
 */
public class MXTagContext
{
	public static final MXTagObject initTarget(Object target)
	{
		return MXTagObjects.createMXObject(target);
	}
	
	public static final MXTagObject getTagObject(Object target)
	{
		return MXTagObjects.getTagObject(target);
	}
	
	public static final Object doMethod(Object target, String tag,
			Object[] args)
	{
		// Requires an earlier initTarget for this target, as getTagObject only looks up and never
		// creates.
		return MXTagObjects.getTagObject(target).doMethod(tag, args);
	}
	public static final Object doMethod(Object target, String tag)
	{
		return MXTagObjects.getTagObject(target).doMethod(tag, new Object[0]);
	}
	public static final Object doMethod(Object target, int tag, Object[] args)
	{
		return MXTagObjects.getTagObject(target).doMethod(tag, args);
	}
	public static final Object doMethod(Object target, int tag)
	{
		return MXTagObjects.getTagObject(target).doMethod(tag, new Object[0]);
	}
}
