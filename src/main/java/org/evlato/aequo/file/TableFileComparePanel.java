/*
 * Displays a file-tree comparison side by side in two JTables that share one FilesModel as table
 * model and one selection model, so a row selected on one side is selected on the other. Each
 * table gets a FileCellRenderer bound to side 0 or 1, which colours cells by comparison status
 * using maps filled in setUpColors. Actions are registered by name in createActions and then
 * looked up from the action cache by the popup menus, the menu bar and the toolbars. Selection
 * changes update per-side status labels with counts and total sizes. Double clicks expand or
 * collapse directory rows or open a comparison for files, and popup triggers select the clicked
 * row and show that side's popup menu.
 */
package org.evlato.aequo.file;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.action.AboutAction;
import org.evlato.aequo.action.CloseWindowAction;
import org.evlato.aequo.file.action.FileBaseAction;
import org.evlato.aequo.file.action.NewSessionAction;
import org.evlato.aequo.file.action.NextDifferenceAction;
import org.evlato.aequo.file.action.RefreshSubtreeAction;
import org.evlato.aequo.gui.AbstractComparePanel;
import org.evlato.aequo.gui.DropDownBoxComponent;
import org.evlato.aequo.gui.RowFocusBorder;
import org.evlato.aequo.text.action.ShowComparisonAction;
import org.evlato.aequo.util.Preferences;
import org.evlato.aequo.util.StringUtils;
import org.evlato.aequo.util.filters.Filter;
import org.evlato.aequo.util.prefs.RecentFileEntry;
import org.evlato.aequo.util.prefs.RecentFilters;

/**
 * Compare display representation.
 *
 */
public class TableFileComparePanel extends AbstractComparePanel<File, FileCompareEntry> {

    /** Horizontal Split Left/Right */
    protected JSplitPane splitPane;
    
    /**
     * Container under each side that holds the side's status label. It is added to the bottom
     * panel the superclass provides.
     */
    protected JPanel leftBottomBar;
    protected JPanel rightBottomBar;

    /**
     * Shows the directory count, file count and total size of the selected rows that exist on the
     * left side. It is recomputed by the selection listener in initialise.
     */
    protected JLabel leftStatus;
    protected JLabel rightStatus;
    
    /**
     * Bevelled label along the whole bottom edge. The code here only ever sets it to a single
     * space.
     */
    protected JLabel bottomStatus;
    
    /**
     * Both icons come from the look and feel in the constructor. If a key is missing the icon is
     * null, and the renderer then shows no icon.
     */
    protected Icon fileIcon;
    protected Icon directoryIcon;
    
    /**
     * Kept with its concrete type, beside the superclass copy, because this class needs FilesModel
     * methods such as expand, collapse, setFilter and refresh.
     */
    protected FilesModel compareModel;

    /**
     * Renders side 0 of each entry. It uses the same model rows as rightTable, so the rows line up
     * across the split.
     */
    protected JTable leftTable;
    
    protected JTable rightTable;

    /**
     * Shared by every renderer for the date column. The date column width is measured from a
     * sample string with the same shape as this pattern.
     */
    public static final Format dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Contructor.
     * @param context global context.
     * @param compareModel files model.
     */
    public TableFileComparePanel(GlobalContext context, FilesModel compareModel) {
        // The model goes to the superclass and is also stored here as a FilesModel so the
        // file-specific calls need no casts.
        super(context, compareModel);
        this.compareModel = compareModel;
        this.context = context;
        
        // Icons are looked up once here and reused for every directory and file cell.
        directoryIcon = UIManager.getIcon("FileView.directoryIcon");
        fileIcon = UIManager.getIcon("FileView.fileIcon");
    }

    /**
     * This returns Left table.
     * @return the leftTable
     */
    public JTable getLeftTable() {
        return leftTable;
    }
    
    /**
     * This returns Right table.
     * @return the rightTable
     */
    public JTable getRightTable() {
        return rightTable;
    }


    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#initialise()
     */
    public void initialise() {
        // The split pane is created before the superclass initialisation runs. It is filled with
        // leftPanel and rightPanel only after that call.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        super.initialise();
        
        leftBottomBar = new JPanel(new BorderLayout());
        rightBottomBar = new JPanel(new BorderLayout());
        
        // Each label starts as a single space so it keeps a text line's height before anything is
        // selected.
        leftStatus = new JLabel(" ");
        rightStatus = new JLabel(" ");
        leftStatus.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        rightStatus.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // A fixed preferred width of 50 means long status text does not set the bar's preferred
        // width. The label is placed in the centre, so it still stretches to the available width.
        leftStatus.setPreferredSize(new Dimension(50, leftStatus.getPreferredSize().height));
        rightStatus.setPreferredSize(new Dimension(50, rightStatus.getPreferredSize().height));
        leftBottomBar.add(leftStatus, BorderLayout.CENTER);
        rightBottomBar.add(rightStatus, BorderLayout.CENTER);
        bottomLeftPanel.add(leftBottomBar, BorderLayout.CENTER);
        bottomRightPanel.add(rightBottomBar, BorderLayout.CENTER);
        
        bottomStatus = new JLabel(" ");
        bottomStatus.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        add(bottomStatus, BorderLayout.SOUTH);
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(rightPanel);
        // A resize weight of 0.5 splits any extra width equally between the two sides when the
        // window is resized.
        splitPane.setResizeWeight(0.5);
        add(splitPane, BorderLayout.CENTER);
        splitPane.setDividerLocation(0.5);
        // Both tables use this selection model, so the status labels reflect a selection made in
        // either table.
        compareModel.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped, so a drag selection recomputes the totals once,
                // when the drag ends, and not for every row it crosses.
                if (!e.getValueIsAdjusting()) {
                    ListSelectionModel selModel = compareModel.getSelectionModel();
                    if (selModel.isSelectionEmpty()) {
                        leftStatus.setText("");
                        rightStatus.setText("");
                    } else {
                        // Counters are local, so each change recounts the whole selection from
                        // zero.
                        int leftDir = 0;
                        int rightDir = 0;
                        int leftFiles = 0;
                        int rightFiles = 0;
                        long leftSize = 0;
                        long rightSize = 0;
                        // With multiple-interval selection there can be gaps between min and max,
                        // so each index is checked with isSelectedIndex. For example, with rows 2
                        // and 5 selected the loop visits 2 to 5 and counts only rows 2 and 5.
                        int min = selModel.getMinSelectionIndex(); 
                        int max = selModel.getMaxSelectionIndex();
                        for (int i = min; i <= max; i++) {
                            if (selModel.isSelectedIndex(i)) {
                                FileCompareEntry entry = compareModel.get(i);
                                // Entries with children count as directories and others as files.
                                // A side is counted, and its size added, only if that side's file
                                // exists. For example, a directory present only on the left with
                                // size 4096 adds 1 to leftDir and 4096 to leftSize, and leaves the
                                // right side unchanged.
                                if (entry.hasChildren()) {
                                    if (entry.getData(0).exists()) {
                                        leftDir++;
                                        leftSize += entry.getSize(0);
                                    }
                                    if (entry.getData(1).exists()) {
                                        rightDir++;
                                        rightSize += entry.getSize(1);
                                    }
                                } else {
                                    if (entry.getData(0).exists()) {
                                        leftFiles++;
                                        leftSize += entry.getSize(0);
                                    }
                                    if (entry.getData(1).exists()) {
                                        rightFiles++;
                                        rightSize += entry.getSize(1);
                                    }
                                }
                            }
                        }
                        // Gives text such as "3 dirs 5 files in total of ..." with the size
                        // formatted by StringUtils.normaliseSize.
                        leftStatus.setText(leftDir + " dirs " + leftFiles + " files in total of " + StringUtils.normaliseSize(leftSize));
                        rightStatus.setText(rightDir + " dirs " + rightFiles + " files in total of " + StringUtils.normaliseSize(rightSize));
                    }
                }
            }
        });
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#createActions()
     */
    protected void createActions() {
        // Registers actions in actionsCache by name. The menus, the popup menu and the toolbar
        // later fetch them with actionsCache.get, so they must be registered before those are
        // built.
        createCachedAction("ShowComparisonAction");
        createCachedAction("RefreshSubtreeAction");
        createCachedAction("BinaryComparisonAction");
        createCachedAction("NewSessionAction");
        // The column variants are the actions later retargeted to one side by
        // updateCachedActionsColumn when a popup menu is built or shown.
        createCachedColumnActions("CopyToAction");
        createCachedColumnActions("MoveToAction");
        createCachedColumnActions("TouchAction");
        createCachedColumnActions("RemoveFromViewAction");
        createCachedColumnActions("DeleteAction");
        createCachedAction("CollapseAction");
        createCachedAction("ExpandAction");
        createCachedAction("ExpandAllAction");
        createCachedAction("SelectAllAction");
        createCachedAction("SelectFilesAction");
        
        // This action is created outside the cache helper so it can be given a reference to this
        // panel before it is cached. The View menu and the top toolbar fetch it from the cache.
        NextDifferenceAction nextDifferenceAction = (NextDifferenceAction) createAction("NextDifferenceAction");
        nextDifferenceAction.setFileComparePanel(this);
        actionsCache.put("NextDifferenceAction", nextDifferenceAction);
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#setUpColors()
     */
    protected void setUpColors() {
        // Each status maps to a colour pair. The renderer throws for any status that has no
        // entry here.
        foreGrounds.put(CompareEntry.EMPTY, Color.BLACK);
        // Every foreground is black, so statuses are told apart by background only. The renderer
        // darkens the background for selected rows.
        backGrounds.put(CompareEntry.EMPTY, new Color(0xE8, 0xE8, 0xE8));
        foreGrounds.put(CompareEntry.EQUAL, Color.BLACK);
        backGrounds.put(CompareEntry.EQUAL, Color.WHITE);
        foreGrounds.put(CompareEntry.LESS, Color.BLACK);
        backGrounds.put(CompareEntry.LESS, new Color(0xFF, 0xD0, 0xD0));
        foreGrounds.put(CompareEntry.GREATER, Color.BLACK);
        backGrounds.put(CompareEntry.GREATER, new Color(0xD0, 0xD0, 0xFF));
        foreGrounds.put(CompareEntry.DIFFERENT, Color.BLACK);
        backGrounds.put(CompareEntry.DIFFERENT, new Color(0xFF, 0x80, 0x80));
        foreGrounds.put(CompareEntry.SIMILAR, Color.BLACK);
        backGrounds.put(CompareEntry.SIMILAR, new Color(0xFF, 0xE0, 0xE0));
        foreGrounds.put(CompareEntry.CHANGED, Color.BLACK);
        backGrounds.put(CompareEntry.CHANGED, new Color(0xFF, 0xFF, 0xB4));
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#createLeftComponent()
     */
    protected JComponent createLeftComponent() {
        // The renderer is registered by class, so it paints only the columns whose model class is
        // FileCompareEntry. Side 0 is fixed by the renderer's argument.
        leftTable = new JTable(compareModel);
        setUpTable(leftTable);
        FileCellRenderer renderer = new FileCellRenderer(0);
        leftTable.setDefaultRenderer(FileCompareEntry.class, renderer);
        return leftTable;
    }
    
    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#createRightComponent()
     */
    protected JComponent createRightComponent() {
        // Same setup as the left table, but the renderer reads side 1 of each entry.
        rightTable = new JTable(compareModel);
        setUpTable(rightTable);
        FileCellRenderer renderer = new FileCellRenderer(1);
        rightTable.setDefaultRenderer(FileCompareEntry.class, renderer);
        return rightTable;
    }

    /**
     * Applies the shared selection model, the shared focus listener and the initial column widths
     * to one table. The model must expose at least three columns, or getColumn(2) fails.
     */
    protected void setUpTable(JTable table) {
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Sharing the model's selection model is what keeps the left and right selections
        // identical.
        table.setSelectionModel(compareModel.getSelectionModel());
        // The focus listener repaints the lead row when focus changes, because the renderer draws
        // the focus border only while the table has focus.
        table.addFocusListener(tableRowFocusListener);
        table.setShowGrid(false);
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.setColumnSelectionAllowed(false);
        TableColumn col0 = columnModel.getColumn(0);
        col0.setPreferredWidth(-1);
        col0.setModelIndex(0);
        TableColumn col1 = columnModel.getColumn(1);
        // Widths are measured in the table's font from sample strings, plus 2 pixels. The size
        // column fits seven digits and the date column fits text in the dateFormat shape.
        int col1Width = table.getFontMetrics(table.getFont()).stringWidth("0000000") + 2;
        col1.setPreferredWidth(col1Width);
        col1.setModelIndex(1);
        TableColumn col2 = columnModel.getColumn(2);
        int col2Width = table.getFontMetrics(table.getFont()).stringWidth("00/00/0000 00:00:00") + 2;
        col2.setPreferredWidth(col2Width);
        col2.setModelIndex(2);
        
        // On the first resize the name column takes the remaining width
        table.addComponentListener(new ComponentListener(){
            // Per-table flag, so the width split below runs once for each table. Later resizes are
            // left to AUTO_RESIZE_NEXT_COLUMN.
            boolean first = true;
            public void componentHidden(ComponentEvent e) {
            }
            public void componentMoved(ComponentEvent e) {
            }
            public void componentResized(ComponentEvent e) {
                if (first) {
                    JTable table = (JTable) e.getComponent();
                    TableColumnModel columnModel = table.getColumnModel(); 
                    columnModel.setColumnSelectionAllowed(false);
                    // This is the usable width inside the table's insets, which the three columns
                    // share.
                    int width = table.getWidth() - table.getInsets().left - table.getInsets().right;
                    TableColumn col1 = columnModel.getColumn(1);
                    // The size column is measured again from a sample of digits followed by a unit
                    // suffix, to fit normalised sizes.
                    int col1Width = table.getFontMetrics(table.getFont()).stringWidth("00000MB") + 2;
                    col1.setPreferredWidth(col1Width);
                    col1.setModelIndex(1);
                    TableColumn col2 = columnModel.getColumn(2);
                    int col2Width = table.getFontMetrics(table.getFont()).stringWidth("00/00/0000 00:00:00") + 2;
                    col2.setPreferredWidth(col2Width);
                    col2.setModelIndex(2);
                    TableColumn col0 = columnModel.getColumn(0);
                    // The name column gets what remains after the other two columns and 10 more
                    // pixels. For example, a width of 600 with widths of 60 and 130 leaves 400 for
                    // the name.
                    col0.setPreferredWidth(width - col1Width - col2Width - 10);
                    col0.setModelIndex(0);
                    first = false;
                }
            }
            public void componentShown(ComponentEvent e) {
            }
        });
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#createLists()
     */
    protected void createLists() {
        // leftList and rightList come from the superclass. One listener instance serves both,
        // because it works from the event's source component. That component is cast to JTable, so
        // both lists must be tables.
        super.createLists();
        DoubleClickMouseInputListener doubleClickListener = new DoubleClickMouseInputListener();
        leftList.addMouseListener(doubleClickListener);
        rightList.addMouseListener(doubleClickListener);
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#createActionMenu(int)
     */
    protected JPopupMenu createActionMenu(int column) {
        // Adds the file-specific items after whatever the superclass menu already holds. The first
        // item is a DefaultActionMenuItem whose action depends on the lead row.
        JPopupMenu menu = super.createActionMenu(column);

        menu.add(new DefaultActionMenuItem());
        menu.add(new JSeparator());
        menu.add(actionsCache.get("RefreshSubtreeAction"));
        menu.add(actionsCache.get("BinaryComparisonAction"));
        menu.add(actionsCache.get("NewSessionAction"));
        menu.add(new JSeparator());
        menu.add(actionsCache.get("CopyToAction"));
        menu.add(actionsCache.get("MoveToAction"));
        menu.add(actionsCache.get("TouchAction"));
        menu.add(new JSeparator());
        menu.add(actionsCache.get("RemoveFromViewAction"));
        menu.add(new JSeparator());
        menu.add(actionsCache.get("DeleteAction"));

        // Points the column-specific cached actions at this menu's side before the menu is
        // returned.
        updateCachedActionsColumn(column);
        return menu;
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#createMenu(javax.swing.JMenuBar)
     */
    public void createMenu(JMenuBar menuBar) {
        super.createMenu(menuBar);
        
        JMenu fileMenu = obtainMenu("File", menuBar);
        CloseWindowAction closeAction = new CloseWindowAction();
        closeAction.setWindow(getEnclosingFrame());
        JMenuItem closeWindowItem = new JMenuItem(closeAction);
        // Inserts the close item at position 3, so the File menu must already hold at least three
        // components.
        fileMenu.add(closeWindowItem, 3);

        JMenu editMenu = obtainMenu("Edit", menuBar);
        editMenu.add(actionsCache.get("CopyToAction"));
        editMenu.add(actionsCache.get("MoveToAction"));
        editMenu.add(actionsCache.get("TouchAction"));
        editMenu.addSeparator();
        editMenu.add(actionsCache.get("SelectAllAction"));
        editMenu.add(actionsCache.get("SelectFilesAction"));
        editMenu.addSeparator();
        editMenu.add(actionsCache.get("RemoveFromViewAction"));
        editMenu.addSeparator();
        editMenu.add(actionsCache.get("DeleteAction"));
        // Each menu gets its own MenuChangeListener.
        editMenu.addChangeListener(new MenuChangeListener());
        
        JMenu viewMenu = obtainMenu("View", menuBar);
        menuBar.add(viewMenu);
        viewMenu.add(createAction("RefreshAllAction"));
        // A new instance is created here instead of using the cached one, so renaming it changes
        // only the View menu label and not the popup entry.
        RefreshSubtreeAction refreshSubtreeAction = (RefreshSubtreeAction) createAction("RefreshSubtreeAction");
        refreshSubtreeAction.setName("Refresh Subtree");
        viewMenu.add(refreshSubtreeAction);
        viewMenu.addChangeListener(new MenuChangeListener());

        JMenu actionMenu = obtainMenu("Action", menuBar);
        menuBar.add(actionMenu);
        actionMenu.add(new DefaultActionMenuItem());
        actionMenu.add(actionsCache.get("ExpandAllAction"));
        actionMenu.addSeparator();
        actionMenu.add(actionsCache.get("BinaryComparisonAction"));
        // As above, a separate instance renamed for the Action menu, while the popup keeps the
        // cached NewSessionAction.
        NewSessionAction newSessionAction = (NewSessionAction) createAction("NewSessionAction");
        newSessionAction.setName("New Session from Element");
        actionMenu.add(newSessionAction);
        // These two lines extend the View menu, not the Action menu.
        viewMenu.addSeparator();
        viewMenu.add(actionsCache.get("NextDifferenceAction"));
        actionMenu.addChangeListener(new MenuChangeListener());
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#createPanels()
     */
    protected void createPanels() {
        super.createPanels();

        // The same preferences supply the recent filters and the recent file pairs below.
        Preferences prefs = getGlobalContext().getPreferences();

        JToolBar topToolBar = new JToolBar();
        
        topToolBar.add(createAction("org.evlato.aequo.action.NewSessionAction"));
        topToolBar.add(createAction("RefreshAllAction"));
        
        // ADD Filter "choice"
        List<Filter> filters = RecentFilters.allRecentFilters(prefs);
        // Each recent filter becomes its pattern string for the dropdown. The box starts with the
        // model's current filter string.
        List<String> strings = new ArrayList<String>(filters.size());
        for (Filter filter : filters) {
            strings.add(filter.getFilters());
        }
        
        final DropDownBoxComponent filtersInput = new DropDownBoxComponent("Filters: ", compareModel.getFilter().getFilters(), strings);
        filtersInput.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                DropDownBoxComponent filtersInput = (DropDownBoxComponent) e.getSource();
                Filter newFilter = new Filter(filtersInput.getSelected());
                Filter oldFilter = compareModel.getFilter();
                // Nothing happens when the chosen filter equals the current one, so selecting the
                // same entry again neither reloads nor rewrites preferences.
                if (!newFilter.equals(oldFilter)) {
                    compareModel.setFilter(newFilter);
                    // When the old filter's hasBeenAdded check passes for the new filter, the
                    // model filters its current rows with filterOut. Any other change reloads
                    // everything with refresh.
                    if (oldFilter.hasBeenAdded(newFilter)) {
                        compareModel.filterOut();
                    } else {
                        compareModel.refresh();
                    }

                    Preferences prefs = getGlobalContext().getPreferences();
                    // Records the current pair of root paths together with the new filter as a
                    // recent entry.
                    RecentFileEntry fileEntry = new RecentFileEntry(compareModel.getData(0).getAbsolutePath(), compareModel.getData(1).getAbsolutePath(), newFilter.toString());
                    // The non-short-circuit | makes both writes run even when the first reports a
                    // change. Preferences are saved only if at least one write reports a change.
                    if (RecentFilters.writeNew(prefs, newFilter) | RecentFileEntry.writeNew(prefs, fileEntry)) {
                        try {
                            prefs.save();
                        } catch (IOException ex) {
                            // A save failure is only printed. The new filter stays applied to the
                            // model.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
        
        topToolBar.addSeparator();
        topToolBar.add(filtersInput);
        topToolBar.addSeparator();
        topToolBar.add(actionsCache.get("NextDifferenceAction"));
        topToolBar.addSeparator();
        topToolBar.add(new JSeparator());
        
        AboutAction aboutAction = (AboutAction) createAction("AboutAction");
        aboutAction.setName("<=>");
        topToolBar.add(aboutAction);
        
        add(topToolBar, BorderLayout.PAGE_START);

        // Add left selection box
        JToolBar leftToolBar = new JToolBar();
        leftPanel.add(leftToolBar, BorderLayout.NORTH);  
        leftToolBar.add(createAction("ReplaceSideAction", 0));
        // Collects every left and right path from the recent entries, numbered 1 to max, without
        // duplicates. For example, pairs (a,b) and (b,c) give [a, b, c]. The same list is offered
        // to both sides.
        List<String> oldFiles = new ArrayList<String>();
        int max = RecentFileEntry.getNumberOfRecent(prefs);
        for (int i = 1; i <= max; i++) {
            RecentFileEntry entry = RecentFileEntry.read(prefs, i);
            if (!oldFiles.contains(entry.left)) {
                oldFiles.add(entry.left);
            }
            if (!oldFiles.contains(entry.right)) {
                oldFiles.add(entry.right);
            }
        }
        // The box starts with the current side-0 root path. Choosing another path goes through
        // FileDropdownListener for side 0.
        final DropDownBoxComponent leftFileInput = new DropDownBoxComponent(compareModel.getData(0).getAbsolutePath(), oldFiles);
        leftFileInput.addActionListener(new FileDropdownListener(compareModel, 0));
        leftToolBar.addSeparator();
        leftToolBar.add(leftFileInput);
        leftToolBar.addSeparator();
        
        // Right selection box
        JToolBar rightToolBar = new JToolBar();
        rightPanel.add(rightToolBar, BorderLayout.NORTH);  
        rightToolBar.add(createAction("ReplaceSideAction", 1));
        // Uses the same recent path list as the left box, so either side can pick a path first
        // used on the other side.
        final DropDownBoxComponent rightFileInput = new DropDownBoxComponent(compareModel.getData(1).getAbsolutePath(), oldFiles);
        rightFileInput.addActionListener(new FileDropdownListener(compareModel, 1));
        rightToolBar.addSeparator();
        rightToolBar.add(rightFileInput);
        rightToolBar.addSeparator();
    }

    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#updateAction(javax.swing.Action)
     */
    protected void updateAction(Action a) {
        // Besides the superclass update, every FileBaseAction is given this panel's FilesModel.
        super.updateAction(a);
        if (a instanceof FileBaseAction) {
            FileBaseAction fileBaseAction = (FileBaseAction) a;
            fileBaseAction.setFilesModel(compareModel);
        }
    }
    
    /* (non-Javadoc)
     * @see org.evlato.aequo.gui.AbstractComparePanel#updateMenu(java.awt.Component[])
     */
    protected void updateMenu(Component[] components) {
        // DefaultActionMenuItems pick their action from the lead row first, so the superclass
        // update then sees their current action.
        for(Component c: components) {
            if (c instanceof DefaultActionMenuItem) {
                DefaultActionMenuItem item = (DefaultActionMenuItem) c;
                item.update();
            }
        }
        super.updateMenu(components);
    }

    /**
     * This kind of {@link DefaultTableCellRenderer} knows about {@link FileCompareEntry}
     * objects.
     *
     */
    protected class FileCellRenderer extends DefaultTableCellRenderer {

        /** The focus border renderer. */
        private final RowFocusBorder focusBorder = new RowFocusBorder();

        /**
         * Side index, 0 or 1, into the entry's per-side data, status and sizes. It is not a table
         * column.
         */
        protected int modelColumn;

        /**
         * This creates new renderer.
         * @param modelColumn model column it is for.
         */
        public FileCellRenderer(int modelColumn) {
            this.modelColumn = modelColumn;
            // One border instance per renderer is changed for each cell before painting, which
            // works because the returned component paints one cell at a time.
            setBorder(focusBorder);
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Swing's own focus flag is replaced. Every cell of the lead row counts as focused
            // while the table has focus, so the border can frame the whole row.
            hasFocus = table.hasFocus() && table.getSelectionModel().getLeadSelectionIndex() == row;

            int columns = table.getColumnCount();
            super.setFont(table.getFont());
            setEnabled(table.isEnabled());

            // The value must be a FileCompareEntry. Any other type fails the cast.
            FileCompareEntry entry = (FileCompareEntry) value;
            
            File file = entry.getData(modelColumn);
            // The per-side status is the starting point. The code below may replace it with EMPTY
            // or SIMILAR.
            byte result = entry.getStatus(modelColumn);
            boolean fileExists = file.exists();
            long fileModifiedDate = file.lastModified();
            long fileSize = entry.getSize(modelColumn);
            String name = file.getName();
            if (!fileExists) {
                // A file missing on this side is always painted as EMPTY, whatever the entry
                // reported, so absent rows get the grey background.
                result = CompareEntry.EMPTY;
            }
            
            if (column == 0) {
                // The name cell is indented 10 pixels per tree level. For example, level 2 gives a
                // 20-pixel margin.
                focusBorder.setLeftMargin(entry.getLevel() * 10);
                if (fileExists) {
                    setText(name);
                } else {
                    setText(null);
                }
                // isDirectory is false for a missing file, so a missing side shows neither icon
                // nor text.
                if (file.isDirectory()) {
                    setIcon(directoryIcon);
                } else {
                    if (fileExists) {
                        setIcon(fileIcon);
                    } else {
                        setIcon(null);
                    }   
                }
                setHorizontalAlignment(SwingConstants.LEFT);
            } else if (column == 1) {
                focusBorder.setLeftMargin(0);
                if (fileExists) {
                    String normalised = StringUtils.normaliseSize(fileSize);
                    setText(normalised);
                } else {
                    setText("");
                }
                setIcon(null);
                setHorizontalAlignment(SwingConstants.RIGHT);
                // Size and date differences only upgrade EQUAL to SIMILAR. Any stronger status
                // from the entry is never overwritten by a cell-level difference.
                if (result == CompareEntry.EQUAL) {
                    // Sizes are compared across all sides of the entry, not only the other table's
                    // side.
                    long[] sizes = entry.getSizes();
                    for (int i = 0; i < sizes.length; i++) {
                        // Any other side with a different size marks this cell SIMILAR. For
                        // example, sizes {100, 120} give SIMILAR in the size column on both sides.
                        if ((i != modelColumn) && (sizes[i] != fileSize)) {
                            result = CompareEntry.SIMILAR;
                        }
                    }
                }
            } else if (column == 2) {
                focusBorder.setLeftMargin(0);
                if (fileExists) {
                    setText(dateFormat.format(fileModifiedDate));
                } else {
                    setText("");
                }
                setIcon(null);
                setHorizontalAlignment(SwingConstants.LEFT);
                // Same rule for the date column, using each side's lastModified time. An EQUAL
                // entry whose sides differ only in timestamp shows SIMILAR in this cell only.
                if (result == CompareEntry.EQUAL) {
                    File[] files = entry.getData();
                    for (int i = 0; i < files.length; i++) {
                        if ((i != modelColumn) && (files[i].lastModified() != fileModifiedDate)) {
                            result = CompareEntry.SIMILAR;
                        }
                    }
                }
            } else {
                // Any column beyond the first three is left blank.
                setText("");
                setIcon(null);
            }

            // The cell's position in the row tells the border which edges to draw, so the row
            // reads as one framed box.
            if (columns == 1) {
                focusBorder.setCellType(RowFocusBorder.ONLY_CELL_IN_ROW);
            } else if (column == 0) {
                focusBorder.setCellType(RowFocusBorder.FIRST_CELL_IN_ROW);
            } else if (column == (columns - 1)) {
                focusBorder.setCellType(RowFocusBorder.LAST_CELL_IN_ROW);
            } else {
                focusBorder.setCellType(RowFocusBorder.MIDDLE_CELL_IN_ROW);
            }
            focusBorder.setFocused(hasFocus);
            Color foreGround = foreGrounds.get(result);
            Color backGround = backGrounds.get(result);
            // Every status the renderer can produce (the entry's own values plus EMPTY and
            // SIMILAR) must have a colour in setUpColors. A missing entry fails loudly here instead
            // of painting with a stale colour.
            if (foreGround == null) {
                throw new IllegalStateException("result = " + result);
            }
            if (backGround == null) {
                throw new IllegalStateException("result = " + result);
            }
            // Selected rows keep their status hue, only darker, so the status stays visible in the
            // selection.
            if (isSelected) {
                backGround = backGround.darker();
            }
            setForeground(foreGround);
            setBackground(backGround);
            // The same label is reused for every cell. This is why every property above is set for
            // every cell.
            return this;        
        }
        
    }

    /**
     * This listens for double clicks in the lists.
     *
     */
    protected class DoubleClickMouseInputListener implements MouseListener {

        public DoubleClickMouseInputListener() {
        }

        public void mouseClicked(MouseEvent e) {
            // Only exact double clicks act. The row used is the lead selection that the first
            // click set, not the click position.
            if (e.getClickCount() == 2) {
                int index = compareModel.getSelectionModel().getLeadSelectionIndex();
                if (index >= 0) {
                    FileCompareEntry entry = compareModel.get(index);
                    // Entries with a children array are treated as expandable tree nodes, whether
                    // or not they are expanded now.
                    if (entry.children != null) {
                        FileCompareEntry nextEntry = null;
                        if (index < compareModel.getSize() - 1) {
                            nextEntry = compareModel.get(index + 1);
                        }
                        // A node counts as expanded when the next row is deeper. For example, a
                        // level-1 node followed by a level-2 row collapses, while one followed by
                        // a level-1 row, or by nothing, expands.
                        boolean expand = nextEntry == null || entry.getLevel() >= nextEntry.getLevel();
                        if (expand ) {
                            compareModel.expand(entry);
                        } else {
                            compareModel.collapse(entry);
                        }
                    } else {
                        // For a leaf, a comparison window opens only if no side is a directory.
                        // Leaf directories do nothing on double click.
                        boolean isDir = false;
                        File[] files = entry.getData();
                        for (int i = 0; !isDir && i < files.length; i++) {
                            isDir = files[i].isDirectory();
                        }
                        if (!isDir) {
                            ShowComparisonAction showComparisonAction = new ShowComparisonAction(entry);
                            showComparisonAction.setGlobalContext(getGlobalContext());
                            showComparisonAction.perform(null);
                        }
                    }
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * Pressed and released both go to the same check, because isPopupTrigger is true on
         * pressed on some platforms and on released on others.
         */
        public void mousePressed(MouseEvent e) {
            processMousePressedAndReleasedEvent(e);
        }
        
        public void mouseReleased(MouseEvent e) {
            processMousePressedAndReleasedEvent(e);
        }
        
        public void processMousePressedAndReleasedEvent(MouseEvent e) {
            ListSelectionModel selModel = compareModel.getSelectionModel();
            // Right-clicking an unselected row selects it: with Ctrl it is added to the selection,
            // otherwise it replaces the selection. Clicking a row that is already selected keeps a
            // multi-row selection intact.
            if (e.isPopupTrigger()) {
                int index = ((JTable) e.getComponent()).rowAtPoint(e.getPoint());
                if (index >= 0) {
                    if (e.isControlDown()) {
                        if (!selModel.isSelectedIndex(index)) {
                            selModel.addSelectionInterval(index, index);
                        }
                    } else {
                        if (!selModel.isSelectedIndex(index)) {
                            selModel.setSelectionInterval(index, index);
                        }
                    }
                }
                
                JPopupMenu popup = leftPopupMenu;
                // The popup and the side for the column actions follow the clicked table. Focus
                // moves to that table so its lead row shows the focus border.
                if (e.getComponent() == rightList) {
                    popup = rightPopupMenu;
                    updateCachedActionsColumn(1);
                    if (!rightList.hasFocus()) {
                        rightList.grabFocus();
                    }
                } else {
                    updateCachedActionsColumn(0);
                    if (!leftList.hasFocus()) {
                        leftList.grabFocus();
                    }
                }
                // DefaultActionMenuItems are refreshed before showing, so the first item matches
                // the current lead row.
                updateMenu(popup.getComponents());
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    }

    /**
     * This is {@link FocusListener} that repaints the lead selected row
     * when the table gains or loses focus.
     *
     */
    protected static TableRowFocusListener tableRowFocusListener = new TableRowFocusListener();

    /**
     * The actual {@link FocusListener} implementation.
     */
    protected static class TableRowFocusListener implements FocusListener {

        /* @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public void focusGained(FocusEvent e) {
            repaintLeadCell((JTable) e.getComponent());
        }

        /* @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public void focusLost(FocusEvent e)  {
            repaintLeadCell((JTable) e.getComponent());
        }

        /**
         * This does relpaint on given table.
         * @param table table to repaint.
         */
        private void repaintLeadCell(JTable table) {
            // Only the lead row is repainted, as the union of the rectangles of columns 0 and 2.
            // For example, column 0 at x=0 with width 300 and column 2 at x=360 with width 130
            // give a width of 490.
            int row = table.getSelectionModel().getLeadSelectionIndex();
            if (row >= 0) {
                Rectangle firstCell = table.getCellRect(row, 0, false);
                Rectangle lastCell = table.getCellRect(row, 2, false);
                int height = firstCell.height; 
                if (lastCell.height > height) {
                    height = lastCell.height;
                }
                int width = lastCell.x - firstCell.x + lastCell.width;
                Rectangle dirtyRect = new Rectangle(firstCell.x, firstCell.y, width, height);
                table.repaint(dirtyRect);
            }
        }

    }

    /**
     * This handles event on drop down boxes for files.
     *
     */
    protected static class FileDropdownListener implements ActionListener {

        
        /**
         * Side index, 0 or 1, passed to setData when a new root is chosen.
         */
        protected int column;
        
        protected FilesModel filesModel;
        
        /**
         * Constructor.
         * @param filesModel files model
         * @param column
         */
        public FileDropdownListener(FilesModel filesModel, int column) {
            this.column = column;
            this.filesModel = filesModel;
        } 
        
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent event) {
            DropDownBoxComponent component = (DropDownBoxComponent) event.getSource();
            // The selected text is taken as a path. A path that does not exist is ignored with no
            // message, and the model keeps its old root.
            File file = new File(component.getSelected());
            if (file.exists()) {
                filesModel.setData(column, file);
                filesModel.refresh();
            }
        }
        
    }

    /**
     * A menu item whose action follows the lead row: Collapse or Expand for nodes with children,
     * otherwise a disabled ShowComparisonAction.
     */
    protected class DefaultActionMenuItem extends JMenuItem {

        public DefaultActionMenuItem() {
        }
        
        protected void update() {
            int i = compareModel.getSelectionModel().getLeadSelectionIndex();
            if (i >= 0) {
                FileCompareEntry entry = compareModel.get(i);
                if (entry.hasChildren()) {
                    // The first child's index is read as the expansion state: an index of 0 or
                    // more means the children are shown in the model, so Collapse is offered.
                    FileCompareEntry child = entry.getChildren()[0];
                    if (child.getIndex() >= 0) {
                        setAction(actionsCache.get("CollapseAction"));
                    } else {
                        setAction(actionsCache.get("ExpandAction"));
                    }
                    return;
                }
            }
            // With no lead row, or a row without children, the item shows the comparison action
            // but stays disabled.
            setAction(actionsCache.get("ShowComparisonAction"));
            setEnabled(false);
        }
        
    }

}
