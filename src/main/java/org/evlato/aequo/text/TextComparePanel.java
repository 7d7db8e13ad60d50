/*
 * Shows two text files side by side as a line-by-line comparison, built on ListComparePanel with
 * left and right lists inside a horizontal split pane. Selecting a row in the shared selection
 * model updates the line-number labels and the "Same"/"Similar"/"Different" status, and loads both
 * lines into two editable TextLine fields at the bottom. Edits typed there are written back into
 * the selected TextCompareEntry, mark that side's file dirty and enable its SaveAction.
 * PositionSynchroniser keeps the two fields scrolled horizontally in step. File dropdowns reload
 * one side from disk while the other side's data is kept.
 */
package org.evlato.aequo.text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.action.AboutAction;
import org.evlato.aequo.action.BaseAction;
import org.evlato.aequo.action.CloseWindowAction;
import org.evlato.aequo.gui.DropDownBoxComponent;
import org.evlato.aequo.gui.ErrorDialog;
import org.evlato.aequo.gui.LineBorder;
import org.evlato.aequo.gui.ListComparePanel;
import org.evlato.aequo.text.action.NextDifferenceAction;
import org.evlato.aequo.text.action.PreviousDifferenceAction;
import org.evlato.aequo.text.action.SaveAction;
import org.evlato.aequo.text.action.TextBaseAction;
import org.evlato.aequo.util.StringUtils;
import org.evlato.aequo.util.prefs.Recent;

/**
 * Text Comparision Panel.
 * <P>
 * Extends <code>ListComparePanel</code> and prepares a split panel for file diff.
 * 
 */
public class TextComparePanel extends ListComparePanel<String, TextCompareEntry> {

    /** Split pane */
    protected JSplitPane splitPane;
    
    /** Left bottom bar */
    protected JPanel leftBottomBar;
    
    /** Right bottom bar */
    protected JPanel rightBottomBar;
    
    /** Left line number panel  */
    protected JLabel leftLineNo;
    
    /** Right line number panel  */
    protected JLabel rightLineNo;
    
    /** Left status label */
    protected JLabel leftMiddle;
    
    /** Right status label */
    protected JLabel rightMiddle;
    
    /** Bottom filler */
    protected JLabel leftFiller;
    
    /** Left line  */
    protected TextLine leftLine;
    
    /** Right line */
    protected TextLine rightLine;
    
	/**
	 * Constructor with Global Context and a compare model.
	 * 
	 * @param context Global context
	 * @param compareModel Compare model 
	 */
	public TextComparePanel(GlobalContext context, TextModel compareModel) {
		super(context, compareModel);
	}

	/**
     * @see org.evlato.aequo.gui.AbstractComparePanel#initialise()
     */
    public void initialise() {
    	// The split pane is created before the base initialisation runs, and it is filled with
    	// leftPanel and rightPanel further down.
    	splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        super.initialise();
        
    	addHorizontalBar();
        
        leftBottomBar = new JPanel(new BorderLayout());
        rightBottomBar = new JPanel(new BorderLayout());
        
        // Both line-number labels start at "1" and are rewritten by the selection listener below
        // with the selected entry's per-column line numbers.
        leftLineNo = new JLabel("1", JLabel.RIGHT);
        rightLineNo = new JLabel("1", JLabel.RIGHT);
        leftLineNo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        rightLineNo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        leftMiddle = new JLabel("Text", JLabel.LEFT);
        rightMiddle = new JLabel("Text", JLabel.LEFT);
        leftMiddle.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        rightMiddle.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        // Only the left side gets a filler label. It shows the status of the selected row for both
        // columns at once.
        leftFiller = new JLabel("", JLabel.CENTER);
        leftFiller.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        // This first selection listener skips events while the selection is still adjusting, so
        // the labels are set once per finished selection.
        compareModel.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                {
                    // The lead index is checked against the model size because it can be -1 when
                    // nothing is selected, or stale after the model shrinks.
                    int i = compareModel.getSelectionModel().getLeadSelectionIndex();
                    if (i >= 0 && i < compareModel.getSize()) {
                    	TextCompareEntry entry = compareModel.get(i);
                        String left = entry.getData(0);
                        String right = entry.getData(1);
                        String leftLineNoStr = Integer.toString(entry.getLineNumber(0));
                        String rightLineNoStr = Integer.toString(entry.getLineNumber(1));
                        leftLineNo.setText(leftLineNoStr);
                        rightLineNo.setText(rightLineNoStr);
                        // The reference test covers both sides being null (two missing lines count
                        // as "Same"); otherwise equals is used when the left side is non-null.
                        if (left == right || (left != null && left.equals(right))) {
                            leftFiller.setText("Same");
                        } else {
                        	// Unequal lines are compared again after
                        	// StringUtils.collapseWhitespace, and a match is reported as
                        	// "Similar". If either side is null, the result is "Different" without
                        	// that step.
                        	if (left != null && right != null) {
                        		left = StringUtils.collapseWhitespace(left);
                        		right = StringUtils.collapseWhitespace(right);
                        		if (left.equals(right)) {
                        			leftFiller.setText("Similar");
                        		} else {
                        			leftFiller.setText("Different");
                        		}
                        	} else {
                        		leftFiller.setText("Different");
                        	}
                        }
                    }
                }
            }
        });
        
        // The width is fixed at 50 pixels so the middle label does not shift as line numbers grow;
        // the label's natural height is kept.
        leftLineNo.setPreferredSize(new Dimension(50, leftLineNo.getPreferredSize().height));
        rightLineNo.setPreferredSize(new Dimension(50, rightLineNo.getPreferredSize().height));
        
        leftBottomBar.add(leftLineNo, BorderLayout.WEST);
        leftBottomBar.add(leftMiddle, BorderLayout.CENTER);
        
        
        // The filler goes in the CENTER of the left bottom panel and the line-number/status bar
        // goes WEST, so the filler takes the remaining width.
        bottomLeftPanel.add(leftFiller, BorderLayout.CENTER);
        rightBottomBar.add(rightLineNo, BorderLayout.WEST);
        rightBottomBar.add(rightMiddle, BorderLayout.CENTER);

        bottomLeftPanel.add(leftBottomBar, BorderLayout.WEST);
        bottomRightPanel.add(rightBottomBar, BorderLayout.WEST);
                
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(rightPanel);
        // A resize weight of 0.5 shares any extra width equally between the two lists, and the
        // divider starts in the middle.
        splitPane.setResizeWeight(0.5);
        add(splitPane, BorderLayout.CENTER);
        splitPane.setDividerLocation(0.5);

        // On the first resize, scroll so that the first difference is in view
        leftList.addComponentListener(new ComponentListener() { 
            
            // Per-listener flag, so the scroll below happens only on the first resize of the left
            // list, once its visible rows are known.
            boolean first = true;
            
            public void componentHidden(ComponentEvent e) {
            }
            public void componentMoved(ComponentEvent e) {
            }
            public void componentShown(ComponentEvent e) {
            }
            public void componentResized(ComponentEvent e) {
                if (first) {
                    int i = findFirstDifference();
                    if (i>=0) {
                        JList list = (JList) leftList;
                        // l is the number of visible rows minus one. For example, with the first
                        // difference at row 40 and rows 0..19 visible, l is 19 and i becomes 40 +
                        // 9 + 2 = 51. ensureIndexIsVisible(51) then scrolls row 51 to the bottom
                        // edge, which places row 40 near the middle.
                        int l = list.getLastVisibleIndex() - list.getFirstVisibleIndex();
                        i = i + l/2 + 2;
                        // The index is clamped to 0 so ensureIndexIsVisible is never given a
                        // negative row.
                        if (i < 0) {
                            i = 0;
                        }
                        list.ensureIndexIsVisible(i);
                    }
                    first =false;
                }
            } });
        
        leftLine = new TextLine();
        // The left field has an outer line border around the same 1-pixel padding the right field
        // has; it marks the seam between the two stacked fields.
        leftLine.setBorder(new CompoundBorder(new LineBorder(0, 0, 1, 0), new EmptyBorder(1, 1, 1, 1)));
        rightLine = new TextLine();
        rightLine.setBorder(new EmptyBorder(1, 1, 1, 1));

        // One synchroniser instance listens to carets, horizontal visibility models and documents
        // of both fields, and works out the side from each event's source.
        PositionSynchroniser positionSynchroniser = new PositionSynchroniser();
        
        leftLine.addCaretListener(positionSynchroniser);
        rightLine.addCaretListener(positionSynchroniser);

        leftLine.getHorizontalVisibility().addChangeListener(positionSynchroniser);
        rightLine.getHorizontalVisibility().addChangeListener(positionSynchroniser);

        leftLine.getDocument().addDocumentListener(positionSynchroniser);
        rightLine.getDocument().addDocumentListener(positionSynchroniser);

        // A 2-row grid stacks the left line above the right line in the bottom area of the panel.
        JPanel linesPanel = new JPanel(new GridLayout(2, 1));
        linesPanel.add(leftLine);
        linesPanel.add(rightLine);
        linesPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        add(linesPanel, BorderLayout.SOUTH);
        
        // This second selection listener copies the selected entry's text into the edit fields. It
        // runs even for adjusting events, so the fields follow the selection while it is being
        // dragged.
        compareModel.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                int i = compareModel.getSelectionModel().getLeadSelectionIndex();
                if (i >= 0 && i < compareModel.getSize()) {
                	String left = compareModel.get(i).getData(0);
                	String right = compareModel.get(i).getData(1);
                	// Events are suspended around setText so that
                	// PositionSynchroniser.stateChanged ignores the visibility changes caused by
                	// loading. Without this, loading a row would be read as a user edit, written
                	// back into the entry and would mark the file dirty.
                	leftLine.suspendEvents();
                	leftLine.setText(left);
                    leftLine.resumeEvents();
                	rightLine.suspendEvents();
                	rightLine.setText(right);
                	rightLine.resumeEvents();
                }
            }
        });
        
    }

	/**
	 * Finds index of the first line, which is different.
	 * 
	 * @return The first difference
	 */
	protected int findFirstDifference() {
	    // Only column 0's status is checked; the first entry whose status is not EQUAL counts as a
	    // difference.
	    for (int i = 0; i < compareModel.getSize(); i++) {
            CompareEntry<?> entry = compareModel.get(i);
            if (entry.getStatus(0) != CompareEntry.EQUAL)
                return i;
        }
        // Returns -1 when every entry is EQUAL, including when the model is empty.
        return -1;
    }
	
	/**
     * @see org.evlato.aequo.gui.AbstractComparePanel#setUpColors()
     */
    protected void setUpColors() {
        // Status codes map to row colours. EQUAL is white; DIFFERENT, LESS and GREATER share one
        // red; SIMILAR is a paler red; CHANGED is yellow; EMPTY is light grey.
        foreGrounds.put(CompareEntry.EMPTY, Color.BLACK);
        backGrounds.put(CompareEntry.EMPTY, Color.LIGHT_GRAY.brighter());
        
        foreGrounds.put(CompareEntry.EQUAL, Color.BLACK);
        backGrounds.put(CompareEntry.EQUAL, Color.WHITE);
        
        foreGrounds.put(CompareEntry.LESS, Color.BLACK);
        backGrounds.put(CompareEntry.LESS, new Color(0xff, 0xb8, 0xb8));
        
        foreGrounds.put(CompareEntry.GREATER, Color.BLACK);
        backGrounds.put(CompareEntry.GREATER, new Color(0xff, 0xb8, 0xb8));
        
        foreGrounds.put(CompareEntry.DIFFERENT, Color.BLACK);
        backGrounds.put(CompareEntry.DIFFERENT, new Color(0xff, 0xb8, 0xb8));
        
        foreGrounds.put(CompareEntry.SIMILAR, Color.BLACK);
        backGrounds.put(CompareEntry.SIMILAR, new Color(0xff, 0xd0, 0xd0));
        
        foreGrounds.put(CompareEntry.CHANGED, Color.BLACK);
        backGrounds.put(CompareEntry.CHANGED, new Color(0xff, 0xff, 0xb4));
        
    }

    
    /**
     * @see org.evlato.aequo.gui.AbstractComparePanel#createActions()
     */
    protected void createActions() {
            
            // Each column action is cached by name. The createActionMenu and createMenu methods
            // look the actions up under these same names.
            createCachedColumnActions("CopyToAction");
            createCachedColumnActions("MoveToAction");
            
            createCachedColumnActions("CutAction");
            createCachedColumnActions("CopyAction");
            createCachedColumnActions("PasteOverAction");

            createCachedColumnActions("DeleteAction");

            createCachedColumnActions("ReSynchroniseAction");

            createCachedColumnActions("SplitAction");
            
            createCachedColumnActions("InsertLineAction");
            
            // Save-all starts disabled; FileDirtyListener enables it once either file becomes
            // dirty.
            BaseAction action = createCachedAction("SaveAllAction");
            action.setEnabled(false);
            createCachedAction("RefreshAllAction");
            
            createCachedAction("SelectAllAction");
            // The difference-navigation actions are built uncached, given a reference to this
            // panel, and only then put into actionsCache. Callers that fetch them from the cache
            // therefore always get an instance that already knows the panel.
            NextDifferenceAction nextDifferenceAction = (NextDifferenceAction)createAction("NextDifferenceAction");
            nextDifferenceAction.setTextComparePanel(this);
            actionsCache.put("NextDifferenceAction", nextDifferenceAction);
            PreviousDifferenceAction previousDifferenceAction = (PreviousDifferenceAction)createAction("PreviousDifferenceAction");
            previousDifferenceAction.setTextComparePanel(this);
            actionsCache.put("PreviousDifferenceAction", previousDifferenceAction);
    }
    
    /**
     * @see org.evlato.aequo.gui.AbstractComparePanel#createPanels()
     */
    protected void createPanels() {
        super.createPanels();
        
        JToolBar toolBar = new JToolBar();
        
        // This action is created from its fully qualified class name, while the others use short
        // names.
        toolBar.add(createAction("org.evlato.aequo.action.NewSessionAction"));
        
        toolBar.addSeparator();
        
        // These lookups depend on createActions having already filled actionsCache under these
        // keys.
        toolBar.add(actionsCache.get("SaveAllAction"));
        toolBar.add(actionsCache.get("RefreshAllAction"));
        
        toolBar.addSeparator();
        
        toolBar.add(actionsCache.get("NextDifferenceAction"));
        toolBar.add(actionsCache.get("PreviousDifferenceAction"));

        toolBar.addSeparator();
        toolBar.add(new JSeparator());
        
        AboutAction action = (AboutAction)(createAction("AboutAction"));
        // The About button is labelled "<=>" in place of the action's default name.
        action.setName("<=>");
        toolBar.add(action);
        
        add(toolBar, BorderLayout.NORTH);

        toolBar = new JToolBar();
        leftPanel.add(toolBar, BorderLayout.NORTH);
        // Each side has its own SaveAction, bound to column 0 or 1. It starts disabled until the
        // model reports that side as dirty.
        SaveAction saveAction = (SaveAction)createAction("SaveAction", 0);
        saveAction.setEnabled(false);
        toolBar.add(saveAction);

        // Both dropdowns offer the same recent-file list, read from the "compare.file" preference
        // key. Each is preset to its side's current absolute path.
        List<String> oldFiles = Recent.allRecent(getGlobalContext().getPreferences(), "compare.file");
        
        DropDownBoxComponent leftFile = new DropDownBoxComponent(((TextModel)compareModel).getLeftFile().getAbsolutePath(),
                oldFiles);
        // The listener's column (0 here, 1 for the right dropdown) decides which side of the model
        // is replaced when a file is picked.
        leftFile.addActionListener(new FileDropdownListener(getGlobalContext(), (TextModel)compareModel, 0));
        
        toolBar.addSeparator();
        
        toolBar.add(leftFile);
        
        toolBar.addSeparator();

        toolBar = new JToolBar();
        rightPanel.add(toolBar, BorderLayout.NORTH);
        SaveAction rightSaveAction = (SaveAction)createAction("SaveAction", 1);
        rightSaveAction.setEnabled(false);
        toolBar.add(rightSaveAction);
        
        DropDownBoxComponent rightFile = new DropDownBoxComponent(((TextModel)compareModel).getRightFile().getAbsolutePath(),
                oldFiles);
        // Same wiring as the left dropdown, bound to column 1.
        rightFile.addActionListener(new FileDropdownListener(getGlobalContext(), (TextModel)compareModel, 1));

        // The model's "leftFileDirty" and "rightFileDirty" property changes are routed to the
        // matching save button through FileDirtyListener.
        toolBar.addSeparator();
        
        toolBar.add(rightFile);
        
        toolBar.addSeparator();
        
        ((TextModel)compareModel).addPropertyChangeListener("leftFileDirty", new FileDirtyListener(saveAction));
        ((TextModel)compareModel).addPropertyChangeListener("rightFileDirty", new FileDirtyListener(rightSaveAction));
    }

    /**
     * File dropdown listener for reloading of the file(s) listed in the files left in the dropdown.
     * 
     */
    protected static class FileDropdownListener implements ActionListener {
        
        /**
         * 0 for the left file, 1 for the right; 1 - column gives the side whose data is kept.
         */
        protected int column;
        
        protected TextModel textModel;
        
        protected GlobalContext context;
        
        /**
         * The global context is kept for its preferences, which hold the recent-file list.
         */
        public FileDropdownListener(GlobalContext context, TextModel textModel, int column) {
            this.context = context;
            this.column = column;
            this.textModel = textModel;
        }

        
        public void actionPerformed(ActionEvent event) {
            DropDownBoxComponent component = (DropDownBoxComponent) event.getSource();
            // The selected entry is taken as a path. A path that does not exist is ignored, with
            // no message and no change to the model.
            File file = new File(component.getSelected());
            
            if (file.exists()) {
            try {
                    // If loading throws, the model refresh and the file field assignment are
                    // skipped, so the model keeps its previous data and file.
                    List<String> newData = TextModel.loadFile(file);   
                    List<String> oldData = textModel.getAsList(1-column);
                    // The model then points at the chosen file, so saving and reloading act on it.
                    if (column == 0) {
                        // refresh always takes left data first and right data second, so the new
                        // data is placed in the argument slot of the chosen column.
                        textModel.refresh(newData, oldData);
                        textModel.fileLeft = file;
                    } else {
                        textModel.refresh(oldData, newData);
                        textModel.fileRight = file;
                    }
                    // After the whole range of rows is reported as updated, the file's absolute
                    // path is stored as the newest "compare.file" recent entry.
                    textModel.notifyUpdate(0, textModel.getSize() - 1);
                    Recent.writeNew(context.getPreferences(), "compare.file", file.getAbsolutePath());
            } catch(IOException e) {
                ErrorDialog.showError(null, "Problem loading file " + file.getAbsolutePath(), e);
            }
            }
        }
        
    }
    
    /**
     * @see org.evlato.aequo.gui.ListComparePanel#createActionMenu(int)
     */
    protected JPopupMenu createActionMenu(int column) {
        // The shared cached actions are appended to the base popup menu in groups separated by
        // JSeparator.
        JPopupMenu actionMenu = super.createActionMenu(column);
        actionMenu.add(actionsCache.get("CopyToAction"));
        actionMenu.add(actionsCache.get("MoveToAction"));
        actionMenu.add(new JSeparator());
        actionMenu.add(actionsCache.get("ReSynchroniseAction"));
        actionMenu.add(actionsCache.get("SplitAction"));
        actionMenu.add(actionsCache.get("InsertLineAction"));
        actionMenu.add(new JSeparator());
        actionMenu.add(actionsCache.get("CutAction"));
        actionMenu.add(actionsCache.get("CopyAction"));
        actionMenu.add(actionsCache.get("PasteOverAction"));
        actionMenu.add(new JSeparator());
        actionMenu.add(actionsCache.get("DeleteAction"));
        
        // The cached actions are shared by both columns, so they are pointed at the column this
        // menu was opened for before it is returned.
        updateCachedActionsColumn(column);
        
        return actionMenu;
    }
    
    /**
     * @see org.evlato.aequo.gui.AbstractComparePanel#createMenu(javax.swing.JMenuBar)
     */
    public void createMenu(JMenuBar menuBar) {
        super.createMenu(menuBar);

        // Save-all is inserted at position 2 and the close-window item at position 4 of the File
        // menu, between items placed by the base class.
        JMenu fileMenu = obtainMenu("File", menuBar);
        
        JMenuItem menuItem = new JMenuItem(actionsCache.get("SaveAllAction"));
        fileMenu.add(menuItem, 2);

        CloseWindowAction closeWindow = new CloseWindowAction();
        // The close action is bound to the frame enclosing this panel when the menu is built.
        closeWindow.setWindow(getEnclosingFrame());
        menuItem = new JMenuItem(closeWindow);
        fileMenu.add(menuItem, 4);

        JMenu editMenu = obtainMenu("Edit", menuBar);

        editMenu.add(actionsCache.get("CopyToAction"));
        editMenu.add(actionsCache.get("MoveToAction"));
        
        editMenu.addSeparator();

        editMenu.add(actionsCache.get("ReSynchroniseAction"));
        editMenu.add(actionsCache.get("SplitAction"));
        editMenu.add(actionsCache.get("InsertLineAction"));

        editMenu.addSeparator();
        
        editMenu.add(actionsCache.get("CutAction"));
        editMenu.add(actionsCache.get("CopyAction"));
        editMenu.add(actionsCache.get("PasteOverAction"));

        editMenu.addSeparator();

        editMenu.add(actionsCache.get("SelectAllAction"));
        
        editMenu.addSeparator();
        
        editMenu.add(actionsCache.get("DeleteAction"));
        editMenu.addChangeListener(new MenuChangeListener());
        
        // The View menu is obtained and then added to the menu bar explicitly. It holds the
        // refresh action and difference navigation.
        JMenu viewMenu = obtainMenu("View", menuBar);

        menuBar.add(viewMenu);
        viewMenu.add(actionsCache.get("RefreshAllAction"));
        
        viewMenu.addSeparator();
        
        viewMenu.add(actionsCache.get("NextDifferenceAction"));
        viewMenu.add(actionsCache.get("PreviousDifferenceAction"));
        viewMenu.addChangeListener(new MenuChangeListener());
    }

    /**
     * @see org.evlato.aequo.gui.AbstractComparePanel#updateAction(javax.swing.Action)
     */
    protected void updateAction(Action action) {
        // After the base update, any TextBaseAction is handed this panel's TextModel so that it
        // operates on the current model.
        super.updateAction(action);
        if (action instanceof TextBaseAction) {
        	TextBaseAction textBaseAction = (TextBaseAction)action;
        	textBaseAction.setTextModel((TextModel)compareModel);
        }
    }
    
    /**
     * Listener to file dirty property of the <code>TextModel</code>.
     * 
     */
    public class FileDirtyListener implements PropertyChangeListener {

        /** SaveAction to be toggled. */
        protected SaveAction action;

        /**
         * Constructor with save action
         * @param action Save action 
         */
        public FileDirtyListener(SaveAction action) {
            // Each listener toggles one side's SaveAction. One instance is registered per dirty
            // property in createPanels.
            this.action = action;
        }
        
        /**
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // The event's new value is unboxed to decide whether this side's save is enabled.
            // Save-all is then recomputed from both dirty flags, so it stays enabled while either
            // file is still dirty.
            action.setEnabled((Boolean)evt.getNewValue());
            
            BaseAction saveAllAction = TextComparePanel.this.actionsCache.get("SaveAllAction");
            TextModel textModel = (TextModel)compareModel;
            saveAllAction.setEnabled(textModel.isLeftFileDirty() || textModel.isRightFileDirty());
        }
        
    }
    
    /**
     * Class synchronising position on left and right <code>TextField</code>s.
     * <P>
     * It is used on more than one place, therefore its members are quite strange.
     * 
     */
    protected class PositionSynchroniser implements CaretListener, ChangeListener, DocumentListener {

        /**
         * Synchronise position between components.
         * 
         * @param source Document source
         */
        protected void synchronise(Document source) {
            // Maps a document event to its owning field; any document other than the left field's
            // is treated as the right one. Because the field is not a Document or a
            // BoundedRangeModel, the call below resolves to the Object overload.
            if (TextComparePanel.this.leftLine.getDocument() == source)
                synchronise(TextComparePanel.this.leftLine);
            else
                synchronise(TextComparePanel.this.rightLine);
        }

        /**
         * Synchronise position between components.
         * 
         * @param source Source
         */
        protected void synchronise(BoundedRangeModel source) {
            
        }

        /**
         * Synchronise position between components.
         * 
         * @param source Source
         */
        protected void synchronise(Object source) {
            // Copies the source field's horizontal scroll offset to the other field and repaints
            // it, so both lines show the same columns.
            JTextField src = (JTextField)source;
            JTextField dst = TextComparePanel.this.leftLine;
            if (dst == src)
                dst = TextComparePanel.this.rightLine;
            dst.setScrollOffset(src.getScrollOffset());
            dst.repaint();
        }

        /**
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e) {
            // Changes to either document are passed on to the field-based synchronise, whatever
            // triggered them.
            synchronise(e.getDocument());
        }

        /**
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e) {
            synchronise(e.getDocument());
        }
        
        /**
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e) {
            synchronise(e.getDocument());
        }
        
        /**
         * @see javax.swing.event.CaretListener#caretUpdate(javax.swing.event.CaretEvent)
         */
        public void caretUpdate(CaretEvent e) {
            // A caret event's source is declared as Object, so this call uses the Object overload
            // and casts the source to the text field.
            synchronise(e.getSource());
        }

        /**
         * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
         */
        public void stateChanged(ChangeEvent e) {
            // Any visibility model other than the left field's is taken as the right field's.
            TextLine source = TextComparePanel.this.rightLine;
            if (TextComparePanel.this.leftLine.getHorizontalVisibility() == e.getSource())
                source = TextComparePanel.this.leftLine;
            // While events are suspended (during loading from the selection), this step does
            // nothing. It neither syncs scrolling nor writes back.
            if (!source.isSuspendEvents()) {
                synchronise(source);
                
                // The field's text is written into the entry at the current lead selection, in the
                // column of the field that changed.
                int i = TextComparePanel.this.compareModel.getSelectionModel().getLeadSelectionIndex();
                if (i >= 0) {
                    TextCompareEntry entry = TextComparePanel.this.compareModel.get(i);
                    String newValue = source.getText();
                    String oldValue;
                    if (source == TextComparePanel.this.leftLine) {
                        oldValue = entry.getData(0);
                    } else {
                        oldValue = entry.getData(1);
                    }
                    boolean changed = false;
                    // An entry is changed only when the text differs. A null entry value with an
                    // empty field does not count, so a missing line is not turned into an empty
                    // one. A null value with "x" typed in counts as a change.
                    if (!newValue.equals(oldValue) && (oldValue != null || newValue.length()>0))
                        changed = true;
                    if (changed) {
                        int column = 0;
                        if (source == TextComparePanel.this.leftLine)
                            column = 0;
                        else
                            column = 1;
                        // The column is marked dirty, which fires the model's dirty property and
                        // enables that side's save. Then only row i is repainted.
                        entry.setData(column, source.getText());
                        ((TextModel)TextComparePanel.this.compareModel).setFileDirty(column);
                        ((TextModel)TextComparePanel.this.compareModel).notifyUpdate(i, i); 
                    }
                }
            }
        }

    }

    /**
     * Simple <code>JTextField</code> with option to suspend events.
     * 
     */
    public static class TextLine extends JTextField {
        
        /** Ignore state. */
        protected boolean ignoreEvents;
        
        /**
         * Suspend events.
         */
        public void suspendEvents() {
            // The flag is read only by PositionSynchroniser.stateChanged. Caret and document
            // events still sync scrolling while it is set.
            ignoreEvents = true;            
        }

        /**
         * Resume prossing of events.
         */
        public void resumeEvents() {
            // Must follow each suspendEvents call. Otherwise later edits in this field are never
            // written back to the model.
            ignoreEvents = false;            
        }

        /**
         * Is suspended?
         * 
         * @return <code>true</code> if suspended
         */
        public boolean isSuspendEvents() {
            // Reports the suspend flag, which is set by suspendEvents and cleared by resumeEvents.
            return ignoreEvents;
        }
        
    }
    
}
