package org.evlato.aequo;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Helpers for tests that drive the real windows: a temporary home folder, running code on the
 * event thread and finding components.
 */
public class SwingSupport {

    /** Points user.home at a new temporary folder, so no real ~/.aequo.config is touched. */
    public static File temporaryHome() throws IOException {
        File home = Files.createTempDirectory("aequo-home").toFile();
        // This changes a JVM-wide property, so every later test in the same JVM sees this home
        // until the next call.
        System.setProperty("user.home", home.getAbsolutePath());
        return home;
    }

    /** Waits up to ten seconds for the condition, checked on the event thread. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition runs through invokeAndWait, so it reads Swing state on the event thread.
        // Calling waitFor from the event thread itself throws an Error.
        while (!onEdt(condition)) {
            // The deadline is checked only after a false result, so the condition is always
            // checked at least once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Writes the file, making its folders, and sets its modification time. */
    public static File write(File dir, String path, String content, long modified) throws IOException {
        File f = new File(dir, path);
        // Failure to make the folders is not reported here; Files.write then throws.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes());
        // The time is set after writing, because writing would set it to now. A failed
        // setLastModified goes unnoticed.
        f.setLastModified(modified);
        return f;
    }

    /**
     * The menu item in the window's menu bar that passes the test. Its menu is opened and closed
     * first, as a user does, so that the items' enabled states are brought up to date.
     */
    public static javax.swing.JMenuItem menuItem(javax.swing.JFrame window, Predicate<javax.swing.JMenuItem> test) {
        for (javax.swing.MenuElement element : window.getJMenuBar().getSubElements()) {
            // Every element of the menu bar is taken to be a JMenu; anything else throws
            // ClassCastException.
            javax.swing.JMenu menu = (javax.swing.JMenu) element;
            // The instanceof check skips separators. A submenu is itself a JMenuItem and can
            // match, but the items inside it are not searched.
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof javax.swing.JMenuItem && test.test((javax.swing.JMenuItem) c)) {
                    // Selecting and deselecting fires the menu's listeners as opening it would.
                    // Only the first match is returned.
                    menu.setSelected(true);
                    menu.setSelected(false);
                    return (javax.swing.JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no such menu item");
    }

    public static javax.swing.JMenuItem menuItem(javax.swing.JFrame window, Class<?> actionType) {
        return menuItem(window, item -> actionType.isInstance(item.getAction()));
    }

    public static javax.swing.JMenuItem menuItem(javax.swing.JFrame window, String text) {
        return menuItem(window, item -> text.equals(item.getText()));
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // The task's exception is caught here and rethrown on the caller's thread as itself. An
        // Error, such as a failed assertion, still escapes and comes back wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void onEdt(Runnable task) throws Exception {
        // Anything thrown by the task reaches the caller wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(task);
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
        List<T> result = new ArrayList<T>();
        // Searches depth first with each parent before its children. Invisible components are
        // included.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                result.add(type.cast(c));
            }
            if (c instanceof Container) {
                result.addAll(findAll((Container) c, type, test));
            }
        }
        return result;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> all = findAll(root, type, test);
        if (all.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        // Returns the first match in that depth-first order.
        return all.get(0);
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Sends a mouse click to the component, as a user's click does. */
    public static void click(Component c, int count) {
        long now = System.currentTimeMillis();
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            // dispatchEvent delivers synchronously and bypasses the event queue, so call this on
            // the event thread. The point (2, 2) lies inside any component of at least 3 by 3
            // pixels.
            c.dispatchEvent(new MouseEvent(c, id, now, 0, 2, 2, count, false, MouseEvent.BUTTON1));
        }
    }
}
