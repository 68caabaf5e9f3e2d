/* Stand-in for the host program: an IP of the MCU, with the DMA services that serve it. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class IP {

    private final String name;
    private final String instanceName;
    final List<Context> contexts = new ArrayList<>();
    Mcu mcu;

    IP(String name, String instanceName) {
        this.name = name;
        this.instanceName = instanceName;
    }

    public String getName() {
        return name;
    }

    public String getInstanceName() {
        return instanceName;
    }

    /** The services that have DMA requests for this instance; null when none has. */
    public DMAServiceSet getDMAServiceSet() {
        List<DMAService> serving = new ArrayList<>();
        for (IP ip : mcu.getIPs()) {
            if (ip instanceof DMAService && ((DMAService) ip).serves(instanceName)) {
                serving.add((DMAService) ip);
            }
        }
        return serving.isEmpty() ? null : new DMAServiceSet(serving);
    }

    public DMAService getV2DMAServiceIfPossible(IP ip) {
        DMAServiceSet set = ip.getDMAServiceSet();
        return set == null ? null : set.getDMAServiceList().get(0);
    }

    public ContextAllowed getContextAllowed() {
        return new ContextAllowed();
    }

    public class ContextAllowed {

        public List<Context> getContextsContainingIP() {
            return contexts;
        }
    }
}
