/*
 * Stand-in for the host program: the MCU, loaded from an MCU description of this stand-in's own
 * XML format (see the samples under stubs/src/main/resources/mcu).
 */
package com.st.microxplorer.mcu;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Mcu {

    /** Description A, used when no path is given. */
    public static final String DEFAULT_DESCRIPTION = "/mcu/A.xml";

    private final String name;
    private final List<IP> ips = new ArrayList<>();
    private final Map<String, Context> contexts = new HashMap<>();
    private final Set<String> pinsSet = new HashSet<>();

    private Mcu(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<IP> getIPs() {
        return ips;
    }

    public IP getIP(String instanceName) {
        for (IP ip : ips) {
            if (ip.getInstanceName().equals(instanceName)) {
                return ip;
            }
        }
        return null;
    }

    public Context getContext(String contextName) {
        return contexts.get(contextName);
    }

    public boolean isPinSet(String pin) {
        return pinsSet.contains(pin);
    }

    public void setPin(String pin, boolean set) {
        if (set) {
            pinsSet.add(pin);
        } else {
            pinsSet.remove(pin);
        }
    }

    /** Loads the description at this path, or description A when the path is null. */
    public static Mcu load(String path) throws Exception {
        try (InputStream in = path == null ? Mcu.class.getResourceAsStream(DEFAULT_DESCRIPTION) : new FileInputStream(path)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            Mcu mcu = new Mcu(root.getAttribute("name"));
            for (Element context : children(root, "Context")) {
                mcu.contexts.put(context.getAttribute("name"), new Context(context.getAttribute("genType")));
            }
            for (Element element : children(root, "IP")) {
                IP ip = new IP(element.getAttribute("name"), element.getAttribute("instance"));
                for (String context : words(element.getAttribute("contexts"))) {
                    ip.contexts.add(mcu.getContext(context));
                }
                mcu.add(ip);
            }
            for (Element element : children(root, "DMA")) {
                mcu.add(loadService(element, mcu));
            }
            return mcu;
        }
    }

    private void add(IP ip) {
        ip.mcu = this;
        ips.add(ip);
    }

    private static DMAService loadService(Element element, Mcu mcu) {
        String serviceName = element.getAttribute("name");
        DMAService dma = element.getAttribute("dmamux").equals("true") ? new DMAMuxService(serviceName) : new DMAService(serviceName);
        dma.fifo = element.getAttribute("fifo").equals("true");
        dma.splittable = element.getAttribute("splittable").equals("true");
        dma.independent = !element.getAttribute("independent").equals("false");
        dma.flowType = element.getAttribute("flowType");
        dma.memToMemControllerName = element.getAttribute("memToMem");

        // Each controller has flows "<controller>_<flow type><n>", shown as "<controller> <flow type> <n>".
        RefParameter instance = new RefParameter("Instance", dma.flowType, "list", null, 0, 0, true, ".*");
        for (Element controllerElement : children(element, "Controller")) {
            String controllerName = controllerElement.getAttribute("name");
            String userName = controllerElement.getAttribute("userName");
            DMAController controller = new DMAController(controllerName, userName.isEmpty() ? controllerName : userName, controllerElement.getAttribute("context"));
            controller.mcu = mcu;
            controller.contexts.add(mcu.getContext(controller.contextName));
            dma.controllers.add(controller);
            int first = (int) number(controllerElement.getAttribute("first"));
            for (int n = first; n < first + (int) number(controllerElement.getAttribute("flows")); n++) {
                DMAFlow flow = new DMAFlow(controllerName + "_" + dma.flowType + n, controllerName + " " + dma.flowType + " " + n, controllerName);
                dma.flows.add(flow);
                instance.possibleValues.add(new RefParameter.ParamValue(flow.getValue(), flow.getComment(), "", ""));
            }
        }
        dma.parameters.add(instance);
        for (Element parameter : children(element, "Parameter")) {
            dma.parameters.add(loadParameter(parameter));
        }
        for (Element setting : children(element, "Setting")) {
            dma.settings.add(loadParameter(setting));
        }

        // A request allows the flows it lists, where a controller's name stands for all its flows.
        for (Element request : children(element, "Request")) {
            DMAService.Definition definition = new DMAService.Definition(request.getAttribute("name"), request.getAttribute("instance"),
                    request.getAttribute("mandatory").equals("true"));
            for (DMAFlow flow : dma.flows) {
                List<String> listed = words(request.getAttribute("flows"));
                if (listed.isEmpty() || listed.contains(flow.getValue()) || listed.contains(flow.getControllerName())) {
                    definition.flows.add(flow.getValue());
                }
            }
            for (Element allowed : children(request, "Allowed")) {
                definition.allowed.put(allowed.getAttribute("param"), words(allowed.getAttribute("values")));
            }
            dma.definitions.put(definition.name, definition);
        }

        // The stored project: requests already configured, each on its flow.
        for (Element stored : children(element, "UserRequest")) {
            dma.addRequest(dma.definitions.get(stored.getAttribute("name")), dma.getFlow(stored.getAttribute("flow")));
        }
        return dma;
    }

    private static RefParameter loadParameter(Element element) {
        String requests = element.getAttribute("requests");
        RefParameter parameter = new RefParameter(element.getAttribute("name"), element.getAttribute("comment"),
                element.getAttribute("type").isEmpty() ? "list" : element.getAttribute("type"), element.getAttribute("default"),
                number(element.getAttribute("min")), number(element.getAttribute("max")), !element.getAttribute("visible").equals("false"),
                requests.isEmpty() ? ".*" : requests);
        for (Element value : children(element, "Value")) {
            parameter.possibleValues.add(new RefParameter.ParamValue(value.getAttribute("value"), value.getAttribute("comment"),
                    value.getAttribute("condition"), value.getAttribute("diagnostic")));
        }
        return parameter;
    }

    private static double number(String text) {
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static List<String> words(String text) {
        return text.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(text.trim().split("\\s+"));
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(tag)) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }
}
