package org.evlato.aequo.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Form layout: the visible components of the container are laid out row by row into a fixed
 * number of columns. Each column is as wide as its widest cell, the last one also taking the width
 * the container has beyond that (so a recent-session link gets the width it fits its title into),
 * and each row as tall as its tallest; an invisible component takes no cell. Constraints passed to
 * <code>add</code> are ignored.
 */
public class TableFormLayout implements LayoutManager {

    /**
     * Must be at least 1: a value of 0 divides by zero in rows and measure, and widths[columns -
     * 1] has no element.
     */
    protected int columns;

    public TableFormLayout(int columns) {
        this.columns = columns;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    protected List<Component> visibleComponents(Container parent) {
        List<Component> result = new ArrayList<Component>();
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Fills the given arrays with the preferred column widths and row heights.
     */
    protected void measure(List<Component> cells, int[] widths, int[] heights) {
        // Cell i goes to column i % columns and row i / columns. With 3 columns, cell 7 lands in
        // row 2, column 1.
        for (int i = 0; i < cells.size(); i++) {
            Dimension d = cells.get(i).getPreferredSize();
            widths[i % columns] = Math.max(widths[i % columns], d.width);
            heights[i / columns] = Math.max(heights[i / columns], d.height);
        }
    }

    protected int rows(List<Component> cells) {
        // This rounds up, so 7 cells in 3 columns make 3 rows, and no cells make 0 rows.
        return (cells.size() + columns - 1) / columns;
    }

    public Dimension preferredLayoutSize(Container parent) {
        List<Component> cells = visibleComponents(parent);
        int[] widths = new int[columns];
        int[] heights = new int[rows(cells)];
        measure(cells, widths, heights);
        Insets insets = parent.getInsets();
        int w = insets.left + insets.right;
        for (int width : widths) {
            w += width;
        }
        int h = insets.top + insets.bottom;
        for (int height : heights) {
            h += height;
        }
        return new Dimension(w, h);
    }

    public Dimension minimumLayoutSize(Container parent) {
        // Reports no minimum below the preferred size, so the layout never offers to shrink cells.
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        List<Component> cells = visibleComponents(parent);
        int[] widths = new int[columns];
        int[] heights = new int[rows(cells)];
        measure(cells, widths, heights);
        Insets insets = parent.getInsets();
        // This is the inner width left over after the preferred column widths. It is negative when
        // the container is narrower than preferred.
        int extra = parent.getWidth() - insets.left - insets.right;
        for (int width : widths) {
            extra -= width;
        }
        // Only the last column grows. When space is short nothing is taken away: cells keep their
        // preferred widths and run past the right edge.
        widths[columns - 1] += Math.max(0, extra);
        int y = insets.top;
        for (int row = 0; row < heights.length; row++) {
            int x = insets.left;
            // The last row may be partly filled, so the loop stops at the last cell as well as at
            // the last column.
            for (int column = 0; column < columns && row * columns + column < cells.size(); column++) {
                cells.get(row * columns + column).setBounds(x, y, widths[column], heights[row]);
                x += widths[column];
            }
            y += heights[row];
        }
    }

}
