/* Stand-in for the host program: the DMA services serving an IP, or given to it; it delegates to them. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMAServiceSet {

    private final List<DMAService> services;

    public DMAServiceSet(DMAService dma) {
        this(Arrays.asList(dma));
    }

    DMAServiceSet(List<DMAService> services) {
        this.services = new ArrayList<>(services);
    }

    public void sort() {
        services.sort(Comparator.comparing(DMAService::getName));
    }

    public List<DMAService> getDMAServiceList() {
        return services;
    }

    public boolean isDMASupported(String instance) {
        for (DMAService service : services) {
            if (service.serves(instance)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFifo() {
        for (DMAService service : services) {
            if (service.hasFifo()) {
                return true;
            }
        }
        return false;
    }

    public String getFlowType() {
        return services.get(0).flowType;
    }

    public boolean configurationError(String scope) {
        for (DMAService service : services) {
            if (service.configurationError(scope)) {
                return true;
            }
        }
        return false;
    }

    public List<UserDMARequest> getUserPeripheralRequests(String instance) {
        List<UserDMARequest> requests = new ArrayList<>();
        for (DMAService service : services) {
            requests.addAll(service.getUserPeripheralRequests(instance));
        }
        return requests;
    }

    public Map<String, Boolean> getAllPeripheralDMARequests(String instance) {
        Map<String, Boolean> requests = new HashMap<>();
        for (DMAService service : services) {
            for (Map.Entry<String, Boolean> request : service.getPeripheralDMARequests(instance).entrySet()) {
                requests.merge(request.getKey(), request.getValue(), Boolean::logicalOr);
            }
        }
        return requests;
    }

    /** The flows of every service for the request, keyed by their comment, true when free or its own. */
    public Map<String, Boolean> getDMAFlows(UserDMARequest request) {
        Map<String, Boolean> flows = new HashMap<>();
        for (DMAService service : services) {
            for (DMAFlow flow : service.getFlows(request.getRequestName())) {
                flows.put(flow.getComment(), flow.isFreeFor(request));
            }
        }
        return flows;
    }

    public DMAService getDMAServiceForSpecifiedFlow(String flow) {
        for (DMAService service : services) {
            if (service.getFlow(flow) != null) {
                return service;
            }
        }
        return null;
    }

    public UserDMARequest addRequest(String requestName, String panelId) {
        for (DMAService service : services) {
            UserDMARequest request = service.addControllerRequest(requestName, panelId);
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    public void deleteRequest(UserDMARequest request) {
        request.dma.deleteRequest(request);
    }

    public Object storeConfiguration(String scope) {
        DMAService.Configuration configuration = new DMAService.Configuration(scope);
        for (DMAService service : services) {
            service.store(configuration);
        }
        return configuration;
    }
}
