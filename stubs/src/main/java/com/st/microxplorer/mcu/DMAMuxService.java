/* Stand-in for the host program: a DMA service behind a DMAMUX, whose channels raise events. */
package com.st.microxplorer.mcu;

public class DMAMuxService extends DMAService {

    DMAMuxService(String name) {
        super(name);
    }

    /** Generator signal values read "GEN_DMAMUX_CHn_EVT". */
    public static boolean isDmamuxGenEvent(String value) {
        return value != null && value.matches("GEN_DMAMUX_CH\\d+_EVT");
    }

    /** Synchronization signal values read "SYNC_DMAMUX_CHn_EVT". */
    public static boolean isDmamuxSyncEvent(String value) {
        return value != null && value.matches("SYNC_DMAMUX_CH\\d+_EVT");
    }

    public static int getDmamuxEventChannelNumber(String value) {
        return Integer.parseInt(value.replaceAll("\\D", ""));
    }
}
