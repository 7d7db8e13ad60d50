/*
 * Fills a caller-supplied panel, placing a title label, a path text field and an Open button at
 * BorderLayout positions, and keeps file in step with the field. Every edit reassigns file from
 * the text and turns the field red while that path does not exist. The button opens a chooser that
 * starts in the directory stored under the preference key path, then stores the chosen file's
 * parent back there and saves the preferences.
 */
package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.util.TaskUtilities;

/**
 * File selector
 * 
 */
public class FileSelector implements ActionListener {
    
    /**
     * Null until the field is edited or the chooser is approved; after that it follows the field
     * text.
     */
    protected File file;
    
    protected JTextField field;
    
    protected GlobalContext context;
    
    protected JPanel panel;
    
    public FileSelector(GlobalContext context, JPanel panel, String title) {
        this.context = context;
        this.panel = panel;
        
        JLabel label = new JLabel(title);
        panel.add(label, BorderLayout.WEST);
        
        field = new JTextField();
        field.setColumns(25);
        // The original background is kept so that a valid path can restore it after the red
        // warning.
        final Color backgroundColour = field.getBackground();
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                notifyUpdate();
            }
            public void insertUpdate(DocumentEvent e) {
                notifyUpdate();
            }
            public void removeUpdate(DocumentEvent e) {
                notifyUpdate();
            }
            // Every kind of document change ends up here. The check runs in a Runnable given to
            // TaskUtilities.invokeLater, so file changes only once that Runnable runs. An empty
            // field gives a File that does not exist, so the field shows red.
            public void notifyUpdate() {
                TaskUtilities.invokeLater(new Runnable() {
                    public void run() {
                        file = new File(field.getText());
                        if (file.exists()) {
                            field.setBackground(backgroundColour);
                        } else {
                            field.setBackground(Color.RED.brighter());
                        }
                    }
                });
            }
            
        });
        panel.add(field, BorderLayout.CENTER);
        
        JButton button = new JButton("Open");
        button.setOpaque(false);
        panel.add(button, BorderLayout.EAST);
        button.addActionListener(this);

    }

    public File getFile() {
        return file;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = null;
        File path = null;
        // A stored directory that no longer exists is dropped, and the chooser opens at its
        // default location.
        String pathString = context.getPreferences().getProperty("path");
        if (pathString != null) {
            path = new File(pathString);
            if (!path.exists()) {
                path = null;
            }
        }
        if (path != null) {
            fileChooser = new JFileChooser(path);
        } else {
            fileChooser =  new JFileChooser();
        }
        // Directories can be chosen as well as files.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        int res = fileChooser.showOpenDialog(panel);
        if (res == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
            path = file.getParentFile();
            // A filesystem root has no parent, and the remembered path is then left as it was.
            if (path != null) {
                context.getPreferences().setProperty("path", path.getAbsolutePath());
            }
            // A failure to save the preferences is ignored, and the selection is still applied.
            try {
                context.getPreferences().save();
            } catch (IOException ignore) {
            }
            // Setting the text fires the document listener, which reassigns file again from the
            // absolute path string.
            field.setText(file.getAbsolutePath());
        }
    }
    


}
