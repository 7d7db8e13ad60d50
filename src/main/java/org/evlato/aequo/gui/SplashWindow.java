/*
 * Builds an undecorated splash frame with a logo image over a gradient panel and a small caption
 * line below, sized to its content and centered on screen; a test main shows it for ten seconds
 * and then disposes it.
 */
package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Splash window.
 *
 */
public class SplashWindow extends JFrame {

    public SplashWindow() {
        super();
        setUndecorated(true);
        GradientPanel panel = new GradientPanel(new BorderLayout());
        setContentPane(panel);
        Icon icon = new ImageIcon(getClass().getResource("/aequo-logo-256.png"));
        JLabel text = new JLabel(icon);
        text.setFont(text.getFont().deriveFont(30f));
        // The labels are non-opaque so the panel's own background shows through them.
        text.setOpaque(false);
        text.setBorder(new EmptyBorder(50, 100, 50, 100));
        panel.add(text, BorderLayout.CENTER);
        JLabel copyright = new JLabel(" (c) 2007 Example Labs ", SwingConstants.CENTER);
        // The caption font is derived from the logo label's font at 9 points, so both labels share
        // one font family.
        copyright.setFont(text.getFont().deriveFont(9f));
        copyright.setOpaque(false);
        copyright.setBorder(new EmptyBorder(10, 1, 1, 1));
        panel.add(copyright, BorderLayout.SOUTH);
        panel.setBorder(new LineBorder(Color.DARK_GRAY, 1));
        // pack lays out and sizes the frame before its preferred size is read for centering.
        pack();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension sd = getPreferredSize();
        // Centers on the default screen, for example a 1920x1080 screen and a 456x400 window give
        // the origin (732, 340).
        setBounds(  (d.width - sd.width) / 2, 
                    (d.height - sd.height) / 2, 
                    sd.width, 
                    sd.height);
    }

    // Test main
    public static void main(String[] arguments) throws Exception {
        SplashWindow w = new SplashWindow();
        w.setVisible(true);
        // Blocks only the main thread, while the frame stays shown and painted on the event
        // thread.
        Thread.sleep(10000);
        w.dispose();
    }
    
}
