package org.evlato.aequo.text;

import java.io.File;
import java.io.IOException;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.file.BaseFileCompareWindow;
import org.evlato.aequo.file.FileCompareEntry;

/**
 * Window containing text compare panel.
 * 
 */
public class TextCompareWindow extends BaseFileCompareWindow {

    /** The text model. */
    protected TextModel model;

    /**
     * Constructor with Global Context and two files.
     * 
     * @param context
     *            Global context
     * @param leftFile
     *            Left file
     * @param rightFile
     *            Right file
     * @throws IOException file loading problems
     */
    public TextCompareWindow(GlobalContext context, File leftFile, File rightFile) throws IOException {
        super(context);
        // The model loads both files in the constructor, so a read failure surfaces as an
        // IOException before any window state is used.
        model = new TextModel(leftFile, rightFile);
        model.load();
    }

    /** 
     * @see org.evlato.aequo.file.BaseFileCompareWindow#getWindowId()
     */
    protected String getWindowId() {
        return "window.text";
    }
    
    /**
     * @see org.evlato.aequo.file.BaseFileCompareWindow#initialise()
     */
    public void initialise() {
        super.initialise();
    }

    /**
     * @see org.evlato.aequo.file.BaseFileCompareWindow#createComparePanel()
     */
    protected void createComparePanel() {
        // createComparePanel relies on model being set, which both constructors do right after
        // super(context).
        comparePanel = new TextComparePanel(context, model);
        comparePanel.initialise();
    }
    
    /**
     * Constructor with Global Context and a file compare entry.
     * 
     * @param context
     *            Global context
     * @param fileEntry
     *            File compare entry
     * @throws IOException file laoding problems
     */
    public TextCompareWindow(GlobalContext context, FileCompareEntry fileEntry) throws IOException {
        super(context);
        model = new TextModel(fileEntry);
        model.load();
    }
    
    /**
     * @see org.evlato.aequo.file.BaseFileCompareWindow#getLeftFileName()
     */
    protected String getLeftFileName() {
        return model.getLeftFile().getAbsolutePath();
    }
    
    /**
     * @see org.evlato.aequo.file.BaseFileCompareWindow#getRightFileName()
     */
    protected String getRightFileName() {
        return model.getRightFile().getAbsolutePath();
    }

    /**
     * @see java.awt.Frame#setTitle(java.lang.String)
     */
    public void setTitle(String title) {
        // When both sides are the same path, the title is prefixed with that path.
        if (getLeftFileName().equals(getRightFileName()))
            super.setTitle(getLeftFileName() + ": " + title);
        else
            super.setTitle(title);
    }

}
