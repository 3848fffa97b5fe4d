/*
 * Holds only a serial port name, set through the constructor; declaring that constructor means the
 * class has no no-argument constructor.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 客显设置里的一个串口。
 */
public class CustomerDisplayData {

    private String name = "";

    public CustomerDisplayData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
