/* Stand-in for the host program: a DMA controller of a DMA service, in one context of the MCU. */
package com.st.microxplorer.mcu;

public class DMAController extends IP {

    private final String userName;
    final String contextName;

    DMAController(String instanceName, String userName, String contextName) {
        super("DMA", instanceName);
        this.userName = userName;
        this.contextName = contextName;
    }

    public String getUserName() {
        return userName;
    }
}
