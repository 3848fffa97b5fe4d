/*
 * Holds the handler, card text and join point captured by LoginCardScanHandler.scan, and runs
 * scanBody with them when the aspect proceeds.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LoginCardScanClosure extends AroundClosure {
   public LoginCardScanClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])this.state;
      LoginCardScanHandler.scanBody((LoginCardScanHandler)state[0], (String)state[1], (JoinPoint)state[2]);
      return null;
   }
}
