/*
 * Builds an anonymous Abc subclass whose setName stores into the inherited name field; both
 * classes print a marker line when finalized.
 */
package com.drasatro.frame.ztest;

/**
 * 只一个测试
 *
 */
public class TestData {

    public static String test = "aaaaaaaaaaa";

    private String name = "aaa";
    /**
     * Returns the instance with its name already set, so callers need not call setName.
     */
    public static Abc test() {
        Abc instance = new Abc() {

            @Override
            void setName(String name) {
                this.name = name;
            }
        };
        instance.setName("bbbbbbbbbbbbbb");
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaa");
        super.finalize();
    }
}
