/*
 * Abstract base for objects carrying a name that subclasses set; prints a marker line when
 * finalized.
 */
package com.drasatro.frame.ztest;

public abstract class Abc {
    protected String name;
    abstract void setName(String name);

    @Override
    protected void finalize() throws Throwable {
        System.out.println("bbbbbbbbbbbbbb");
        super.finalize();
    }
}
