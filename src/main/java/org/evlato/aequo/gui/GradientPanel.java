package org.evlato.aequo.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel with horizontal gradient background.
 */
public class GradientPanel extends JPanel {

    /** Color for left side. TODO: Make bound. */
    protected Color color1 = Color.WHITE;

    /** Color for right side. TODO: Make bound. */
    protected Color color2 = Color.LIGHT_GRAY;
    
    /**
     * Constructor
     */
    public GradientPanel() {
        // Not opaque, so the gradient painted in paint is not covered by a default background
        // fill.
        setOpaque(false);
    }
 
    /**
     * Constructor with layout manager
     */
    public GradientPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }
 
    /**
     * Constructor with double buffering flag
     */
    public GradientPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        setOpaque(false);
    }
 
    /**
     * Constructor with layout manager and double buffering flag
     */
    public GradientPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        setOpaque(false);
    }

    /**
     * Sets gradient colors.
     * TODO: Make bound.
     * 
     * @param color1 left
     * @param color2 right
     */
    public void setGradientColors(Color color1, Color color2) {
        this.color1 = color1;
        this.color2 = color2;
    }
    
    
    
    /**
     * Overrides paint rather than paintComponent, so the gradient is laid down before super.paint
     * draws content, border and children.
     */
    @Override
    public void paint(Graphics g) {
        
        Graphics2D g2 = (Graphics2D) g;
        
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHints(hints);
        
        int w = getWidth();
        int h = getHeight();
        
        // Previous paint is restored so later drawing does not inherit the gradient.
        Paint oldPaint = g2.getPaint();
        // Diagonal gradient over the middle of the width, solid beyond it; e.g. w 220 blends from
        // x 100 to x 120.
        GradientPaint newPaint = new GradientPaint(w / 2.2f, 0, color1, w - w / 2.2f, h, color2);
        g2.setPaint(newPaint);
        g2.fillRect(0, 0, w, h);
        g2.setPaint(oldPaint);
        
        super.paint(g);
        
        
    }

    
    
    
}
