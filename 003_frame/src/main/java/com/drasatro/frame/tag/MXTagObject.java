/*
 * Pairs one target with its class's shared tag table so callers pass only a tag and arguments.
 */
package com.drasatro.frame.tag;

/**
 * 标签对象
 * @see MXTag
 * @see MXTagContext
 */
public class MXTagObject
{
	private Object obj;
	private MXTagMethod method;

	public MXTagObject(Object obj)
	{
		super();
		this.obj = obj;
		method = MXTagMethods.createMXMethod(obj.getClass());
	}

	public Object doMethod(String tag, Object... args)
	{
		return method.doMethod(obj, tag, args);
	}
	public Object doMethod(int tag, Object... args)
	{
		// Int tags match keys made from intValue, e.g. 5 becomes "5".
		return method.doMethod(obj,String.valueOf(tag), args);
	}

}
