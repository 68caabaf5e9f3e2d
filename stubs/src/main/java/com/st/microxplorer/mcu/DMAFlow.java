/* Stand-in for the host program: a stream or channel of a DMA controller and the request mapped on it. */
package com.st.microxplorer.mcu;

public class DMAFlow {

    private final String value;
    private final String comment;
    private final String controllerName;
    UserDMARequest mappedRequest;

    DMAFlow(String value, String comment, String controllerName) {
        this.value = value;
        this.comment = comment;
        this.controllerName = controllerName;
    }

    public String getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public String getControllerName() {
        return controllerName;
    }

    public UserDMARequest getMappedRequest() {
        return mappedRequest;
    }

    /** True when no request is mapped on the flow, or this one is. */
    boolean isFreeFor(UserDMARequest request) {
        return mappedRequest == null || mappedRequest == request;
    }
}
