/* Stand-in for the host program: the configuration state icons, squares drawn in code. */
package com.st.microxplorer.customgui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum IconsList {
    ConfigOK(new Color(0, 160, 0)),
    ConfigIssue(Color.RED);

    private final Color color;

    IconsList(Color color) {
        this.color = color;
    }

    /** The icon's description is the constant's name. */
    public ImageIcon getIcon(int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        return new ImageIcon(image, name());
    }
}
