package org.evlato.aequo.gui;

import javax.swing.JFrame;

import org.evlato.aequo.GlobalContext;

/**
 * Main window frame.
 * 
 */
public class CompareWindow extends JFrame {

    /** Global context */
    protected GlobalContext context;
    
    /**
     * Creates new compare window
     * 
     * @param context global context
     */
    public CompareWindow(GlobalContext context) {
        // Only stores the context; the constructor adds no content and does not show the frame.
        this.context = context;
    }
    
}
