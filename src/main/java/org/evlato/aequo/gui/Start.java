package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.action.CompareFilesAction;

/**
 * The starting class. This class is responsible for bringing the global context to life,
 * read/save preferences, show license agreement and launch the folder selection window
 * or the comparison windows depending on which way this instance of Aequo was invoked.
 * </p>
 * 
 *
 */
public class Start {

    /**
     * Main method.
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) throws Exception {
        /*
         * The global context is created 
         */
        GlobalContext context = new GlobalContext();
        boolean changed = false;
        /* 
         * Check the first time
         */
        if (context.getPreferences().getProperty("firstTime") == null) {
            // The splash appears only while the "firstTime" preference is unset, so it is seen
            // once per preferences store.
            SplashWindow w = new SplashWindow();
            w.setVisible(true);
            Thread.sleep(4500);
            w.dispose();
            context.getPreferences().setProperty("firstTime", "false");
            changed = true;
        }
        /* 
         * Display license 
         */
        if (!"true".equalsIgnoreCase(context.getPreferences().getProperty("licenseAgreed"))) {
            // The window is expected to notify on the context once the user decides. Main blocks
            // here until then.
            LicenseWindow aw = new LicenseWindow(context);
            // Making it visible inside the lock means a notify sent on the context has to wait
            // until wait() has released the lock, so it cannot be lost before this thread starts
            // waiting.
            synchronized (context) {
                aw.setVisible(true);
                context.wait();
            }
            changed = true;
        }
        
        // Save preferences
        if (changed) {
            // Saves only when something above changed, so the first-run flag persists even if the
            // license is then declined.
            context.getPreferences().save();
        }
        // Read again after the dialog. Anything but "true" ends the program with a non-zero
        // status.
        if (!"true".equalsIgnoreCase(context.getPreferences().getProperty("licenseAgreed"))) {
            System.exit(-1);
        }
        if (args.length < 2) {
            startNewSession(context);
        } else {
            // With two arguments or more, the first two are compared directly.
            new CompareFilesAction(new File(args[0]), new File(args[1]), null, context).actionPerformed(null);
        }
    }

    /**
     * Opens the folder selection frame at a preferred size of 600x400. The frame is registered
     * under "window.start" before being shown.
     */
    public static void startNewSession(GlobalContext context) {
        JFrame frame = new JFrame("Aequo");
        JPanel panel = new JPanel(new BorderLayout());
        frame.setContentPane(panel);
        panel.add(new InputFolders(frame, context), BorderLayout.CENTER);
        frame.setPreferredSize(new Dimension(600, 400));
        context.addWindow(frame, "window.start");
        frame.setVisible(true);
    }
}
