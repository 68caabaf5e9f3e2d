/* Stand-in for the host program: a DMA service, its controllers, flows, parameters and requests. */
package com.st.microxplorer.mcu;

import com.st.microxplorer.maingui.MicroXplorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class DMAService extends IP {

    /** The panel id of the memory-to-memory panel. */
    private static final String MEM_TO_MEM_PANEL = "MemToMem";

    final List<DMAController> controllers = new ArrayList<>();
    final List<DMAFlow> flows = new ArrayList<>();
    final List<RefParameter> parameters = new ArrayList<>();
    final List<RefParameter> settings = new ArrayList<>();
    final Map<String, Definition> definitions = new LinkedHashMap<>();
    private final List<UserDMARequest> userRequests = new ArrayList<>();
    boolean fifo;
    boolean splittable;
    boolean independent;
    String flowType;
    String memToMemControllerName;

    DMAService(String name) {
        super(name, name);
    }

    /** What the description says of a request: its peripheral, flows, allowed values. */
    static class Definition {
        final String name;
        final String instance;
        final boolean mandatory;
        final List<String> flows = new ArrayList<>();
        final Map<String, List<String>> allowed = new HashMap<>();

        Definition(String name, String instance, boolean mandatory) {
            this.name = name;
            this.instance = instance;
            this.mandatory = mandatory;
        }

        /** A request that may do memory-to-memory transfers can be added several times. */
        boolean isRepeatable() {
            List<String> directions = allowed.get("Direction");
            return directions != null && directions.contains("DMA_MEMORY_TO_MEMORY");
        }
    }

    /** A copy of the requests of a scope, per service. */
    static class Configuration {
        final String scope;
        final Map<DMAService, List<UserDMARequest>> requests = new LinkedHashMap<>();

        Configuration(String scope) {
            this.scope = scope;
        }
    }

    boolean serves(String instance) {
        for (Definition definition : definitions.values()) {
            if (definition.instance.equals(instance)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDmamux() {
        return this instanceof DMAMuxService;
    }

    public boolean hasFifo() {
        return fifo;
    }

    public boolean isSplittable() {
        return splittable;
    }

    public boolean areControllersIndependent() {
        return independent;
    }

    public boolean hasUniqueContext() {
        Set<String> contexts = new HashSet<>();
        for (DMAController controller : controllers) {
            contexts.add(controller.contextName);
        }
        return contexts.size() == 1;
    }

    public boolean hasOnlyDeviceTreeContext() {
        for (DMAController controller : controllers) {
            if (mcu.getContext(controller.contextName).getGenType().equals("CUBE")) {
                return false;
            }
        }
        return true;
    }

    public String getMergedControllerName() {
        List<String> names = new ArrayList<>();
        for (DMAController controller : controllers) {
            names.add(controller.getInstanceName());
        }
        return String.join(",", names);
    }

    public String getMemToMemControllerName() {
        return memToMemControllerName;
    }

    public List<DMAController> getControllers() {
        return controllers;
    }

    public DMAController getDMAController(String name) {
        for (DMAController controller : controllers) {
            if (controller.getInstanceName().equals(name)) {
                return controller;
            }
        }
        return null;
    }

    /** "DMA1 Context" gives a mode whose set holds DMA1's context; null for any other name. */
    public Mode getMode(String name) {
        for (DMAController controller : controllers) {
            if (name.equals(controller.getInstanceName() + " Context")) {
                return new Mode(name, Collections.singletonList(new Mode(controller.contextName, Collections.<Mode>emptyList())));
            }
        }
        return null;
    }

    /** The controllers that a panel id names (comma separated); all of them for any other id. */
    private List<String> controllersOf(String panelId) {
        List<String> names = new ArrayList<>();
        for (String name : (panelId.equals(MEM_TO_MEM_PANEL) ? memToMemControllerName : panelId).split(",")) {
            if (getDMAController(name.trim()) == null) {
                return null;
            }
            names.add(name.trim());
        }
        return names;
    }

    List<DMAFlow> flowsOf(String panelId) {
        List<String> names = controllersOf(panelId);
        List<DMAFlow> scoped = new ArrayList<>();
        for (DMAFlow flow : flows) {
            if (names == null || names.contains(flow.getControllerName())) {
                scoped.add(flow);
            }
        }
        return scoped;
    }

    DMAFlow getFlow(String value) {
        for (DMAFlow flow : flows) {
            if (flow.getValue().equals(value)) {
                return flow;
            }
        }
        return null;
    }

    /** The flows that the request allows. */
    public List<DMAFlow> getFlows(String requestName) {
        List<DMAFlow> allowed = new ArrayList<>();
        Definition definition = definitions.get(requestName);
        for (DMAFlow flow : flows) {
            if (definition != null && definition.flows.contains(flow.getValue())) {
                allowed.add(flow);
            }
        }
        return allowed;
    }

    /** The request on DMAMUX channel n: channels follow the flows in order. */
    public UserDMARequest getRequestFromEvent(int channel) {
        return channel < flows.size() ? flows.get(channel).getMappedRequest() : null;
    }

    /** True when the two requests cannot both have a flow: together they allow fewer than two. */
    public boolean incompatibleRequests(String request1, String request2) {
        if (request1.equals(request2) || !definitions.containsKey(request1) || !definitions.containsKey(request2)) {
            return false;
        }
        Set<String> union = new HashSet<>(definitions.get(request1).flows);
        union.addAll(definitions.get(request2).flows);
        return union.size() < 2;
    }

    /** The service, a controller list, the memory-to-memory panel or a peripheral instance. */
    private boolean inScope(UserDMARequest request, String scope) {
        if (scope.equals(getInstanceName())) {
            return true;
        }
        if (scope.equals(MEM_TO_MEM_PANEL)) {
            return request.isMemoryToMemoryTransfer();
        }
        List<String> names = controllersOf(scope);
        return names != null ? names.contains(request.flow.getControllerName()) : request.definition.instance.equals(scope);
    }

    private DMAFlow freeFlow(Definition definition, String panelId) {
        for (DMAFlow flow : flowsOf(panelId)) {
            if (flow.mappedRequest == null && definition.flows.contains(flow.getValue())) {
                return flow;
            }
        }
        return null;
    }

    private boolean inUse(String requestName) {
        for (UserDMARequest request : userRequests) {
            if (request.getRequestName().equals(requestName)) {
                return true;
            }
        }
        return false;
    }

    /** Not used yet, unless repeatable, and, when checkFlows, with a free flow in the panel. */
    public boolean isAvailable(String requestName, String panelId, boolean checkFlows) {
        Definition definition = definitions.get(requestName);
        return definition != null && (definition.isRepeatable() || !inUse(requestName))
                && (!checkFlows || freeFlow(definition, panelId) != null);
    }

    /** The requests of the panel's controllers, except memory-to-memory ones, with their availability. */
    public Map<String, Boolean> getAllControllerDMARequests(String panelId) {
        Map<String, Boolean> requests = new HashMap<>();
        for (Definition definition : definitions.values()) {
            for (DMAFlow flow : flowsOf(panelId)) {
                if (!definition.isRepeatable() && definition.flows.contains(flow.getValue())) {
                    requests.put(definition.name, isAvailable(definition.name, panelId, true));
                    break;
                }
            }
        }
        return requests;
    }

    Map<String, Boolean> getPeripheralDMARequests(String instance) {
        Map<String, Boolean> requests = new HashMap<>();
        for (Definition definition : definitions.values()) {
            if (definition.instance.equals(instance)) {
                requests.put(definition.name, isAvailable(definition.name, instance, true));
            }
        }
        return requests;
    }

    /** Adds the request on the first free flow of the panel; null when it is not available. */
    public UserDMARequest addControllerRequest(String requestName, String panelId) {
        if (!isAvailable(requestName, panelId, true)) {
            return null;
        }
        Definition definition = definitions.get(requestName);
        UserDMARequest request = addRequest(definition, freeFlow(definition, panelId));
        MicroXplorer.getIMainFrame().getMainPanel().setModified();
        return request;
    }

    UserDMARequest addRequest(Definition definition, DMAFlow flow) {
        String id = definition.name;
        for (int n = 2; findRequest(id) != null; n++) {
            id = definition.name + "#" + n;
        }
        UserDMARequest request = new UserDMARequest(this, definition, id, flow);
        flow.mappedRequest = request;
        userRequests.add(request);
        return request;
    }

    public void deleteRequest(UserDMARequest request) {
        if (userRequests.remove(request)) {
            if (request.flow.mappedRequest == request) {
                request.flow.mappedRequest = null;
            }
            MicroXplorer.getIMainFrame().getMainPanel().setModified();
        }
    }

    private UserDMARequest findRequest(String requestId) {
        for (UserDMARequest request : userRequests) {
            if (request.getRequestNameId().equals(requestId)) {
                return request;
            }
        }
        return null;
    }

    public List<UserDMARequest> getUserRequests() {
        return userRequests;
    }

    public List<UserDMARequest> getUserControllerRequests(String panelId) {
        return userRequests(request -> inScope(request, panelId) && !request.isMemoryToMemoryTransfer());
    }

    public List<UserDMARequest> getUserMemoryToMemoryRequests() {
        return userRequests(UserDMARequest::isMemoryToMemoryTransfer);
    }

    List<UserDMARequest> getUserPeripheralRequests(String instance) {
        return userRequests(request -> request.definition.instance.equals(instance));
    }

    private List<UserDMARequest> userRequests(Predicate<UserDMARequest> filter) {
        List<UserDMARequest> requests = new ArrayList<>();
        for (UserDMARequest request : userRequests) {
            if (filter.test(request)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** True when a request of the scope has a wrong value or a value whose error condition holds. */
    public boolean configurationError(String scope) {
        for (UserDMARequest request : userRequests) {
            if (inScope(request, scope) && request.hasError()) {
                return true;
            }
        }
        return false;
    }

    public Object storeConfiguration(String scope) {
        Configuration configuration = new Configuration(scope);
        store(configuration);
        return configuration;
    }

    void store(Configuration configuration) {
        List<UserDMARequest> copies = new ArrayList<>();
        for (UserDMARequest request : userRequests) {
            if (inScope(request, configuration.scope)) {
                copies.add(request.copy());
            }
        }
        configuration.requests.put(this, copies);
    }

    /** Puts back, in every service of the configuration, the requests of its scope as stored. */
    public void restoreConfiguration(Object stored) {
        Configuration configuration = (Configuration) stored;
        for (Map.Entry<DMAService, List<UserDMARequest>> entry : configuration.requests.entrySet()) {
            DMAService service = entry.getKey();
            for (UserDMARequest request : new ArrayList<>(service.userRequests)) {
                if (service.inScope(request, configuration.scope)) {
                    service.deleteRequest(request);
                }
            }
            for (UserDMARequest copy : entry.getValue()) {
                UserDMARequest request = copy.copy();
                request.flow.mappedRequest = request;
                service.userRequests.add(request);
            }
        }
    }

    public List<RefParameter> getAllRefParameters() {
        return parameters;
    }

    public RefParameter getLastRefParameter(String name) {
        RefParameter last = null;
        for (RefParameter parameter : parameters) {
            if (parameter.getName().equals(name)) {
                last = parameter;
            }
        }
        return last;
    }

    /** A setting of the service, else a request parameter. */
    public RefParameter getParameter(String name) {
        for (RefParameter setting : settings) {
            if (setting.getName().equals(name)) {
                return setting;
            }
        }
        return getLastRefParameter(name);
    }

    /** The value of a setting of the service: the description gives it as its default. */
    public String getParameterValue(RefParameter parameter) {
        return parameter.getDefaultValue();
    }

    public String getParameterValue(RefParameter parameter, String requestId) {
        UserDMARequest request = findRequest(requestId);
        return request == null || parameter == null ? null : request.getRequestParameterValue(parameter.getName());
    }

    public String getParameterDefaultValue(String param, String requestId) {
        UserDMARequest request = findRequest(requestId);
        return request == null ? null : request.getRequestParameterDefaultValue(param);
    }

    public void setParameterValue(String param, String value, String requestId) {
        findRequest(requestId).setRequestParameterValue(param, value);
    }

    public String getDMARequestParameterValue(UserDMARequest request, String param) {
        return request.getRequestParameterValue(param);
    }

    /** The parameters are read from the description each time: there is no cache to clear. */
    public void clearRefParameterCache() {
    }
}
