/* The server's icon in the desktop's system tray: shows that the server is starting, then that it has started.
 * Where there is no desktop tray (headless or unsupported), nothing is shown. */
package com.adventnet.appmanager.server.startup;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

public class AMUtilsTrayIcon {
    private static TrayIcon icon = null;

    public static void main(String[] args) {
        try {
            if (!SystemTray.isSupported()) {
                return;
            }
            icon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), System.getProperty("product.name", "Server") + " is starting");
            icon.setImageAutoSize(true);
            SystemTray.getSystemTray().add(icon);
        } catch (Exception e) {
            icon = null;
        }
    }

    public static void serverStarted() {
        if (icon != null) {
            icon.setToolTip(System.getProperty("product.name", "Server") + " is running");
        }
    }
}
