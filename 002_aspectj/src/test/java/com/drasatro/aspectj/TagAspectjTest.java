/*
 * Checks that constructing a class marked @MXBindTag registers the new object with MXTagContext,
 * so that its @MXTag methods can be called afterwards by an int tag or a string tag.
 */
package com.drasatro.aspectj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drasatro.aspectj.annotation.MXBindTag;
import com.drasatro.frame.tag.MXTag;
import com.drasatro.frame.tag.MXTagContext;

import org.junit.Test;

public class TagAspectjTest {

    @MXBindTag
    static class Worker {
        @MXTag(intValue = 0)
        private String normal(String ip) {
            return "print " + ip;
        }

        @MXTag("empty")
        private String empty(String ip) {
            return "no paper " + ip;
        }
    }

    @Test
    public void newBoundObjectsDispatchTaggedMethods() {
        // Constructing the object is what registers it, because the tagNew advice in TestAspectj
        // wraps this constructor.
        Worker worker = new Worker();
        // Tag 0 comes from intValue = 0 on normal, so the int lookup calls that private method
        // with the argument array.
        assertEquals("print 10.0.0.9", MXTagContext.doMethod(worker, 0, new Object[]{"10.0.0.9"}));
        assertEquals("no paper 10.0.0.9", MXTagContext.getTagObject(worker).doMethod("empty", "10.0.0.9"));
        // No method is tagged 1, so the lookup gives null instead of throwing.
        assertNull(MXTagContext.doMethod(worker, 1, new Object[]{"10.0.0.9"}));
    }
}
