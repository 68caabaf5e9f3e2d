/* Stand-in for the host program: the colours of the graphic chart. */
package com.st.microxplorer.customgui;

import java.awt.Color;

public enum STGraphicChart {
    Fuchsia(new Color(255, 0, 255)),
    BlackFG(Color.BLACK);

    private final Color color;

    STGraphicChart(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
