package com.drasatro.frame.reflection;

/**
 * An object that hands out its class's reflection data.
 */
public interface MXClassReflectionable {
	MXClassReflection getReflection();
}
