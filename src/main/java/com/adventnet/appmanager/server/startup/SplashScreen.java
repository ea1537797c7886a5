/* The start-up splash window: the product logo with a status line and a progress bar that StartServer updates. */
package com.adventnet.appmanager.server.startup;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * An undecorated dialog showing the image, with the status line and progress bar below it.
 */
public class SplashScreen extends JDialog {
    private JLabel status = new JLabel(" ");
    private JProgressBar progress = new JProgressBar(0, 100);

    public SplashScreen(Frame owner, String imagePath, boolean modal) {
        super(owner, modal);
        setUndecorated(true);
        JPanel panel = new JPanel(new BorderLayout());
        // Backslashes become the platform's separator, so images\splash.png loads as
        // images/splash.png on Unix.
        panel.add(new JLabel(new ImageIcon(imagePath.replace('\\', java.io.File.separatorChar))), BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(status, BorderLayout.NORTH);
        bottom.add(progress, BorderLayout.SOUTH);
        panel.add(bottom, BorderLayout.SOUTH);
        getContentPane().add(panel);
        // Packing first gives the dialog its final size, so the centring below uses it.
        pack();
        setLocationRelativeTo(null);
    }

    public void showString(String msg) {
        status.setText(msg);
    }

    /**
     * The bar's range is 0 to 100; its model clamps other values, so 120 shows as 100.
     */
    public void showProgress(int percent) {
        progress.setValue(percent);
    }
}
