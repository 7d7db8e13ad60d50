/*
 * Shows the bundled EPL license as HTML beside a logo and asks the user to agree or decline.
 * Either button writes the answer to the licenseAgreed preference, disposes the window and calls
 * notifyAll on the context, so a thread waiting on the context's monitor can resume and read the
 * answer. Closing the window counts as declining. main shows the window on its own for ten
 * seconds.
 */
package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLEditorKit;

import org.evlato.aequo.GlobalContext;

public class LicenseWindow extends JFrame {

    public LicenseWindow(final GlobalContext context) {
        super();

        GradientPanel panel = new GradientPanel(new BorderLayout());
        setContentPane(panel);

        Box box = new Box(BoxLayout.Y_AXIS);
        panel.add(box, BorderLayout.WEST);
        Icon icon = new ImageIcon(getClass().getResource("/aequo-logo-64.png"));
        JLabel iconLabel = new JLabel(icon);
        iconLabel.setOpaque(false);
        JLabel textLabel = new JLabel("License");
        textLabel.setOpaque(false);
        box.add(textLabel);
        box.add(Box.createVerticalGlue());
        box.add(iconLabel);
        box.setBorder(new EmptyBorder(5, 5, 5, 5));

        String ls = null;
        try {
            InputStream is = getClass().getResourceAsStream("/epl-v10.html");
            try {
                // The text is read with one read call into a 50000-byte buffer, and the stream is
                // closed in the finally block whether or not that read throws.
                byte[] b = new byte[50000];
                int size = is.read(b);
                ls = new String(b, 0, size);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // A read failure aborts construction as an unchecked exception.
            throw new RuntimeException(e);
        }

        JTextPane license = new JTextPane();
        license.setEditorKit(new HTMLEditorKit());
        license.setText(ls);
        license.setMaximumSize(new Dimension(500, 20000));
        JScrollPane sc = new JScrollPane(license);
        sc.setPreferredSize(new Dimension(400, 200));
        sc.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5), sc.getBorder()));
        sc.setOpaque(false);
        panel.add(sc, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.setOpaque(false);
        JButton agree = new JButton(new AbstractAction("Agree") {

            public void actionPerformed(ActionEvent e) {
                // The preference is only set here; nothing in this class writes it to disk.
                context.getPreferences().setProperty("licenseAgreed", "true");
                dispose();
                // notifyAll requires holding the context's monitor, hence the synchronized block;
                // it wakes every thread blocked in wait on that object.
                synchronized(context) {
                    context.notifyAll();
                }
            }

        });
        bottomPanel.add(agree);
        JButton decline = new JButton(new AbstractAction("Decline") {

            public void actionPerformed(ActionEvent e) {
                context.getPreferences().setProperty("licenseAgreed", "false");
                dispose();
                synchronized(context) {
                    context.notifyAll();
                }
            }

        });
        bottomPanel.add(decline);
        // Closing the window is a Decline.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With the default close operation disabled, the frame cannot vanish without an answer;
        // the listener routes the close through the Decline button so the same preference write
        // and notification happen.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                decline.doClick();
            }
        });
        panel.add(bottomPanel, BorderLayout.SOUTH);

        // compute desktop position
        pack();
        // Centres the packed window: for a 1920x1080 screen and a 500x300 window the origin is
        // (710, 390).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = getPreferredSize();
        setBounds((screenSize.width - windowSize.width) / 2,
                (screenSize.height - windowSize.height) / 2,
                windowSize.width,
                windowSize.height);
        
    }

    /**
     * Standalone preview with a fresh context; the window is disposed after ten seconds even if no
     * button was pressed.
     */
    public static void main(String[] args) throws Exception {
        LicenseWindow licenseWindow = new LicenseWindow(new GlobalContext());
        licenseWindow.setVisible(true);
        Thread.sleep(10000);
        licenseWindow.dispose();
    }

}
