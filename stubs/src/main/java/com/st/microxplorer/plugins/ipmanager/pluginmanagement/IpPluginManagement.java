/* Stand-in for the host program: registers plug-in classes and creates the plug-in of an IP. */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

public class IpPluginManagement {

    private static final Map<String, Class> views = new LinkedHashMap<>();

    public static void registerViewForDebug(Class pluginClass, String ipMatch) {
        views.put(ipMatch, pluginClass);
    }

    /**
     * Creates the registered plug-in whose pattern matches the IP's name, hands it the IP and the
     * window, enables it and computes its state; null when none matches.
     */
    public static IPUIPlugin createPlugin(IP ip, Window parent) throws ReflectiveOperationException {
        for (Map.Entry<String, Class> view : views.entrySet()) {
            if (ip.getName().matches(view.getKey())) {
                IPUIPlugin plugin = (IPUIPlugin) view.getValue().getDeclaredConstructor().newInstance();
                plugin.join(ip, parent);
                plugin.onEnable();
                plugin.setConfigurationState();
                return plugin;
            }
        }
        return null;
    }
}
