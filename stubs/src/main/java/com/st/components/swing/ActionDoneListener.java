/* Stand-in for the host program: the listener of the OK / Apply / Cancel buttons of an IP dialog. */
package com.st.components.swing;

public interface ActionDoneListener {

    String OK = "OK";
    String APPLY = "APPLY";
    String CANCEL = "CANCEL";
    String UPDATE = "UPDATE";
    String RESTORE = "RESTORE";

    void done(Object action, Object ip);

    void done(Object action, Object ip, Object component);
}
