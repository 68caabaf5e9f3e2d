/* Stand-in for the host program: a DMA request that the user configured, with its parameter values. */
package com.st.microxplorer.mcu;

import com.st.microxplorer.maingui.MicroXplorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDMARequest {

    public DMAService dma;
    final DMAService.Definition definition;
    private final String id;
    DMAFlow flow;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> displayValues = new HashMap<>();
    private final Map<String, String> wrongValues = new LinkedHashMap<>();
    private UserDMARequest genTriggeringRequest;
    private UserDMARequest syncTriggeringRequest;
    private List<UserDMARequest> eventCycle;

    UserDMARequest(DMAService dma, DMAService.Definition definition, String id, DMAFlow flow) {
        this.dma = dma;
        this.definition = definition;
        this.id = id;
        this.flow = flow;
    }

    /** A deep copy on the same flow, which stays mapped to this request. */
    UserDMARequest copy() {
        UserDMARequest copy = new UserDMARequest(dma, definition, id, flow);
        copy.values.putAll(values);
        copy.displayValues.putAll(displayValues);
        copy.wrongValues.putAll(wrongValues);
        copy.genTriggeringRequest = genTriggeringRequest;
        copy.syncTriggeringRequest = syncTriggeringRequest;
        return copy;
    }

    public String getRequestName() {
        return definition.name;
    }

    /** Unique in the service: the name, with "#n" for the n-th request of the same name. */
    public String getRequestNameId() {
        return id;
    }

    public String getFlowName() {
        return flow.getValue();
    }

    public boolean isMandatoryRequest() {
        return definition.mandatory;
    }

    /** Null when the parameter does not apply to this request. */
    public RefParameter getRequestParameter(String param) {
        RefParameter ref = dma.getLastRefParameter(param);
        return ref != null && ref.appliesTo(definition.name) ? ref : null;
    }

    public List<String> getParameterPossibleValues(String param) {
        if (param.equals("Instance")) {
            return definition.flows;
        }
        RefParameter ref = getRequestParameter(param);
        if (ref == null) {
            return Collections.emptyList();
        }
        List<String> allowed = definition.allowed.get(param);
        if (allowed != null) {
            return allowed;
        }
        List<String> possible = new ArrayList<>();
        for (RefParameter.ParamValue value : ref.getPossibleValues()) {
            possible.add(value.getValue());
        }
        return possible;
    }

    /** The reference default, or the first allowed value when the request does not allow it. */
    public String getRequestParameterDefaultValue(String param) {
        RefParameter ref = getRequestParameter(param);
        if (ref == null) {
            return null;
        }
        List<String> possible = getParameterPossibleValues(param);
        if (!possible.isEmpty() && !possible.contains(ref.getDefaultValue())) {
            return possible.get(0);
        }
        return ref.getDefaultValue();
    }

    /** The flow for "Instance"; the value set, else the default; null when the parameter does not apply. */
    public String getRequestParameterValue(String param) {
        if (param.equals("Instance")) {
            return flow.getValue();
        }
        if (getRequestParameter(param) == null) {
            return null;
        }
        String value = values.get(param);
        return value != null ? value : getRequestParameterDefaultValue(param);
    }

    /** A null value returns the parameter to its default. A change marks the project modified. */
    public void setRequestParameterValue(String param, String value) {
        String previous = getRequestParameterValue(param);
        if (value == null) {
            values.remove(param);
        } else {
            values.put(param, value);
        }
        displayValues.remove(param);
        if (previous == null ? getRequestParameterValue(param) != null : !previous.equals(getRequestParameterValue(param))) {
            MicroXplorer.getIMainFrame().getMainPanel().setModified();
        }
    }

    /** An integer as the user typed it, decimal or 0x hex. */
    public String getRequestParameterDisplayValue(String param) {
        String display = displayValues.get(param);
        return display != null ? display : getRequestParameterValue(param);
    }

    public void setRequestParameterDisplayValue(String param, String display) {
        boolean hex = display.startsWith("0x") || display.startsWith("0X");
        setRequestParameterValue(param, String.valueOf(Long.parseLong(hex ? display.substring(2) : display, hex ? 16 : 10)));
        displayValues.put(param, display);
    }

    public String getComment(String param, String value) {
        RefParameter.ParamValue paramValue = dma.getLastRefParameter(param).getParamValue(value);
        return paramValue == null ? value : paramValue.getComment();
    }

    /**
     * Conditions read "A=x & B=y | !PIN": "|" binds looser than "&", "A=x" holds when parameter A
     * has value x, and a bare name holds when that pin of the MCU is set. Empty never holds.
     */
    public boolean checkErrorCondition(String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return false;
        }
        for (String alternative : condition.split("\\|")) {
            boolean holds = true;
            for (String term : alternative.split("&")) {
                holds &= holds(term.trim());
            }
            if (holds) {
                return true;
            }
        }
        return false;
    }

    private boolean holds(String term) {
        if (term.startsWith("!")) {
            return !holds(term.substring(1).trim());
        }
        int equal = term.indexOf('=');
        if (equal < 0) {
            return dma.mcu.isPinSet(term);
        }
        return term.substring(equal + 1).trim().equals(getRequestParameterValue(term.substring(0, equal).trim()));
    }

    /** True when a value is recorded as wrong or a current value's error condition holds. */
    boolean hasError() {
        if (!wrongValues.isEmpty()) {
            return true;
        }
        for (RefParameter ref : dma.getAllRefParameters()) {
            RefParameter.ParamValue value = ref.getParamValue(getRequestParameterValue(ref.getName()));
            if (value != null && checkErrorCondition(value.getErrorCondition())) {
                return true;
            }
        }
        return false;
    }

    public String getWrongValue(String param) {
        return wrongValues.get(param);
    }

    public Map<String, String> getWrongValues() {
        return wrongValues;
    }

    public void setWrongValue(String param, String value) {
        wrongValues.put(param, value);
    }

    public void removeWrongValue(String param) {
        wrongValues.remove(param);
    }

    /** The flows of the panel's controllers that the request allows, true when free or its own. */
    public Map<String, Boolean> getDMAFlows(String panelId) {
        Map<String, Boolean> flows = new HashMap<>();
        for (DMAFlow candidate : dma.flowsOf(panelId)) {
            if (definition.flows.contains(candidate.getValue())) {
                flows.put(candidate.getValue(), candidate.isFreeFor(this));
            }
        }
        return flows;
    }

    /** Moves the request to a free flow that it allows; false, and no move, otherwise. */
    public boolean setDMAFlow(String value, String panelId) {
        DMAFlow target = dma.getFlow(value);
        if (target == null || !definition.flows.contains(value) || !target.isFreeFor(this)) {
            return false;
        }
        if (target != flow) {
            flow.mappedRequest = null;
            flow = target;
            target.mappedRequest = this;
            MicroXplorer.getIMainFrame().getMainPanel().setModified();
        }
        return true;
    }

    public boolean isMemoryToMemoryTransfer() {
        return "DMA_MEMORY_TO_MEMORY".equals(getRequestParameterValue("Direction"));
    }

    public boolean isDirectionEqualToMemoryToMemory() {
        return isMemoryToMemoryTransfer();
    }

    public boolean isFifoEnabled() {
        String fifoMode = getRequestParameterValue("FIFOMode");
        return fifoMode != null && fifoMode.contains("ENABLE");
    }

    public UserDMARequest getGenTriggeringRequest() {
        return genTriggeringRequest;
    }

    public void setGenTriggeringRequest(UserDMARequest request) {
        genTriggeringRequest = request;
    }

    public UserDMARequest getSyncTriggeringRequest() {
        return syncTriggeringRequest;
    }

    public void setSyncTriggeringRequest(UserDMARequest request) {
        syncTriggeringRequest = request;
    }

    /**
     * True when following the generation and synchronization triggers leads back to this request.
     * This request follows the links just set on it, every other request its current values.
     */
    public boolean createEventCycle() {
        eventCycle = findCycle(this, new ArrayList<UserDMARequest>());
        return eventCycle != null;
    }

    /** The requests behind the DMAMUX events that trigger this one; synchronization only while enabled. */
    private UserDMARequest[] triggers(boolean checked) {
        boolean sync = "ENABLE".equals(getRequestParameterValue("SyncEnable"));
        if (checked) {
            return new UserDMARequest[] { genTriggeringRequest, sync ? syncTriggeringRequest : null };
        }
        String gen = getRequestParameterValue("SignalID");
        String syncSignal = getRequestParameterValue("SyncSignalID");
        return new UserDMARequest[] {
                DMAMuxService.isDmamuxGenEvent(gen) ? dma.getRequestFromEvent(DMAMuxService.getDmamuxEventChannelNumber(gen)) : null,
                sync && DMAMuxService.isDmamuxSyncEvent(syncSignal) ? dma.getRequestFromEvent(DMAMuxService.getDmamuxEventChannelNumber(syncSignal)) : null };
    }

    private List<UserDMARequest> findCycle(UserDMARequest from, List<UserDMARequest> path) {
        path.add(from);
        for (UserDMARequest next : from.triggers(from == this)) {
            if (next == this) {
                path.add(this);
                return path;
            }
            if (next != null && !path.contains(next) && findCycle(next, path) != null) {
                return path;
            }
        }
        path.remove(path.size() - 1);
        return null;
    }

    /** The cycle found by createEventCycle, each request followed by the one that triggers it. */
    public String getEventCycleMessage() {
        StringBuilder message = new StringBuilder();
        for (UserDMARequest request : eventCycle) {
            message.append(message.length() == 0 ? "" : " triggered by ").append(request.getRequestName());
        }
        return message.toString();
    }
}
