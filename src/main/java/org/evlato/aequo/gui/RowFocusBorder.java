/*
 * Draws a dashed focus outline that can span several cells of one row, as a table does for row
 * focus. The cell type decides the vertical edges: a first cell draws only its left edge, a last
 * cell only its right edge, a single cell both and a middle cell neither, while the top and bottom
 * edges are always drawn, so adjacent cells join into one rectangle. Nothing is painted unless
 * focused, but the insets always reserve the one-pixel line plus each margin, so content does not
 * shift when the focus changes.
 */
package org.evlato.aequo.gui;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

/**
 * Sets JTable style focus indicator.
 *
 */
public class RowFocusBorder extends AbstractBorder {

	/**
	 * One-pixel stroke with 2-pixel dashes and gaps, starting one pixel into the pattern.
	 */
	protected static BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 2f }, 1f);
	
	protected int leftMargin;

	protected int rightMargin;

	protected int topMargin;

	protected int bottomMargin;

    /**
     * True if focused.
     */

	protected boolean focused = false;
	
	public static int FIRST_CELL_IN_ROW = 1;
	
	public static int ONLY_CELL_IN_ROW = 2;
	
	public static int LAST_CELL_IN_ROW = 3;
	
	public static int MIDDLE_CELL_IN_ROW = 4;
	
	protected int cellType = ONLY_CELL_IN_ROW;
	
	/**
	 * Sets if focused.
	 * @param focused true if focused
	 */
	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public void setLeftMargin(int pixels) {
		this.leftMargin = pixels;
	}

	public void setRightMargin(int pixels) {
		this.rightMargin = pixels;
	}

	public void setTopMargin(int pixels) {
		this.topMargin = pixels;
	}

	public void setBottomMargin(int pixels) {
		this.bottomMargin = pixels;
	}

	public void setCellType(int cellType) {
		this.cellType = cellType;
	}

	public Insets getBorderInsets(Component c) {
			// Each side reserves its margin plus one pixel for the outline; with a left margin of
			// 3 the left inset is 4.
			return new Insets(topMargin + 1, leftMargin + 1, bottomMargin + 1, rightMargin + 1);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
	        insets.left = leftMargin + 1;
	        insets.top = topMargin + 1;
	        insets.right = rightMargin + 1;
	        insets.bottom = bottomMargin + 1;
	        return insets;
	}

	public boolean isBorderOpaque() {
		return false;
	}

	public void paintBorder(
        Component c,
        Graphics g,
        int x,
        int y,
        int width,
        int height) {

		if (focused) {
			
            int w = width - 1;
            int h = height - 1;
            Graphics2D g2 = (Graphics2D) g;
            

            g.translate(x, y);

            Stroke oldStroke = g2.getStroke();
            
            g2.setStroke(stroke);

            // The outline colour is a brighter shade of the component's own background, so it
            // stands out against whatever background the cell has.
            g.setColor(c.getBackground().brighter());

            if ((cellType == FIRST_CELL_IN_ROW) || (cellType == ONLY_CELL_IN_ROW)) {
            	g.drawLine(0, 0, 0, h);
            }
            if ((cellType == LAST_CELL_IN_ROW) || (cellType == ONLY_CELL_IN_ROW)) {
            	g.drawLine(w, 0, w, h);
            }
            g.drawLine(0, 0, w, 0);
            g.drawLine(0, h, w, h);
            
            g2.setStroke(oldStroke);

            g.translate(-x, -y);
		}
        
    }
    
}
