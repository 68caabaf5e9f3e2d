/* Stand-in for the host program: the registry of common component providers. */
package com.st.microxplorer.util;

import java.util.HashMap;
import java.util.Map;

public class CommonComponent {

    private static final Map<String, CommonComponentProvider> providers = new HashMap<>();

    public static void addProvider(String name, CommonComponentProvider provider) {
        providers.put(name, provider);
    }

    public static CommonComponentProvider getProvider(String name) {
        return providers.get(name);
    }
}
