/*
 * AspectJ around closure for LauncherController.goNext: run takes the controller and the join
 * point from the state array and calls goNext_aroundBody0 with them, returning null since goNext
 * is void.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LauncherController$AjcClosure1 extends AroundClosure {
   public LauncherController$AjcClosure1(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      LauncherController.goNext_aroundBody0((LauncherController)state[0], (JoinPoint)state[1]);
      return null;
   }
}
