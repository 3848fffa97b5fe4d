/*
 * Checks that objects made by CheckTest's factory methods and stored in MXObjectContext are
 * injected into a Controller.
 */
package com.drasatro.frame;

import static org.junit.Assert.assertEquals;

import com.drasatro.frame.object.MXObjectContext;
import com.drasatro.frame.ztest.object.controller.Controller;
import com.drasatro.frame.ztest.object.create.CheckTest;
import com.drasatro.frame.ztest.object.data.UserData;

import org.junit.Test;

public class ObjectContextTest {

    @Test
    public void beansMadeByCheckTestAreInjectedIntoController() {
        CheckTest check = new CheckTest();
        // user1 is stored before user2 because user2's factory takes user1 as its argument.
        MXObjectContext.setValue("user1", MXObjectContext.proxyMethod("user1", check));
        UserData user1 = MXObjectContext.getValue("user1");
        MXObjectContext.setValue("user2", MXObjectContext.proxyMethod("user2", check, user1));
        // both parameters come from the pool by their @MXResource keys
        MXObjectContext.setValue("userDatas", MXObjectContext.proxyMethod("userDatas", check));

        // The controller is created only after all three keys are in the pool, so injection can
        // find each of them.
        Controller controller = new Controller();
        MXObjectContext.injectThis(controller);
        assertEquals("hello testuser", controller.getHello());
        // say() runs with the injected values before user2 is read back from the pool.
        controller.say();
        UserData user2 = MXObjectContext.getValue("user2");
        assertEquals("1234562", user2.getPassword());
    }
}
