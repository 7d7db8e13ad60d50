/*
 * Builds a modal, always-on-top dialog with two logo images, the application version read from a
 * classpath properties file and a footer label, then centres it on screen. The constructor loads
 * the properties first so the version label can use them. LinePanel draws the orange rules on
 * either side of the top logo, and main shows the dialog on its own.
 */
package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * <b>About Aequo</b> window.
 */
public class AboutWindow extends JDialog {

    /**
     * Default constructor
     */
    public AboutWindow() {
        super();

        // On an IOException the stack trace is printed and the properties stay empty, so the
        // version label reads "Version null".
        Properties appInfo = new Properties();
        try {
            InputStream is = getClass().getResourceAsStream("/META-INF/appinfo.properties");
            try {
                appInfo.load(is);
            } finally {
                // Closing in finally releases the stream even when load throws.
                is.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        setModal(true);
        setAlwaysOnTop(true);
        
        GradientPanel panel = new GradientPanel(new BorderLayout());
        setContentPane(panel);

        // Horizontal box: rule, logo, rule.
        Box ahPanel = new Box(BoxLayout.X_AXIS);
        ahPanel.setOpaque(false);
        
        LinePanel line1 = new LinePanel();
        ahPanel.add(line1);
        
        Icon ahIcon = new ImageIcon(getClass().getResource("/ah-logo-256-t.png"));
        JLabel ahLabel = new JLabel(ahIcon);
        ahLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ahLabel.addMouseListener(new URLLink("http://www.studio.example", this));
        // Pinning the logo's maximum to its preferred size keeps BoxLayout from stretching it, so
        // the spare width goes to the two line panels.
        ahLabel.setMaximumSize(ahLabel.getPreferredSize());
        ahPanel.add(ahLabel);
        
        LinePanel line2 = new LinePanel();
        ahPanel.add(line2);
        
        panel.add(ahPanel, BorderLayout.NORTH);
        
        Box center = new Box(BoxLayout.Y_AXIS);
        center.setOpaque(false);
        center.setBorder(new EmptyBorder(25, 50, 25, 50));
        
        panel.add(center, BorderLayout.CENTER);
        
        Icon aequoIcon = new ImageIcon(getClass().getResource("/aequo-logo-256.png"));
        JLabel aequoLabel = new JLabel(aequoIcon, SwingConstants.CENTER);
        aequoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        aequoLabel.addMouseListener(new URLLink("http://app.studio.example", this));
        aequoLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
        aequoLabel.setOpaque(false);
        // An X alignment of 0.5 centres the label inside the vertical box; the footer sits in
        // BorderLayout.SOUTH and relies on SwingConstants.CENTER instead.
        aequoLabel.setAlignmentX(0.5f);
        center.add(aequoLabel);

        JLabel version = new JLabel("Version " + appInfo.getProperty("app.version"));
        version.setFont(version.getFont().deriveFont(9f));
        version.setOpaque(false);
        version.setAlignmentX(0.5f);
        version.setBorder(new EmptyBorder(10, 1, 1, 1));
        center.add(version);
        
        JLabel copyright = new JLabel(" (c) 2007 Sample Studio ", SwingConstants.CENTER);
        copyright.setFont(copyright.getFont().deriveFont(9f));
        copyright.setOpaque(false);
        copyright.setBorder(new EmptyBorder(10, 1, 1, 1));
                
        panel.add(copyright, BorderLayout.SOUTH);
        panel.setBorder(new LineBorder(Color.DARK_GRAY, 1));
        
        // Centring uses the preferred size before pack; for example, a 1920x1080 screen and a
        // 500x600 dialog give an origin of (710, 240).
        Dimension d1 = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension d2 = getPreferredSize();
    	setBounds((d1.width  - d2.width )/2, 
    			(d1.height - d2.height)/2,
    			d2.width, d2.height);
        // pack then sets the size to the preferred size without moving the location chosen above.
        pack();
        
    }

    /**
     * Line panel.
     */
    public static class LinePanel extends JComponent {

        /**
         * Default constructor.
         */
        public LinePanel() {
            super();
            setOpaque(false);
        }

        /**
         * @see javax.swing.JComponent#paint(java.awt.Graphics)
         */
        @Override
        public void paint(Graphics g) {
            // Two one-pixel lines at y 18 and 19 make a two-pixel rule across the full width;
            // nothing else is painted.
            g.setColor(new Color(255, 127, 0));
            int w = getWidth();
            g.drawLine(0, 18, w, 18);
            g.drawLine(0, 19, w, 19);
        }
        
    }
    
    /**
     * Main method.
     * @param args ignored
     * @exception Exception on error
     */
    public static void main(String[] args) throws Exception {
        AboutWindow aboutWindow = new AboutWindow();
        // The dialog is modal, so setVisible blocks until it is closed, and closing disposes it.
        aboutWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        aboutWindow.setVisible(true);
    }
    
}
