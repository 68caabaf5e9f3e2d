/* Stand-in for the host program: a context of the MCU, such as a core, and how its code is generated. */
package com.st.microxplorer.mcu;

public class Context {

    private final String genType;

    Context(String genType) {
        this.genType = genType;
    }

    public String getGenType() {
        return genType;
    }
}
