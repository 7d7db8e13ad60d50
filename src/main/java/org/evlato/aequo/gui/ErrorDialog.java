/*
 * Shows a modal error message. When a throwable is given, the dialog also holds its stack trace in
 * a scroll pane that starts hidden, and a button reveals or hides it and repacks the window to
 * fit.
 */
package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Error dialog
 * 
 */
public class ErrorDialog {

    public static void showError(Component component, String message, Throwable t) {
        if (t != null) {
            // The trace text comes from printStackTrace written into a StringWriter, so it matches
            // what would print to the console.
            JPanel errorPane = new JPanel(new BorderLayout(5,5));
            errorPane.add(new JLabel(message), BorderLayout.NORTH);
            JTextArea textArea = new JTextArea();
            StringWriter writer = new StringWriter();
            PrintWriter out = new PrintWriter(writer);
            t.printStackTrace(out);
            textArea.setText(writer.toString());
            textArea.setEditable(false);
            final JScrollPane scrollPane = new JScrollPane(textArea);
            // Hidden at first; the 300x200 preferred size takes effect once the pane is shown.
            scrollPane.setVisible(false);
            scrollPane.setPreferredSize(new Dimension(300, 200));
            errorPane.add(scrollPane, BorderLayout.CENTER);
            
            JButton showHideButton = new JButton(new AbstractAction("Show Details") {
                // show holds what the next press does: true reveals the trace, and the flag flips
                // after each press.
                boolean show = true;
                public void actionPerformed(ActionEvent e) {
                    if (show) {
                        putValue(javax.swing.Action.NAME, "Hide Details");
                    } else {
                        putValue(javax.swing.Action.NAME, "Show Details");                        
                    }
                    scrollPane.setVisible(show);
                    scrollPane.revalidate();
                    Component c = scrollPane;
                    // Walks up to the enclosing window and packs it, so the dialog grows or
                    // shrinks along with the trace pane.
                    while (c != null && !(c instanceof Window)) {
                        c = c.getParent();
                    }
                    if (c != null) {
                        ((Window) c).pack();
                    }
                    show = !show;
                }
                
            });
            // The button is passed as an option component, so pressing it runs only its toggle and
            // the dialog stays open; only OK closes it.
            JOptionPane.showOptionDialog(component, errorPane, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[]{showHideButton, "OK"}, null);            
        } else {
            // With no throwable, null options give the standard single OK button.
            JOptionPane.showOptionDialog(component, message, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
        }
    }
    

    /**
     * Shows the dialog with a fresh Throwable, whose trace shows only this call.
     */
    public static void main(String[] args) throws Exception {
        showError(null,  "This is the error", new Throwable()); 
    }
    
}
