/* Stand-in for the host program: a signal on a pin of the MCU. */
package com.st.microxplorer.mcu;

public class Signal {

    private final String name;

    public Signal(String name) {
        this.name = name;
    }

    public boolean isEXTISignal() {
        return name.startsWith("EXTI");
    }
}
