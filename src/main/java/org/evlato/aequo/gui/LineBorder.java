/*
 * Paints solid edges of a separate thickness per side in one colour, black unless another is
 * given, while the EmptyBorder insets reserve the same space. A side of 1 is drawn as a line along
 * the outermost pixel row or column, a side above 1 as a filled band of that thickness, and a side
 * of 0 not at all; the graphics origin and colour are restored afterwards.
 */
package org.evlato.aequo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

public class LineBorder extends EmptyBorder {

    protected Color color = Color.BLACK;

    public LineBorder(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    public LineBorder(Color color, int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
        this.color = color;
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
            // w and h index the last pixel, so a width of 100 puts a one-pixel right edge at x =
            // 99.
            int w = width - 1;
            int h = height - 1;
        Color oldColor = g.getColor();

        g.setColor(color);
        g.translate(x, y);


        if (top == 1) g.drawLine(0, 0, w, 0);
        else if (top > 1) g.fillRect(0, 0, w, top);
        if (left == 1) g.drawLine(0, 0, 0, h);
        else if (left > 1) g.fillRect(0, 0, left, h);
        if (right == 1) g.drawLine(w, 0, w, h);
        else if (right > 1) g.fillRect(width - right, 0, right, h);
        if (bottom == 1) g.drawLine(0, h, w, h);
        else if (bottom > 1) g.fillRect(0, height - bottom, w, bottom);
        
        g.translate(-x, -y);
        g.setColor(oldColor);

        
    }
    
}
