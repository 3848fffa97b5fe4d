/*
 * Runs as an AspectJ around closure: run reads the CateAppManager and the JoinPoint from the state
 * array, calls initialize_aroundBody0 with them, ignores args and returns null.
 */
package io.ixdenor.pc.extend.cashdesk.core.manager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CateAppManager$AjcClosure1 extends AroundClosure{

	public CateAppManager$AjcClosure1(Object[] args) {
		super(args);
	}
	
	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		CateAppManager.initialize_aroundBody0((CateAppManager) state[0], (JoinPoint)state[1]);
		return null;
	}

}
