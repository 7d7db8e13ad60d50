/*
 * Drives a real text compare window over two temporary files and checks what its menus, mouse
 * handling and save buttons do to the aligned rows, line numbers, dirty flags, clipboard and files
 * on disk. setUp writes a seven-line file for each side, builds and shows the window on the event
 * dispatch thread, and keeps its model and comparison panel for the tests. The helpers turn the
 * model into "left|right" strings, set the selection, focus one list before clicking a menu item,
 * and press a side's save button. Most tests then wait for a condition rather than asserting at
 * once, since an action's effect can land after the click returns.
 */
package org.evlato.aequo.text;

import static org.evlato.aequo.SwingSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JViewport;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.file.FileCompareWindow;
import org.evlato.aequo.gui.DropDownBoxComponent;
import org.evlato.aequo.text.action.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The text window's jobs, through the window, its menus and actions as the program joins them.
 */
public class TextWindowTest {

    /**
     * Expected alignment of the two files from setUp, one "left|right" string per row with "-" for
     * a side that has no line; re-synchronising is checked against this same list.
     */
    static final List<String> INITIAL = List.of("alpha|alpha", "beta|-", "gamma|gamma", "delta|delta",
            "one  two|one two", "theta|THETA", "zeta|zeta", "-|eta");

    /**
     * Temporary folder holding L/a.txt and R/a.txt, built anew for each test.
     */
    File dir, left, right;
    GlobalContext context;
    TextCompareWindow window;
    TextModel model;
    TextComparePanel panel;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own folder, so files rewritten by a save or a refresh test never
        // reach another test.
        dir = Files.createTempDirectory("aequo-text").toFile();
        temporaryHome();
        // The two files differ in a missing line on each side (beta, eta), in spacing (one  two)
        // and in case (theta), which gives the eight rows of INITIAL.
        left = write(dir, "L/a.txt", "alpha\nbeta\ngamma\ndelta\none  two\ntheta\nzeta\n", 0);
        right = write(dir, "R/a.txt", "alpha\ngamma\ndelta\none two\nTHETA\nzeta\neta\n", 0);
        context = new GlobalContext();
        // The window is built, initialised and shown on the event dispatch thread, and its model
        // is read only once it is returned.
        window = onEdt(() -> {
            TextCompareWindow w = new TextCompareWindow(context, left, right);
            w.initialise();
            w.setVisible(true);
            return w;
        });
        model = window.model;
        // Takes the first TextComparePanel found under the content pane; the predicate accepts
        // any.
        panel = onEdt(() -> find(window.getContentPane(), TextComparePanel.class, p -> true));
    }

    @After
    public void hide() throws Exception {
        // Hidden, not closed: closing the last registered window ends the JVM.
        onEdt(() -> window.setVisible(false));
    }

    /**
     * A side without a line becomes "-", while an empty line stays empty, so an inserted blank
     * left line reads "|-".
     */
    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) {
            TextCompareEntry e = model.get(i);
            rows.add((e.getData(0) == null ? "-" : e.getData(0)) + "|" + (e.getData(1) == null ? "-" : e.getData(1)));
        }
        return rows;
    }

    String lineNumbers(int row) {
        return model.get(row).getLineNumber(0) + "|" + model.get(row).getLineNumber(1);
    }

    void select(int first, int last) throws Exception {
        onEdt(() -> model.getSelectionModel().setSelectionInterval(first, last));
    }

    /** Clicks the Edit or View menu item of the action, on the given side, as the list with focus. */
    void click(Class<?> actionType, int column) throws Exception {
        // Column 0 picks the left list and any other value the right one.
        JList<?> list = (JList<?>) (column == 0 ? panel.getLeftList() : panel.getRightList());
        // Focus decides which side the menu action works on, so the click waits until the list
        // owns it.
        onEdt(() -> list.requestFocus());
        waitFor("focus", () -> list.isFocusOwner());
        onEdt(() -> menuItem(window, actionType).doClick());
    }

    void save(int column) throws Exception {
        // Finds the button whose SaveAction is bound to the given column, so save(0) writes only
        // the left file.
        onEdt(() -> find(panel, AbstractButton.class,
                b -> b.getAction() instanceof SaveAction && ((SaveAction) b.getAction()).getColumn() == column).doClick());
    }

    String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Reads the system clipboard as a string; the cut and copy tests compare it with lines joined
     * by "\n", each ending in one.
     */
    String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    public void alignsLinesWithStatuses() throws Exception {
        assertEquals(INITIAL, rows());
        // Status per row on the left side, in the same order as INITIAL; rows that hold equal text
        // on both sides all expect 0.
        byte[] expected = {0, -2, 0, 0, 3, -2, 0, 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, expected[i], model.get(i).getStatus(0));
        }
    }

    @Test
    public void lineNumbersCountFromOne() throws Exception {
        assertEquals("1|1", lineNumbers(0));
        assertEquals("2|2", lineNumbers(1));
        assertEquals("3|2", lineNumbers(2));
        assertEquals("8|7", lineNumbers(7));
        select(0, 0);
        assertEquals("1", onEdt(() -> panel.leftLineNo.getText()));
    }

    @Test
    public void editingTheFirstLineAndSavingIt() throws Exception {
        select(0, 0);
        // Typing into the left line editor changes row 0 in the model, marks the left file dirty
        // and gives the row a new status, all checked before the save.
        onEdt(() -> panel.leftLine.setText("alpha, edited by hand"));
        waitFor("edit", () -> "alpha, edited by hand".equals(model.get(0).getData(0)));
        assertTrue(model.isLeftFileDirty());
        assertEquals(-2, model.get(0).getStatus(0));
        save(0);
        waitFor("saved", () -> !model.isLeftFileDirty());
        assertEquals("alpha, edited by hand\nbeta\ngamma\ndelta\none  two\ntheta\nzeta\n", read(left));
    }

    @Test
    public void saveAllWritesBothSides() throws Exception {
        select(1, 1);
        // Copies beta to the right and then eta to the left, so each file gains the line it was
        // missing and both are dirty before Save All.
        click(CopyToAction.class, 0);
        waitFor("copied", () -> model.isRightFileDirty());
        select(7, 7);
        click(CopyToAction.class, 1);
        waitFor("copied", () -> model.isLeftFileDirty());
        onEdt(() -> menuItem(window, SaveAllAction.class).doClick());
        waitFor("saved", () -> !model.isLeftFileDirty() && !model.isRightFileDirty());
        assertEquals("alpha\nbeta\ngamma\ndelta\none  two\ntheta\nzeta\neta\n", read(left));
        // The right file keeps its own spacing and case on the lines that were not copied; only
        // beta was added.
        assertEquals("alpha\nbeta\ngamma\ndelta\none two\nTHETA\nzeta\neta\n", read(right));
    }

    @Test
    public void copyToRightKeepsTheViewInPlace() throws Exception {
        select(0, 0);
        // Row 0 is first made longer, so the copy below runs while the left side holds the longest
        // line.
        onEdt(() -> panel.leftLine.setText("alpha, a longer line"));
        waitFor("edit", () -> "alpha, a longer line".equals(model.get(0).getData(0)));
        select(4, 5);
        // Copying rows 4 and 5 to the right overwrites "one two" and "THETA" with the left text,
        // and row 5 then reads as equal.
        click(CopyToAction.class, 0);
        waitFor("copied", () -> rows().get(5).equals("theta|theta"));
        assertEquals("one  two|one  two", rows().get(4));
        assertEquals(0, model.get(5).getStatus(1));
        // The shared horizontal bar never goes below zero, so the lines are not cut off.
        JScrollBar bar = onEdt(() -> find(panel, JScrollBar.class,
                b -> b.getOrientation() == JScrollBar.HORIZONTAL && !(b.getParent() instanceof javax.swing.JScrollPane)));
        assertTrue(bar.getMinimum() >= 0 && bar.getValue() >= 0);
        // The left list's viewport must still be scrolled fully to the left after the copy.
        assertEquals(0, onEdt(() -> ((JViewport) panel.getLeftList().getParent()).getViewPosition().x).intValue());
    }

    @Test
    public void moveToLeavesTheSourceEmpty() throws Exception {
        select(5, 5);
        // Moving from the right puts THETA over theta on the left and empties the right side, so
        // both files change.
        click(MoveToAction.class, 1);
        waitFor("moved", () -> rows().get(5).equals("THETA|-"));
        assertTrue(model.isLeftFileDirty() && model.isRightFileDirty());
    }

    @Test
    public void splitSeparatesTheSelectedPairs() throws Exception {
        select(2, 3);
        // Rows 2 and 3 each become two one-sided rows, left lines first, growing the table from 8
        // to 10 rows.
        click(SplitAction.class, 0);
        waitFor("split", () -> rows().size() == 10);
        assertEquals(List.of("gamma|-", "delta|-", "-|gamma", "-|delta"), rows().subList(2, 6));
    }

    @Test
    public void reSyncPairsTheRangeAgain() throws Exception {
        select(2, 3);
        click(SplitAction.class, 0);
        waitFor("split", () -> rows().size() == 10);
        // After the split, rows 1 to 8 run from beta through zeta; re-synchronising pairs gamma
        // and delta again, leaving 8 rows, and the selection shrinks by those two rows to end at
        // 6.
        select(1, 8);
        click(ReSynchroniseAction.class, 0);
        waitFor("re-synced", () -> rows().size() == 8 && model.getSelectionModel().getMaxSelectionIndex() == 6);
        assertEquals(INITIAL, rows());
        assertEquals("3|2", lineNumbers(2));
    }

    @Test
    public void insertLineAddsAnEmptyLineBelow() throws Exception {
        select(0, 0);
        // The blank line goes into row 1 on the left only, and every row below takes one higher
        // left number: beta moves to row 2 as "3|2".
        click(InsertLineAction.class, 0);
        waitFor("inserted", () -> rows().size() == 9 && lineNumbers(2).equals("3|2"));
        assertEquals("|-", rows().get(1));
        assertEquals("2|2", lineNumbers(1));
        assertTrue(model.isLeftFileDirty());
    }

    @Test
    public void cutOnTheRightTakesTheRightLines() throws Exception {
        select(4, 5);
        // Cutting on the right empties only the right side of rows 4 and 5, so the left file stays
        // clean.
        click(CutAction.class, 1);
        waitFor("cut", () -> rows().get(5).equals("theta|-"));
        assertEquals("one  two|-", rows().get(4));
        assertEquals("one two\nTHETA\n", clipboard());
        assertFalse(model.isLeftFileDirty());
    }

    @Test
    public void copyPutsTheLinesOnTheClipboard() throws Exception {
        select(0, 1);
        click(CopyAction.class, 0);
        waitFor("copied", () -> "alpha\nbeta\n".equals(clipboard()));
    }

    @Test
    public void pasteOverReplacesTheSelectedLines() throws Exception {
        // Two lines are put on the clipboard first; pasting them over theta on the left replaces
        // it with new1 and pushes new2 into a new left-only row.
        onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("new1\nnew2\n"), null));
        select(5, 5);
        click(PasteOverAction.class, 0);
        waitFor("pasted", () -> rows().size() == 9 && lineNumbers(7).equals("8|6"));
        assertEquals(List.of("new1|THETA", "new2|-", "zeta|zeta"), rows().subList(5, 8));
        // Over the last row, which only the right side holds: it goes and the lines follow.
        select(8, 8);
        click(PasteOverAction.class, 1);
        // Row 8 was "-|eta"; eta is replaced by new1 and new2, giving rows 8 and 9 and right
        // number 8 for the last.
        waitFor("pasted at the end", () -> rows().size() == 10 && lineNumbers(9).equals("9|8"));
        assertEquals(List.of("-|new1", "-|new2"), rows().subList(8, 10));
    }

    /** Sends a mouse event to the middle of the list's row. */
    void mouse(JList<?> list, int id, int row, int button, boolean popupTrigger) {
        // The event lands 5 pixels in from the cell's left edge and halfway down it, with a click
        // count of 1.
        java.awt.Rectangle cell = list.getCellBounds(row, row);
        list.dispatchEvent(new java.awt.event.MouseEvent(list, id, System.currentTimeMillis(), 0,
                cell.x + 5, cell.y + cell.height / 2, 1, popupTrigger, button));
    }

    @Test
    public void dragSelectsFromThePressedRowOnly() throws Exception {
        JList<?> list = (JList<?>) panel.getLeftList();
        int pressed = java.awt.event.MouseEvent.MOUSE_PRESSED, dragged = java.awt.event.MouseEvent.MOUSE_DRAGGED;
        onEdt(() -> {
            // Button 1 pressed on row 3 and dragged to 4 and then to 2 must leave rows 2 and 3
            // selected: the pressed row stays the anchor and the earlier drag to 4 is undone.
            mouse(list, pressed, 3, 1, false);
            mouse(list, dragged, 4, 1, false);
            mouse(list, dragged, 2, 1, false);
            mouse(list, java.awt.event.MouseEvent.MOUSE_RELEASED, 2, 1, false);
        });
        assertArrayEquals(new int[] {2, 3}, list.getSelectedIndices());
        // A right press on a selected row starts no selection, so a drag from it changes nothing.
        onEdt(() -> {
            // Button 3 is pressed on row 3, which is already selected.
            mouse(list, pressed, 3, 3, false);
            mouse(list, dragged, 5, 3, false);
            mouse(list, dragged, 6, 3, false);
        });
        assertArrayEquals(new int[] {2, 3}, list.getSelectedIndices());
    }

    @Test
    public void theMenuOpensOnAReleaseThatIsThePopupTrigger() throws Exception {
        JList<?> list = (JList<?>) panel.getLeftList();
        javax.swing.MenuSelectionManager menus = javax.swing.MenuSelectionManager.defaultManager();
        // A button 3 release on row 1 flagged as the popup trigger must open the list's popup menu
        // and select row 1.
        onEdt(() -> mouse(list, java.awt.event.MouseEvent.MOUSE_RELEASED, 1, 3, true));
        try {
            assertEquals(1, menus.getSelectedPath().length);
            assertSame(list, ((javax.swing.JPopupMenu) menus.getSelectedPath()[0]).getInvoker());
            assertEquals(1, model.getSelectionModel().getMinSelectionIndex());
        } finally {
            // Closes the popup even when an assertion fails, so no open menu is left for the next
            // test.
            onEdt(() -> menus.clearSelectedPath());
        }
    }

    @Test
    public void deleteRemovesALineMissingOnTheOtherSide() throws Exception {
        select(1, 1);
        // Beta has no right line, so deleting it on the left removes the whole row and gamma moves
        // up with numbers "2|2".
        click(DeleteAction.class, 0);
        waitFor("deleted", () -> rows().size() == 7 && lineNumbers(1).equals("2|2"));
        assertEquals("gamma|gamma", rows().get(1));
    }

    @Test
    public void deleteBelowAOneSidedRowNumbersFromTheNextLine() throws Exception {
        // Row 1 (beta|-) has no right line: its right number is already that of the next line.
        select(2, 2);
        // Deleting gamma on the right leaves "gamma|-" in row 2 and lowers delta's right number
        // from 3 to 2.
        click(DeleteAction.class, 1);
        waitFor("deleted and renumbered", () -> rows().get(2).equals("gamma|-") && lineNumbers(3).equals("4|2"));
        assertEquals("3|2", lineNumbers(2));
    }

    @Test
    public void copyToAndMoveToRenumberTheRowsBelow() throws Exception {
        select(1, 1);
        click(CopyToAction.class, 0);
        waitFor("copied and renumbered", () -> rows().get(1).equals("beta|beta") && lineNumbers(7).equals("8|8"));
        assertEquals(List.of("2|2", "3|3", "4|4"), List.of(lineNumbers(1), lineNumbers(2), lineNumbers(3)));
        select(5, 5);
        click(MoveToAction.class, 1);
        waitFor("moved and renumbered", () -> rows().get(5).equals("THETA|-") && lineNumbers(7).equals("8|7"));
        assertEquals(List.of("6|6", "7|6"), List.of(lineNumbers(5), lineNumbers(6)));
    }

    @Test
    public void nextAndPreviousDifference() throws Exception {
        select(0, 0);
        List<Integer> seen = new ArrayList<Integer>();
        for (Class<?> step : List.of(NextDifferenceAction.class, NextDifferenceAction.class, NextDifferenceAction.class, PreviousDifferenceAction.class)) {
            // The lead is read before each click and the step waits until it changes, so every
            // recorded index belongs to one click.
            int before = model.getSelectionModel().getLeadSelectionIndex();
            onEdt(() -> menuItem(window, step).doClick());
            waitFor("step", () -> model.getSelectionModel().getLeadSelectionIndex() != before);
            seen.add(model.getSelectionModel().getLeadSelectionIndex());
        }
        // From row 0 the three Next steps land on rows 1, 4 and 7, and Previous returns to 4.
        assertEquals(List.of(1, 4, 7, 4), seen);
    }

    @Test
    public void selectAll() throws Exception {
        select(2, 2);
        onEdt(() -> menuItem(window, SelectAllAction.class).doClick());
        waitFor("all", () -> model.getSelectionModel().getMinSelectionIndex() == 0 && model.getSelectionModel().getMaxSelectionIndex() == 7);
    }

    @Test
    public void refreshAllReloadsBothFiles() throws Exception {
        // The right file is rewritten to two lines before the refresh, so the reloaded table has
        // the left file's 7 rows with beta now paired.
        write(dir, "R/a.txt", "alpha\nbeta\n", 0);
        onEdt(() -> menuItem(window, RefreshAllAction.class).doClick());
        waitFor("reloaded", () -> rows().size() == 7);
        assertEquals(List.of("alpha|alpha", "beta|beta", "gamma|-"), rows().subList(0, 3));
    }

    @Test
    public void aSideReloadedFromItsDropDownIsTheOneSavedAndRefreshed() throws Exception {
        File other = write(dir, "other.txt", "alpha\nother\n", 0);
        // The first drop-down on the panel holds the left path; choosing another file in it
        // reloads the left side from that file.
        JComboBox<?> leftPath = onEdt(() -> find(findAll(panel, DropDownBoxComponent.class, d -> true).get(0), JComboBox.class, c -> true));
        onEdt(() -> leftPath.setSelectedItem(other.getAbsolutePath()));
        assertEquals(List.of("alpha|alpha", "other|gamma", "-|delta"), rows().subList(0, 3));
        // The left list's own model must report as many rows as the text model after the reload.
        assertEquals(rows().size(), onEdt(() -> ((JList<?>) panel.getLeftList()).getModel().getSize()).intValue());
        select(1, 1);
        click(CopyToAction.class, 1);
        waitFor("copied", () -> model.isLeftFileDirty());
        save(0);
        waitFor("saved", () -> !model.isLeftFileDirty());
        // Saving the left side writes the newly chosen file, while the file the window opened on
        // keeps its first text.
        assertEquals("alpha\nbeta\ngamma\ndelta\none  two\ntheta\nzeta\n", read(left));
        assertEquals("alpha\ngamma\n", read(other));
        // Rewriting the chosen file and refreshing must read it again on the left, not the first
        // left file.
        write(dir, "other.txt", "just this\n", 0);
        onEdt(() -> menuItem(window, RefreshAllAction.class).doClick());
        waitFor("reloaded", () -> rows().get(0).equals("just this|alpha"));
    }

    @Test
    public void startWithTwoFilesOpensTheTextWindowOnThem() throws Exception {
        // Writes a config file in the user home before starting the program with two file
        // arguments.
        write(new File(System.getProperty("user.home")), ".aequo.config", "firstTime=false\nlicenseAgreed=true\n", 0);
        org.evlato.aequo.gui.Start.main(new String[] {left.getPath(), right.getPath()});
        List<TextCompareWindow> opened = new ArrayList<TextCompareWindow>();
        waitFor("text window", () -> {
            for (Frame f : Frame.getFrames()) {
                // Any visible TextCompareWindow other than the one from setUp is taken as the
                // window the start opened.
                if (f != window && f.isVisible() && f instanceof TextCompareWindow) {
                    opened.add((TextCompareWindow) f);
                    return true;
                }
            }
            return false;
        });
        TextModel started = opened.get(0).model;
        onEdt(() -> opened.get(0).setVisible(false));
        assertEquals(left, started.getLeftFile());
        assertEquals(8, started.getSize());
        // Row 1 there is "beta|-" too, so its right data is null.
        assertNull(started.get(1).getData(1));
    }

    @Test
    public void doubleClickOnAFileInTheFolderWindowOpensIt() throws Exception {
        FileCompareWindow folders = onEdt(() -> {
            // A folder comparison over L and R, which each hold only a.txt, so its table shows one
            // row.
            FileCompareWindow w = new FileCompareWindow(context, left.getParentFile(), right.getParentFile(), null);
            w.initialise();
            w.setVisible(true);
            return w;
        });
        javax.swing.JTable table = onEdt(() -> find(folders.getContentPane(), javax.swing.JTable.class, t -> true));
        waitFor("rows", () -> table.getRowCount() == 1);
        onEdt(() -> {
            table.getSelectionModel().setSelectionInterval(0, 0);
            // A double click on the selected row opens a text window on that file pair, found
            // below by its 8 rows.
            org.evlato.aequo.SwingSupport.click(table, 2);
        });
        waitFor("text window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f != window && f.isVisible() && f instanceof TextCompareWindow) {
                    return ((TextCompareWindow) f).model.getSize() == 8;
                }
            }
            return false;
        });
        onEdt(() -> folders.setVisible(false));
    }
}
