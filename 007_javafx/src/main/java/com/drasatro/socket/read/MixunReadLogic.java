package com.drasatro.socket.read;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method (worker, MixunSocketData&lt;String&gt;) of a {@link MixunReadInject} as the
 * handler of the frames with this action.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MixunReadLogic {
	int value();
}
