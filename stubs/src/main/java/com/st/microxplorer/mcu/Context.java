/* Stand-in for the host program: a context of the MCU, such as a core, and how its code is generated. */
package com.st.microxplorer.mcu;

public class Context {

    private final String name;
    private final String genType;

    public Context(String name, String genType) {
        this.name = name;
        this.genType = genType;
    }

    public String getName() {
        return name;
    }

    public String getGenType() {
        return genType;
    }
}
