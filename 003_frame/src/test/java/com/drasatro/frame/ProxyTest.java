/*
 * Checks MXProxyHandler and MXProxyHandlerSimple. A filter task selects methods with filter, can
 * veto a call through validate, and has doTask run only for allowed calls. A target that
 * implements MXProxyTarget takes its proxied calls through its own invoke. The simple handler
 * calls a method by its name.
 */
package com.drasatro.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drasatro.frame.aop.MXProxyFilterTask;
import com.drasatro.frame.aop.MXProxyHandler;
import com.drasatro.frame.aop.MXProxyHandlerSimple;
import com.drasatro.frame.aop.MXProxyTarget;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProxyTest {

    public interface Greeter {
        String greet(String name);
    }

    public static class SimpleGreeter implements Greeter {
        @Override
        public String greet(String name) {
            return "hi " + name;
        }
    }

    @Test
    public void filterTaskGuardsProxiedCalls() {
        MXProxyHandler<Greeter> handler = MXProxyHandler.getNewInstance(new SimpleGreeter());
        List<String> log = new ArrayList<>();
        // The filter sees only greet calls, bob is vetoed, and doTask logs the name of each call
        // that is allowed.
        handler.addFilterTask(new MXProxyFilterTask() {
            @Override
            public boolean filter(Method method) {
                return method.getName().equals("greet");
            }

            @Override
            public boolean validate(Object proxy, Method method, Object[] args) {
                return !"bob".equals(args[0]);
            }

            @Override
            public void doTask(Object proxy, Method method, Object[] args) {
                log.add((String) args[0]);
            }
        });
        Greeter greeter = handler.getProxy();
        assertEquals("hi ann", greeter.greet("ann"));
        // The vetoed call never reaches SimpleGreeter, and the proxy returns null.
        assertNull(greeter.greet("bob"));
        // Only ann was logged, so a vetoed call skips doTask as well as the target.
        assertEquals(List.of("ann"), log);
    }

    public interface Counter {
        int count();
    }

    @Test
    public void aVetoedCallWithAPrimitiveResultGivesItsDefault() {
        // Counter has a single method, so a lambda can serve as the target.
        MXProxyHandler<Counter> handler = MXProxyHandler.getNewInstance((Counter) () -> 7);
        handler.addFilterTask(new MXProxyFilterTask() {
            @Override
            public boolean filter(Method method) {
                return true;
            }

            @Override
            public boolean validate(Object proxy, Method method, Object[] args) {
                return false;
            }

            @Override
            public void doTask(Object proxy, Method method, Object[] args) {
            }
        });
        // A vetoed method returning int cannot return null, so the proxy gives the default 0 and
        // the unboxing does not fail.
        assertEquals(0, handler.<Counter>getProxy().count());
    }

    public static class SelfHandled implements Greeter, MXProxyTarget {
        @Override
        public String greet(String name) {
            return "direct";
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return method.getName() + ":" + args[0];
        }
    }

    @Test
    public void proxyTargetHandlesItsOwnCallsAndSimpleHandlerCallsByName() {
        // The interface is passed in explicitly. The call goes to SelfHandled.invoke, so greet's
        // own body, which returns direct, is bypassed.
        Greeter greeter = MXProxyHandler.getNewInstance(new SelfHandled(), Greeter.class).getProxy();
        assertEquals("greet:ann", greeter.greet("ann"));
        // Looks greet up by name and passes joe, which gives the real method's result.
        assertEquals("hi joe", new MXProxyHandlerSimple<>(new SimpleGreeter()).doMethod("greet", "joe"));
    }
}
