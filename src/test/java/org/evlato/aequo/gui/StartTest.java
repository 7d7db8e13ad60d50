/*
 * Starts the program the way a user does and checks the licence window, the start window and its
 * form. Each test first points user.home at a new folder, often writing a .aequo.config into it to
 * choose whether the licence window appears. Agreeing runs Start.main on its own thread, which
 * ends once Agree is clicked; declining or closing is checked through licenceChoice, which waits
 * on the GlobalContext's monitor until the window wakes it. Windows from earlier tests stay open
 * in the same JVM, so start windows are counted before and after.
 */
package org.evlato.aequo.gui;

import static org.evlato.aequo.SwingSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.evlato.aequo.GlobalContext;
import org.junit.Test;

public class StartTest {

    /**
     * Returns the first visible licence window among all windows, or null while none is shown.
     */
    protected static LicenseWindow licenseWindow() {
        for (Window w : Window.getWindows()) {
            if (w instanceof LicenseWindow && w.isVisible()) {
                return (LicenseWindow) w;
            }
        }
        return null;
    }

    protected static int startWindows() {
        int count = 0;
        for (Frame f : Frame.getFrames()) {
            // Start windows are recognised by their title alone.
            if (f.isVisible() && "Aequo".equals(f.getTitle())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void agreeIsStoredAndLeadsToTheStartWindow() throws Exception {
        int before = startWindows();
        File home = temporaryHome();
        // firstTime=false with no licenseAgreed entry, so the licence window is expected to
        // appear.
        Files.write(new File(home, ".aequo.config").toPath(), "firstTime=false\n".getBytes());
        // Start.main runs on its own thread because it returns only after the licence choice,
        // which the test makes from here.
        Thread main = new Thread(() -> {
            try {
                Start.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        main.start();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds; the assertion below then reports a window that never
        // appeared.
        while (licenseWindow() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        LicenseWindow window = licenseWindow();
        assertNotNull("licence window shown", window);
        onEdt(() -> button(window.getContentPane(), "Agree").doClick());
        main.join(10000);
        // Agree lets main return, so the thread must have ended within the join.
        assertFalse(main.isAlive());
        String config = new String(Files.readAllBytes(new File(home, ".aequo.config").toPath()));
        assertTrue(config, config.contains("licenseAgreed=true"));
        // Exactly one more start window than before the test.
        assertEquals("start window open", before + 1, startWindows());
    }

    /** Shows the licence window, makes the choice and returns what is stored once Start is woken. */
    protected static String licenceChoice(java.util.function.Consumer<LicenseWindow> choice) throws Exception {
        temporaryHome();
        GlobalContext context = new GlobalContext();
        LicenseWindow window = onEdt(() -> new LicenseWindow(context));
        onEdt(() -> window.setVisible(true));
        // This thread waits on the context's monitor for the window's wake-up call.
        Thread waiting = new Thread(() -> {
            synchronized (context) {
                try {
                    context.wait();
                } catch (InterruptedException ignore) {
                }
            }
        });
        synchronized (context) {
            // Started while the test holds the monitor, so the thread can enter its synchronized
            // block only after this block is left.
            waiting.start();
        }
        // Gives the thread time to reach wait(); a wake-up sent before it waits would be missed,
        // and the join below would time out.
        Thread.sleep(100);
        onEdt(() -> choice.accept(window));
        waiting.join(5000);
        // The thread must have been woken, and the window hidden, by the choice.
        assertFalse(waiting.isAlive());
        assertFalse(window.isVisible());
        return context.getPreferences().getProperty("licenseAgreed");
    }

    @Test
    public void declineStoresFalseAndWakesTheWaitingStart() throws Exception {
        assertEquals("false", licenceChoice(w -> button(w.getContentPane(), "Decline").doClick()));
    }

    @Test
    public void closingTheLicenceWindowIsADecline() throws Exception {
        // A WINDOW_CLOSING event, as the title bar's close button sends, is expected to store
        // false just as Decline does.
        assertEquals("false", licenceChoice(w -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING))));
    }

    @Test
    public void onePathOpensTheStartWindow() throws Exception {
        int before = startWindows();
        File home = temporaryHome();
        // Both flags are set, so no licence window appears and main returns without waiting, here
        // on the test thread.
        Files.write(new File(home, ".aequo.config").toPath(), "firstTime=false\nlicenseAgreed=true\n".getBytes());
        Start.main(new String[] {home.getAbsolutePath()});
        waitFor("start window", () -> startWindows() == before + 1);
    }

    @Test
    public void formIsHiddenUntilNewComparisonThenLaidOutInRowsOfThree() throws Exception {
        temporaryHome();
        GlobalContext context = new GlobalContext();
        JFrame frame = onEdt(() -> {
            Start.startNewSession(context);
            JFrame f = null;
            for (Frame each : Frame.getFrames()) {
                // The window is the visible frame that holds an InputFolders; if several do, the
                // last one found is used.
                if (each.isVisible() && each instanceof JFrame && !findAll((JFrame) each, InputFolders.class, x -> true).isEmpty()) {
                    f = (JFrame) each;
                }
            }
            return f;
        });
        // The form is the panel that holds the first text field found.
        JPanel form = onEdt(() -> (JPanel) find(frame.getContentPane(), JTextField.class, x -> true).getParent());
        assertFalse(form.isVisible());
        int heightBefore = onEdt(() -> form.getParent().getPreferredSize().height);
        onEdt(() -> click(find(frame.getContentPane(), JLabel.class, l -> "New comparison...".equals(l.getText())), 1));
        // Lays the frame out again, so the form's cells have their bounds before they are read.
        onEdt(() -> frame.validate());
        assertTrue(form.isVisible());
        assertTrue(onEdt(() -> form.getParent().getPreferredSize().height) > heightBefore);
        List<Component> cells = onEdt(() -> List.of(form.getComponents()));
        // Left side: [field] [Open] / Right side: [field] [Open] / - - [Compare]
        for (int row = 0; row < 3; row++) {
            // The form lays its cells out in rows of three: a, b and c are one row's cells.
            Component a = cells.get(row * 3), b = cells.get(row * 3 + 1), c = cells.get(row * 3 + 2);
            assertEquals(a.getY(), c.getY());
            assertTrue(a.getX() < b.getX() && b.getX() < c.getX());
            // Columns touch: b starts exactly where a ends.
            assertEquals(a.getX() + a.getWidth(), b.getX());
        }
        assertEquals("Left side:", ((JLabel) cells.get(0)).getText());
        // Cells 2 and 8 lie in the same column, so they share its x and width.
        assertEquals(cells.get(2).getX(), cells.get(8).getX());
        assertEquals(cells.get(2).getWidth(), cells.get(8).getWidth());
        assertTrue(cells.get(5).getY() > cells.get(2).getY() && cells.get(8).getY() > cells.get(5).getY());
        assertEquals("Compare", button(form, "Compare").getText());
    }

    @Test
    public void recentSessionLinksGetTheWidthForBothPaths() throws Exception {
        temporaryHome();
        GlobalContext context = new GlobalContext();
        context.getPreferences().setProperty("recent.1.left", "/data/left");
        context.getPreferences().setProperty("recent.1.right", "/data/right");
        InputFolders.PreviousSession link = onEdt(() -> {
            Start.startNewSession(context);
            for (Frame each : Frame.getFrames()) {
                if (each.isVisible() && each instanceof JFrame) {
                    // The link for the recent session put into the preferences above, matched by
                    // its left path.
                    List<InputFolders.PreviousSession> links = findAll((JFrame) each, InputFolders.PreviousSession.class, l -> "/data/left".equals(l.left));
                    if (!links.isEmpty()) {
                        return links.get(0);
                    }
                }
            }
            return null;
        });
        // Waits for the title built from both paths and for the link to be at least as wide as
        // that title needs.
        waitFor("title", () -> "Compare: /data/left vs /data/right".equals(link.getText())
                && link.getWidth() >= link.getPreferredSize().width);
    }
}
