/*
 * Opens a real folder comparison window over two temporary folders and drives it through its
 * menus, actions, drop-downs and selection model, checking the visible rows, per-side statuses and
 * sizes, and the files on disk. setUp builds both trees with fixed dates and a fresh home folder,
 * then open waits until the deepest rows are shown before any test acts. Rows are named
 * "level:name" by rows, and select, click and defaultAction work on the shared model and panel
 * fields. Each check of rows or selection after an action polls with waitFor, because the window
 * updates its rows on its own.
 */
package org.evlato.aequo.file;

import static org.evlato.aequo.SwingSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.action.BaseAction;
import org.evlato.aequo.action.NewSessionAction;
import org.evlato.aequo.file.action.*;
import org.evlato.aequo.gui.DropDownBoxComponent;
import org.evlato.aequo.gui.InputFolders;
import org.evlato.aequo.util.prefs.RecentFileEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The folder window's jobs, through the window, its menus and actions as the program joins them.
 */
public class FolderWindowTest {

    /**
     * Fixed modification times: files written at T1 are one minute newer than those written at T0.
     */
    static final long T0 = 1600000000000L;
    static final long T1 = T0 + 60000;

    /**
     * Fields set by setUp and replaced by open, so a test that opens a second pair of folders
     * works on the new window through the same fields.
     */
    File left, right;
    GlobalContext context;
    FileCompareWindow window;
    FilesModel model;
    TableFileComparePanel panel;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("aequo-folders").toFile();
        // Points user.home at a new folder before the GlobalContext below is created.
        temporaryHome();
        left = new File(dir, "L");
        right = new File(dir, "R");
        // Both sides get the same three files at T0; the lines after this loop then give each side
        // its differences.
        for (File side : new File[] {left, right}) {
            write(side, "same.txt", "same\n", T0);
            write(side, "sub/same.txt", "same\n", T0);
            write(side, "sub/deep/d.txt", "deep\n", T0);
        }
        // Only the left d.txt is changed, in content and date, so sub and deep differ on the left
        // while their same.txt files match.
        write(left, "sub/deep/d.txt", "deep, changed\n", T1);
        write(left, "diff.txt", "left\n", T1);
        write(right, "diff.txt", "right side\n", T0);
        // a.log exists only on the left and onlyR.txt only on the right.
        write(left, "a.log", "log\n", T0);
        write(right, "onlyR.txt", "r\n", T0);
        // Writing d.txt moved the left deep folder's own modification time to the current time;
        // this sets it back to T0.
        new File(left, "sub/deep").setLastModified(T0);
        context = new GlobalContext();
        // The two named rows lie at the deepest levels of the tree, so seeing them means sub and
        // deep have been filled in.
        open(left, right, "3:d.txt", "2:same.txt");
    }

    void open(File l, File r, String... shownRows) throws Exception {
        // The window is built, initialised and shown on the event thread, and the result is handed
        // back to the test thread.
        window = onEdt(() -> {
            FileCompareWindow w = new FileCompareWindow(context, l, r, null);
            w.initialise();
            w.setVisible(true);
            return w;
        });
        model = window.model;
        panel = (TableFileComparePanel) window.comparePanel;
        // Every expected row must be present, in any order; other rows may also be shown.
        waitFor("the tree", () -> rows().containsAll(List.of(shownRows)));
        // A fixed pause after the wait, so that work still running once those rows appear has time
        // to end before the test acts.
        Thread.sleep(300);
    }

    @After
    public void hide() throws Exception {
        // Hidden, not closed: closing the last registered window ends the JVM.
        onEdt(() -> window.setVisible(false));
    }

    /** Visible rows as level:name, the name taken from the side that has the file. */
    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < model.getRowCount(); i++) {
            FileCompareEntry e = model.get(i);
            // The left file is used unless it is missing, so onlyR.txt takes its name from the
            // right side.
            File f = e.getData(0).exists() ? e.getData(0) : e.getData(1);
            rows.add(e.getLevel() + ":" + f.getName());
        }
        return rows;
    }

    int row(String levelAndName) {
        int i = rows().indexOf(levelAndName);
        // Fails at once, listing all rows, rather than returning -1 and letting a later call pick
        // a wrong row.
        assertTrue(levelAndName + " in " + rows(), i >= 0);
        return i;
    }

    void select(String... rows) throws Exception {
        onEdt(() -> {
            // Each row is added as its own one-row interval, so rows that are not adjacent can be
            // selected without the rows between them.
            model.getSelectionModel().clearSelection();
            for (String r : rows) {
                int i = row(r);
                model.getSelectionModel().addSelectionInterval(i, i);
            }
        });
    }

    /** Clicks the menu item of the action, on the given side, with no confirmation dialog. */
    void click(Class<?> actionType, int column) throws Exception {
        // Column 0 means the left table; any other value means the right one.
        javax.swing.JTable table = column == 0 ? panel.getLeftTable() : panel.getRightTable();
        onEdt(() -> table.requestFocus());
        // Focus arrives later than the request, so the test waits until the table owns it before
        // the menu item is looked up and clicked.
        waitFor("focus", () -> table.isFocusOwner());
        onEdt(() -> {
            // menuItem opens and closes the item's menu, which updates its enabled state before
            // doClick.
            JMenuItem item = menuItem(window, actionType);
            ((BaseAction) item.getAction()).setConfirmRequired(false);
            item.doClick();
        });
    }

    FileCompareEntry entry(String row) {
        return model.get(row(row));
    }

    /** The Action menu's first item offers Expand or Collapse for the selected folder. */
    void defaultAction(Class<?> expected) throws Exception {
        onEdt(() -> {
            // Checks that the item offers the expected action before clicking it, so a test fails
            // if the folder's state differs from what it expects.
            JMenuItem item = menuItem(window, i -> i instanceof TableFileComparePanel.DefaultActionMenuItem);
            assertTrue(expected.isInstance(item.getAction()));
            item.doClick();
        });
    }

    @Test
    public void comparesTwoFoldersWithStatusesAndSizes() throws Exception {
        // Rows go in name order within each level, with a folder's children directly below it.
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt", "1:sub", "2:deep", "3:d.txt", "2:same.txt"), rows());
        // diff.txt is newer on the left (T1) than on the right (T0); the left column reports 1 and
        // the right column -1.
        assertEquals(1, entry("1:diff.txt").getStatus(0));
        assertEquals(-1, entry("1:diff.txt").getStatus(1));
        // The sizes are byte counts: "left\n" is 5 bytes and "right side\n" is 11.
        assertEquals(5, entry("1:diff.txt").getSize(0));
        assertEquals(11, entry("1:diff.txt").getSize(1));
        assertEquals(0, entry("1:same.txt").getStatus(0));
        assertEquals(1, entry("1:a.log").getStatus(0));
        // A file present only on the right reports -1 in column 0, the mirror image of a.log,
        // which is present only on the left and reports 1.
        assertEquals(-1, entry("1:onlyR.txt").getStatus(0));
        // A folder's size is the total of its files: left sub/same.txt is 5 bytes and left
        // sub/deep/d.txt ("deep, changed\n") is 14, which gives 19.
        assertEquals(19, entry("1:sub").getSize(0));
        assertEquals(1, entry("1:sub").getStatus(0));
        select("1:diff.txt", "1:sub");
        // The left status line adds up the selection: one folder (sub, 19) and one file (diff.txt,
        // 5), 24 bytes in total.
        waitFor("totals", () -> panel.leftStatus.getText().equals("1 dirs 1 files in total of 24"));
    }

    @Test
    public void entriesOfTheSameFilesAreEqualAndHashAlike() throws Exception {
        FileCompareEntry entry = entry("1:diff.txt");
        // A new entry built from a clone of the same data array must be equal and hash alike, so a
        // set of both holds one element.
        FileCompareEntry same = new FileCompareEntry(null, entry.getData().clone());
        assertEquals(entry, same);
        assertEquals(1, new java.util.HashSet<FileCompareEntry>(List.of(entry, same)).size());
    }

    @Test
    public void rowChangesReachTheTablesOnTheEventThread() throws Exception {
        List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
        // The listener records, for each table event, whether it came on the event thread.
        model.addTableModelListener(e -> onEventThread.add(javax.swing.SwingUtilities.isEventDispatchThread()));
        // Called from the test thread, not the event thread; the model is expected to pass the
        // change on to the event thread.
        entry("1:diff.txt").notifyEntryChanged();
        waitFor("told", () -> !onEventThread.isEmpty());
        // Exactly one event is expected, and it must have arrived on the event thread.
        assertEquals(List.of(true), onEventThread);
    }

    @Test
    public void collapseAndExpand() throws Exception {
        select("1:sub");
        defaultAction(CollapseAction.class);
        waitFor("sub collapsed", () -> rows().equals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt", "1:sub")));
        select("1:sub");
        defaultAction(ExpandAction.class);
        // Seven rows: sub's two children come back but deep stays closed, so d.txt is not shown.
        waitFor("sub expanded", () -> rows().size() == 7 && rows().get(5).equals("2:deep"));
        select("1:sub");
        defaultAction(CollapseAction.class);
        waitFor("sub collapsed", () -> rows().size() == 5);
        select("1:sub");
        // Expand All opens every level, deep included, which gives all eight rows again.
        onEdt(() -> menuItem(window, ExpandAllAction.class).doClick());
        waitFor("all expanded", () -> rows().size() == 8);
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt", "1:sub", "2:deep", "3:d.txt", "2:same.txt"), rows());
    }

    @Test
    public void copyToRightAndBack() throws Exception {
        select("1:diff.txt", "1:a.log");
        // Copies both selected files from the left side to the right; diff.txt then has equal
        // content and date on both sides, so its status becomes 0.
        click(CopyToAction.class, 0);
        waitFor("copied", () -> new File(right, "a.log").exists() && entry("1:diff.txt").getStatus(0) == 0);
        assertEquals("left\n", new String(Files.readAllBytes(new File(right, "diff.txt").toPath())));
        select("1:onlyR.txt");
        // The same action from the right table copies in the other direction.
        click(CopyToAction.class, 1);
        waitFor("copied left", () -> new File(left, "onlyR.txt").exists() && entry("1:onlyR.txt").getStatus(0) == 0);
    }

    @Test
    public void moveTo() throws Exception {
        select("1:a.log");
        click(MoveToAction.class, 0);
        waitFor("moved", () -> !new File(left, "a.log").exists() && new File(right, "a.log").exists());
        // After the move a.log exists only on the right, which column 0 reports as -1.
        assertEquals(-1, entry("1:a.log").getStatus(0));
    }

    @Test
    public void touchCopiesTheDate() throws Exception {
        // The right diff.txt now has the left content but the older date T0, so only the dates
        // differ.
        write(right, "diff.txt", "left\n", T0);
        select("1:diff.txt");
        click(TouchAction.class, 0);
        // Touch copies the left date T1 to the right file, after which both sides match and the
        // status becomes 0.
        waitFor("touched", () -> new File(right, "diff.txt").lastModified() == T1 && entry("1:diff.txt").getStatus(0) == 0);
    }

    @Test
    public void deleteRemovesFileAndRowWhenGoneFromBothSides() throws Exception {
        select("1:a.log");
        click(DeleteAction.class, 0);
        // a.log existed only on the left, so deleting it there leaves no file on either side and
        // its row goes.
        waitFor("deleted", () -> !rows().contains("1:a.log"));
        assertFalse(new File(left, "a.log").exists());
        select("1:diff.txt");
        click(DeleteAction.class, 1);
        waitFor("deleted right", () -> !new File(right, "diff.txt").exists());
        // Deleting the right diff.txt leaves the left one, so the row stays.
        assertTrue(rows().contains("1:diff.txt"));
    }

    @Test
    public void deleteTakesTheSelectedRowsNotTheFolderBetweenThem() throws Exception {
        // A second pair of folders whose folder b sits between a.txt and c.txt in name order.
        File l = new File(left.getParentFile(), "L3"), r = new File(left.getParentFile(), "R3");
        for (File side : new File[] {l, r}) {
            write(side, "a.txt", "a\n", T0);
            write(side, "b/x.txt", "x\n", T0);
            write(side, "c.txt", "c\n", T0);
        }
        // The first window is hidden, not closed, before open replaces the window, model and panel
        // fields.
        hide();
        open(l, r, "2:x.txt");
        select("1:b");
        defaultAction(CollapseAction.class);
        waitFor("b collapsed", () -> rows().equals(List.of("1:a.txt", "1:b", "1:c.txt")));
        // Rows 0 and 2 are selected; the collapsed b at row 1 between them is not.
        select("1:a.txt", "1:c.txt");
        click(DeleteAction.class, 0);
        waitFor("deleted", () -> !new File(l, "a.txt").exists() && !new File(l, "c.txt").exists());
        assertTrue(new File(l, "b/x.txt").exists());
    }

    @Test
    public void removeFromViewKeepsTheFiles() throws Exception {
        select("1:sub");
        click(RemoveFromViewAction.class, 0);
        // The sub row and its children leave the view, while the files stay on disk.
        waitFor("removed", () -> rows().equals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt")));
        assertTrue(new File(left, "sub/deep/d.txt").exists());
    }

    @Test
    public void compareContentsMarksSameContentEqualAndOtherDifferent() throws Exception {
        // The right same.txt now differs in content but keeps the same size (5 bytes) and date.
        write(right, "same.txt", "SAME\n", T0);
        // The left sub/same.txt keeps its content but gets a newer date, T1.
        write(left, "sub/same.txt", "same\n", T1);
        // Updates the status of this row, so its changed date is seen before the comparison.
        onEdt(() -> model.get(row("2:same.txt")).updateEntryStatus());
        select("1:same.txt", "2:same.txt");
        click(BinaryComparisonAction.class, 0);
        // Comparing contents expects -2 for same-sized files whose bytes differ and 0 for files
        // whose bytes match despite different dates.
        waitFor("compared", () -> entry("1:same.txt").getStatus(0) == -2 && entry("2:same.txt").getStatus(0) == 0);
    }

    @Test
    public void nextDifferenceWalksTheDifferentFiles() throws Exception {
        onEdt(() -> model.getSelectionModel().clearSelection());
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            onEdt(() -> menuItem(window, NextDifferenceAction.class).doClick());
            // After the first step the lead index is already set, so this wait passes at once; the
            // pause that follows is what lets each later step land.
            waitFor("step", () -> model.getSelectionModel().getLeadSelectionIndex() >= 0);
            Thread.sleep(100);
            seen.add(rows().get(model.getSelectionModel().getLeadSelectionIndex()));
        }
        // The steps visit only files that differ or exist on one side, in row order; same.txt and
        // the folders sub and deep are passed over.
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "3:d.txt"), seen);
    }

    @Test
    public void refreshKeepsRowsAndSeesChangesInPlace() throws Exception {
        List<String> before = rows();
        select("1:same.txt");
        // A file changed deep inside, then View > Refresh.
        write(left, "sub/deep/d.txt", "deep\n", T0);
        onEdt(() -> menuItem(window, RefreshAllAction.class).doClick());
        waitFor("refreshed", () -> entry("3:d.txt").getStatus(0) == 0);
        Thread.sleep(300);
        assertEquals(before, rows());
        // With d.txt equal again, its parent folder sub also reports 0.
        assertEquals(0, entry("1:sub").getStatus(0));
        // A new file and a whole-tree refresh with a row selected.
        write(right, "sub/deep/new.txt", "n\n", T0);
        select("1:diff.txt");
        // Called directly on the event thread, so the rows can be checked as soon as the call
        // returns, with no wait.
        onEdt(() -> model.refresh());
        // The new right-only file is placed within deep, after d.txt, at level 3.
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt", "1:sub", "2:deep", "3:d.txt", "3:new.txt", "2:same.txt"), rows());
        // The test expects a whole-tree refresh to clear the selection.
        assertTrue(model.getSelectionModel().isSelectionEmpty());
    }

    @Test
    public void refreshDropsTheRowsOfAFolderEmptiedOutside() throws Exception {
        for (File side : new File[] {left, right}) {
            new File(side, "sub/same.txt").delete();
            new File(side, "sub/deep/d.txt").delete();
            // deep is deleted last on each side, once its only file is gone, because a folder that
            // is not empty is not deleted.
            new File(side, "sub/deep").delete();
        }
        onEdt(() -> menuItem(window, RefreshAllAction.class).doClick());
        waitFor("refreshed", () -> rows().equals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt", "1:sub")));
        Thread.sleep(300);
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt", "1:sub"), rows());
        // With its files gone, the left sub totals 0 bytes.
        assertEquals(0, entry("1:sub").getSize(0));
    }

    @Test
    public void refreshTellsTheTablesEachNewRowKeepsTheSelectionAndClearsTheStatus() throws Exception {
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
        // Catches exceptions thrown on any thread, the event thread included, so a failure during
        // the refresh is recorded rather than only printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            write(left, "b_new.txt", "b\n", T0);
            write(left, "r_new.txt", "r\n", T0);
            select("1:same.txt");
            onEdt(() -> menuItem(window, RefreshAllAction.class).doClick());
            // Stops early if anything was thrown, otherwise waits for the new row and for the
            // bottom status line to be reset to a single space.
            waitFor("refreshed and status cleared", () -> !thrown.isEmpty()
                    || rows().contains("1:r_new.txt") && panel.bottomStatus.getText().equals(" "));
        } finally {
            // Restored in finally, so a failed wait does not leave the handler set for later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), thrown);
        assertEquals(List.of("1:a.log", "1:b_new.txt", "1:diff.txt", "1:onlyR.txt", "1:r_new.txt", "1:same.txt", "1:sub", "2:deep", "3:d.txt", "2:same.txt"), rows());
        // same.txt alone stays selected, not r_new.txt inserted just above it.
        assertEquals(5, model.getSelectionModel().getMinSelectionIndex());
        assertEquals(5, model.getSelectionModel().getMaxSelectionIndex());
    }

    @Test
    public void refreshSubtreeAddsNewEntriesAtTheirLevel() throws Exception {
        write(right, "sub/deep/new.txt", "n\n", T0);
        write(left, "sub/new2.txt", "n\n", T0);
        select("1:sub");
        // Found by its text, with sub selected, so only sub's subtree is read again.
        onEdt(() -> menuItem(window, "Refresh Subtree").doClick());
        waitFor("refreshed", () -> rows().contains("3:new.txt") && rows().contains("2:new2.txt"));
        // new2.txt is a direct child of sub, so it goes at level 2 after deep's rows and before
        // same.txt in name order.
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:same.txt", "1:sub", "2:deep", "3:d.txt", "3:new.txt", "2:new2.txt", "2:same.txt"), rows());
    }

    @Test
    public void filtersHideMatchingNamesAndAreRemembered() throws Exception {
        // The first drop-down in the content pane and the combo box inside it.
        JComboBox<?> filters = onEdt(() -> find(find(window.getContentPane(), DropDownBoxComponent.class, d -> true), JComboBox.class, c -> true));
        onEdt(() -> filters.setSelectedItem("*.log"));
        waitFor("filtered", () -> !rows().contains("1:a.log"));
        // Not a superset of *.log: the tree is rebuilt with the new filter alone.
        onEdt(() -> filters.setSelectedItem("same*"));
        // a.log is back, and both same.txt files are hidden.
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:onlyR.txt", "1:sub", "2:deep", "3:d.txt"), rows());
        // The filter text is written to the preferences.
        assertTrue(context.getPreferences().containsValue("same*"));
    }

    @Test
    public void replacingASideShowsOnlyTheNewFolder() throws Exception {
        File other = new File(right.getParentFile(), "R2");
        write(other, "other.txt", "o\n", T0);
        List<DropDownBoxComponent> drops = onEdt(() -> findAll(window.getContentPane(), DropDownBoxComponent.class, d -> true));
        // The third drop-down in the content pane is the one set to the new folder here.
        JComboBox<?> rightPath = onEdt(() -> find(drops.get(2), JComboBox.class, c -> true));
        onEdt(() -> rightPath.setSelectedItem(other.getAbsolutePath()));
        // onlyR.txt has gone with the old right folder and other.txt comes from the new one.
        assertEquals(List.of("1:a.log", "1:diff.txt", "1:other.txt", "1:same.txt", "1:sub", "2:deep", "3:d.txt", "2:same.txt"), rows());
        assertEquals(-1, entry("1:other.txt").getStatus(0));
        // other.txt exists only on the new right side (-1), and same.txt now exists only on the
        // left (1).
        assertEquals(1, entry("1:same.txt").getStatus(0));
    }

    @Test
    public void pathDropDownsOfferTheRecentPathsOnly() throws Exception {
        // The second drop-down in the content pane.
        JComboBox<?> leftPath = onEdt(() -> find(findAll(window.getContentPane(), DropDownBoxComponent.class, d -> true).get(1), JComboBox.class, c -> true));
        assertEquals(1, RecentFileEntry.getNumberOfRecent(context.getPreferences()));
        // Exactly the two paths of the one recent session, left first.
        assertEquals(2, leftPath.getItemCount());
        assertEquals(left.getAbsolutePath(), leftPath.getItemAt(0));
        assertEquals(right.getAbsolutePath(), leftPath.getItemAt(1));
    }

    @Test
    public void selectAllAndSelectFiles() throws Exception {
        onEdt(() -> menuItem(window, SelectAllAction.class).doClick());
        // Eight rows, so a full selection spans indexes 0 to 7.
        waitFor("all", () -> model.getSelectionModel().getMaxSelectionIndex() == 7 && model.getSelectionModel().getMinSelectionIndex() == 0);
        onEdt(() -> model.getSelectionModel().clearSelection());
        onEdt(() -> menuItem(window, SelectFilesAction.class).doClick());
        waitFor("files", () -> model.getSelectionModel().isSelectedIndex(row("1:diff.txt")));
        for (String r : List.of("1:a.log", "1:onlyR.txt", "1:sub", "2:deep")) {
            assertFalse(r, model.getSelectionModel().isSelectedIndex(row(r)));
        }
        // Only diff.txt and d.txt, the files present on both sides, are expected to be selected;
        // files present on one side only and all folders are not.
        assertTrue(model.getSelectionModel().isSelectedIndex(row("3:d.txt")));
    }

    @Test
    public void aRecentSessionWhosePathEndsWithTheOtherIsListed() throws Exception {
        File l = new File(left.getParentFile(), "data");
        // The right path is "copy" followed by the whole left path, so it ends with the left path.
        File r = new File(left.getParentFile(), "copy" + l.getAbsolutePath());
        write(l, "f.txt", "l\n", T0);
        write(r, "f.txt", "r\n", T0);
        hide();
        open(l, r, "1:f.txt");
        // A JMenu is a JMenuItem, so the Recent Sessions submenu is found by its text and cast
        // back.
        javax.swing.JMenu recent = (javax.swing.JMenu) menuItem(window, "Recent Sessions");
        assertTrue(recent.getItem(0).getText().startsWith("1 "));
    }

    @Test
    public void newSessionOpensTheStartWindowWithRecentSessions() throws Exception {
        onEdt(() -> menuItem(window, NewSessionAction.class).doClick());
        waitFor("start window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isVisible() && f instanceof javax.swing.JFrame
                        && !findAll(((javax.swing.JFrame) f).getContentPane(), InputFolders.PreviousSession.class, x -> true).isEmpty()) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void newSessionFromElementComparesTheSelectedFolders() throws Exception {
        select("1:sub");
        onEdt(() -> menuItem(window, "New Session from Element").doClick());
        waitFor("new window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f != window && f.isVisible() && f instanceof FileCompareWindow
                        && ((FileCompareWindow) f).model.getData(0).equals(new File(left, "sub"))) {
                    return true;
                }
            }
            return false;
        });
    }
}
