package org.evlato.aequo.gui;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.CompareModel;
import org.evlato.aequo.DefaultCompareModel;
import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.action.BaseAction;

/**
 * Abstract implementation common for various panels.
 *
 * @param <T> entries object type
 * @param <CompareEntryType> entry type
 */
public abstract class AbstractComparePanel<T, CompareEntryType extends CompareEntry<T>>  extends JPanel {

    /** Global context */
    protected GlobalContext context;
    
    /** The left hand component */
    protected JComponent leftList;
    
    /** The right hand component */
    protected JComponent rightList;
    
    /** Panel holding left scroll panels*/
    protected JPanel leftPanel;
    
    /** Panel holding right scroll panels*/
    protected JPanel rightPanel;
    
    /** Left Bottom Panel */
    protected BottomPanel bottomLeftPanel;
    
    /** Right Bottom Panel */
    protected BottomPanel bottomRightPanel;
    
    /** Scroll pane for left hand comparation */
    protected JScrollPane leftScrollPane;
    
    /** Scroll pane for right hand comparation */
    protected JScrollPane rightScrollPane;

    /** Horizontal bar */
    protected JScrollBar horizontalBar;

    /** Cache of forground colors */
    protected Map<Byte, Color> foreGrounds = new HashMap<Byte, Color>();

    /** Cache of background colors */
    protected Map<Byte, Color> backGrounds = new HashMap<Byte, Color>();

    /** Model */
    protected CompareModel<T, CompareEntryType> compareModel = new DefaultCompareModel<T, CompareEntryType>(2);

    /**
     * Cache of actions, keyed by action name.
     */
    protected Map<String, BaseAction> actionsCache = new HashMap<String, BaseAction>();

    /** Left popup menu */
    protected JPopupMenu leftPopupMenu;
    
    /** Right popup menu */
    protected JPopupMenu rightPopupMenu;

    
    /**
     * Constructor
     * @param context command context
     */
    public AbstractComparePanel(GlobalContext context) {
        // The model holds two columns, left and right, matching the column indexes 0 and 1 used
        // throughout this panel.
        this(context, new DefaultCompareModel<T, CompareEntryType>(2));
    }

    /**
     * Constructor
     * @param context command context
     * @param compareModel compare model
     */
    public AbstractComparePanel(GlobalContext context, CompareModel<T, CompareEntryType> compareModel) {
        super(new BorderLayout());
        this.compareModel = compareModel;
        this.context = context;
    }
    
    /**
     * @return action context
     */
    public GlobalContext getGlobalContext() {
        return context;
    }

    /**
     * @return left hand component
     */
    public Component getLeftList() {
        return leftList;
    }
    
    /**
     * @return right hand component
     */
    public Component getRightList() {
        return rightList;
    }
    
    /**
     * Initialise panel by creating and placing all sub components.
     */
    public void initialise() {
        // The order matters: actions exist before any menu refers to them, panels exist before
        // scroll panes are added to them, and lists exist before they are wrapped in scroll panes.
        createActions();
        setUpColors();
        createPanels();
        createLists();
        createScrollPanes();

    }
    
    /**
     * @return model backing this panel
     */
    public CompareModel<T, CompareEntryType> getCompareModel() {
        return compareModel;
    }

    /**
     * Sets up color mapping to individual weights.
     */
    protected void setUpColors() {
        // Colours are keyed by the entry status. DIFFERENT, LESS and GREATER share the same red
        // tint; SIMILAR and CHANGED use lighter red and yellow.
        foreGrounds.put(CompareEntry.EMPTY, Color.BLACK);
        backGrounds.put(CompareEntry.EMPTY, Color.LIGHT_GRAY);

        foreGrounds.put(CompareEntry.EQUAL, Color.BLACK);
        backGrounds.put(CompareEntry.EQUAL, Color.WHITE);
        
        foreGrounds.put(CompareEntry.LESS, Color.BLACK);
        backGrounds.put(CompareEntry.LESS, new Color(0xff, 0xb4, 0xb4));

        foreGrounds.put(CompareEntry.GREATER, Color.BLACK);
        backGrounds.put(CompareEntry.GREATER, new Color(0xff, 0xb4, 0xb4));

        foreGrounds.put(CompareEntry.DIFFERENT, Color.BLACK);
        backGrounds.put(CompareEntry.DIFFERENT, new Color(0xff, 0xb4, 0xb4));

        foreGrounds.put(CompareEntry.SIMILAR, Color.BLACK);
        backGrounds.put(CompareEntry.SIMILAR, new Color(0xff, 0xd0, 0xd0));
        
        foreGrounds.put(CompareEntry.CHANGED, Color.BLACK);
        backGrounds.put(CompareEntry.CHANGED, new Color(0xff, 0xff, 0xb4));
        
    }

    /**
     * Creates panels holding left and right hand panes.
     */
    protected void createPanels() {
        leftPanel = new JPanel(new BorderLayout());
        rightPanel = new JPanel(new BorderLayout());
        
        bottomLeftPanel = new BottomPanel();
        bottomRightPanel = new BottomPanel();
        // Each bottom panel is linked to the other so both report the same preferred height and
        // the two sides stay aligned.
        bottomLeftPanel.setOtherPanel(bottomRightPanel);
        bottomRightPanel.setOtherPanel(bottomLeftPanel);
        
        leftPanel.add(bottomLeftPanel, BorderLayout.SOUTH);
        rightPanel.add(bottomRightPanel, BorderLayout.SOUTH);
    }

    /**
     * Creates list components, their popup menus and focus listeners.
     */
    protected void createLists() {
        leftList = createLeftComponent();
        rightList = createRightComponent();

        // Popup menus
        leftPopupMenu = createActionMenu(0);
        rightPopupMenu = createActionMenu(1);
        
        leftList.addFocusListener(new ListFocusListener(0));
        rightList.addFocusListener(new ListFocusListener(1));
    }
    
    /**
     * Creates left list component.
     * @return left list component
     */
    protected abstract JComponent createLeftComponent();

    /**
     * Creates right list component.
     * @return right list component
     */
    protected abstract JComponent createRightComponent();
    
    
    /**
     * Creates scroll panes and keeps their vertical scrolling in sync.
     */
    protected void createScrollPanes() {
        leftScrollPane = new JScrollPane(leftList);
        rightScrollPane = new JScrollPane(rightList);

        // Native horizontal bars are off; addHorizontalBar supplies one shared bar that scrolls
        // both panes together.
        leftScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        rightScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        leftScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        rightScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        
        leftPanel.add(leftScrollPane, BorderLayout.CENTER);
        
        rightPanel.add(rightScrollPane, BorderLayout.CENTER);
        
        // Each vertical bar copies its value to the other, which keeps the rows aligned. The echo
        // stops because setting an unchanged value fires no further event.
        leftScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                rightScrollPane.getVerticalScrollBar().setValue(e.getAdjustable().getValue());
            }
        });

        rightScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                leftScrollPane.getVerticalScrollBar().setValue(e.getAdjustable().getValue());
            }
        });
        
    }    

    /**
     * Creates action menu.
     * @param column column
     * @return popup menu for a column
     */
    protected JPopupMenu createActionMenu(int column) {
        JPopupMenu menu = new JPopupMenu();
        
        // On every show or hide, enabled state is copied from each item's action so it stays
        // current, and nested containers are walked recursively. Every button is assumed to have
        // an action; one without would throw.
        menu.addPropertyChangeListener("visible", new PropertyChangeListener() {

            // Synchronize status for acitons between menu aciton menu items
            
            public void propertyChange(PropertyChangeEvent e) {
                JPopupMenu menu = (JPopupMenu)e.getSource();
                updateActions(menu);
            }
            
            public void updateActions(Container container) {
                for (Component component: container.getComponents()) {
                    if (component instanceof AbstractButton) {
                        AbstractButton abstractButton = (AbstractButton)component;
                        Action action = abstractButton.getAction();
                        boolean oldValue = component.isEnabled();
                        boolean newValue = action.isEnabled();
                        if (oldValue != newValue) component.setEnabled(newValue);
                    } else if (component instanceof Container) {
                        updateActions((Container)component);
                    }
                }
                
            }
        });
        
        return menu;
        
    }
    
    
    /**
     * Create actions and put them into provided menu. Default implementation does nothing.
     * @param menuBar menu bar to use
     */
    public void createMenu(JMenuBar menuBar) {    
    }
    
    /**
     * Create common actions. Default implementation does nothing.
     */
    protected void createActions() {
        
    }

    /**
     * Obrain menu popup of specified name from menu bar. If there is no
     * such menu than one is created and inserted into menu bar.
     * @param name name of menu
     * @param menuBar menu bar holding menus
     * @return menu
     */
    protected JMenu obtainMenu(String name, Container menuBar) {
        int count = menuBar.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component component = menuBar.getComponent(i);
            if (component instanceof JMenu) {
                JMenu menu = (JMenu)component;
                String menuName = menu.getText();
                // The match is on the visible menu text; a new menu is inserted at index 1,
                // leaving the first menu in place.
                if (name.equals(menuName)) return menu;
            }
            
        }
        JMenu menu= new JMenu(name);
        menuBar.add(menu, 1);
        return menu;
    }
    
    /**
     * Creates horizontal bar.
     */
    protected void addHorizontalBar() {
        horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
        horizontalBar.setMinimum(0);
        horizontalBar.setValue(0);
        horizontalBar.addAdjustmentListener(new AdjustmentListener() {
            
            public void adjustmentValueChanged(AdjustmentEvent e) {
                
                Adjustable adjustable = e.getAdjustable();

                JViewport leftViewport = leftScrollPane.getViewport();
                JViewport rightViewport = rightScrollPane.getViewport();

                Point leftPoint = leftViewport.getViewPosition();
                Point rightPoint = rightViewport.getViewPosition();


                // Only x comes from the shared bar; each viewport keeps its own y, which the
                // vertical sync maintains.
                leftPoint = new Point(adjustable.getValue(), leftPoint.y);
                rightPoint = new Point(adjustable.getValue(), rightPoint.y);
                
                
                leftViewport.setViewPosition(leftPoint);
                rightViewport.setViewPosition(rightPoint);
            }
        });


        // The bar range is recomputed whenever the model changes, because content width may change
        // with it.
        compareModel.addListDataListener(new ListDataListener() {
            
            public void contentsChanged(ListDataEvent e) {
                updateScrollBar(horizontalBar, leftScrollPane, rightScrollPane);
            }

            public void intervalAdded(ListDataEvent e) {
                updateScrollBar(horizontalBar, leftScrollPane, rightScrollPane);
            }

            public void intervalRemoved(ListDataEvent e) {
                updateScrollBar(horizontalBar, leftScrollPane, rightScrollPane);
            }
        });
                
        bottomRightPanel.add(horizontalBar, BorderLayout.CENTER);
        
        updateScrollBar(horizontalBar, leftScrollPane, rightScrollPane);
        
    }

    /**
     * Creates cached instance of an action.
     * @param name name of an action
     * @return instance of BaseAction
     * @throws NullPointerException if named action cannot be created
     */
    protected BaseAction createCachedAction(String name) {
        // A failed creation has already shown an error dialog; throwing NullPointerException stops
        // further set-up with the name as the message.
        BaseAction action = (BaseAction)createAction(name);
        if (action != null) {
            actionsCache.put(name, action);
            return action;
        } else {
            throw new NullPointerException(name);
        }
    }

    /**
     * Creates cached instance of a column action, initially set to column 0.
     * @param name name of an action
     * @throws NullPointerException if named action cannot be created
     */
    protected void createCachedColumnActions(String name) {
        // Column actions start on column 0 and are retargeted later by the focus listeners through
        // updateCachedActionsColumn.
        BaseAction action = (BaseAction)createAction(name, 0);
        if (action != null) {
            actionsCache.put(name, action);
            return;
        } else {
            throw new NullPointerException(name);
        }
    }

    /**
     * Creates instance of an action.
     * @param name name of an action
     * @param column column
     * @return instance of an action or <code>null</code> if it cannot be created
     */
    protected Action createAction(String name, int column) {
        try {
            Action action = instantiateAction(name);
            updateAction(action, column);
            return action;
        } catch (Exception ex) {
            ErrorDialog.showError(null, "Trying to instantiate action for " + name, ex);
            return null;
        }
    }

    /**
     * Creates instance of an action.
     * @param name name of an action
     * @return instance of an action or <code>null</code> if it cannot be created
     */
    protected Action createAction(String name) {
        try {
            Action action = instantiateAction(name);
            updateAction(action);
            return action;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorDialog.showError(null, "Trying to instantiate action for " + name, ex);
            return null;
        }
    }

    /**
     * Resolves action class by its name and instantiates it.
     * @param name fully qualified class name or simple name in one of the action packages
     * @return new action instance
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     */
    @SuppressWarnings("unchecked")
    protected Action instantiateAction(String name) 
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class clazz = null;
        
        // A name containing a dot, but not starting with one, is tried as a full class name first.
        // Otherwise the subclass package's action subpackage is tried, then the base action
        // package.
        if (name.indexOf('.') > 0) {
            try {
                clazz = Class.forName(name);
            } catch(Exception ignore) {
                
            }
        }
        if (clazz == null) {
            try {
                String className = getClass().getPackage().getName() + ".action." + name;
                clazz = Class.forName(className);
            } catch(Exception ignore) {
                
            }
        }
        if (clazz == null) {
            try {
                String className = "org.evlato.aequo.action." + name;
                clazz = Class.forName(className);
            } catch(Exception ignore) {
                
            }
        }
        
        if (clazz != null) {
            // The class needs a public no-argument constructor; a class that is not an Action
            // fails here with ClassCastException.
            return (Action)clazz.newInstance();
        } else {
            throw new IllegalStateException("Cannot find class " + name);
        }
    }

    /**
     * Updates action by setting internal parameters etc.
     * @param action action
     * @param column column
     */
    protected void updateAction(Action action, int column) {
        updateAction(action);

        if (action instanceof BaseAction) {
            BaseAction baseAction = (BaseAction)action;
            baseAction.setColumn(column);
        }
    }

    /**
     * Updates action by setting internal parameters etc.
     * @param action action
     */
    protected void updateAction(Action action) {
        if (action instanceof BaseAction) {
            BaseAction baseAction = (BaseAction)action;
            baseAction.setGlobalContext(getGlobalContext());
        }
    }

    /**
     * Updates menu items based on the associated actions.
     * @param components menu items array
     */
    protected void updateMenu(Component[] components) {
        
        for (Component component : components) {
            if (component instanceof JMenuItem) {
                JMenuItem item = (JMenuItem)component;
                if (item.getAction() instanceof BaseAction) {
                    BaseAction action = (BaseAction)item.getAction();
                    item.setEnabled(action.isEnabled());
                    KeyStroke accelerator = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
                    item.setAccelerator(accelerator);
                    Integer mnemonic = (Integer)action.getValue(Action.MNEMONIC_KEY);
                    if (mnemonic != null) {
                        // Cast to char, so setMnemonic(char) is the one called.
                        item.setMnemonic((char) mnemonic.intValue());
                    }
                }
            }
        }    
    }

    /**
     * Iterates through all cached actions and sets the colum to a given value.
     * This way all cached actions will be in action on designated column.
     * @param column column to set all actions to
     */
    protected void updateCachedActionsColumn(int column) {
        for (BaseAction action : actionsCache.values()) {
            action.setColumn(column);
        }
    }
    
    /**
     * Obtains enclosing frame.
     * @return enclosing <code>JFrame</code>
     */
    protected JFrame getEnclosingFrame() {
        // Walks up the parent chain; returns null when the panel is not inside a JFrame, for
        // example before it is added to one.
        Component component = this;
        while (component != null) {
            if (component instanceof JFrame) return (JFrame)component;
            component = component.getParent();
        }
        return null;
    }
    
    /**
     * Helper method that updates the range of a scroll bar to the widest of both panes.
     * @param scrollBar scroll bar to update
     * @param leftScrollPane left scroll pane
     * @param rightScrollPane right scroll pane
     */
    protected static void updateScrollBar(JScrollBar scrollBar, JScrollPane leftScrollPane, JScrollPane rightScrollPane) {

        int max = 0;
        
        // The viewed component's preferred width is used, taking the wider of the two panes.
        int leftWidth = leftScrollPane.getComponent(0).getPreferredSize().width;
        int rightWidth = rightScrollPane.getComponent(0).getPreferredSize().width;
        
        if (leftWidth > max) max = leftWidth;
        if (rightWidth > max) max = rightWidth;
        
        // The value is clamped so it never exceeds the new content width.
        if (scrollBar.getValue() > max) {
            scrollBar.setValue(max);
        }
        if (scrollBar.getMaximum() != max) {
            leftWidth = leftScrollPane.getViewport().getWidth();
            rightWidth = rightScrollPane.getViewport().getWidth();
            if (leftWidth < rightWidth) leftWidth = rightWidth;

            // The maximum becomes content width minus the wider viewport. For example, content 900
            // and viewport 600 give 300; content narrower than the viewport gives 0. It is only
            // recomputed when the stored maximum differs from the content width.
            scrollBar.setMaximum(Math.max(0, max - leftWidth));
        }
        
        
    }
    
    /**
     * Bottom panel.
     */
    protected static class BottomPanel extends JPanel {
        
        /** other panel */
        protected BottomPanel other;
        
        /**
         * Default constructor.
         */
        public BottomPanel() {
            super(new BorderLayout());
        }

        /**
         * Sets other panel at the same level.
         * @param panel other panel at the same level
         */
        public void setOtherPanel(BottomPanel panel) {
            other = panel;
        }

        /**
         * Gets other panel a the same level.
         * @return other panel
         */
        public BottomPanel getOtherPanel() {
            return other;
        }
        
        /**
         * Gets preferred height.
         * @return preferred height
         */
        protected int getInternalPreferredHeight() {
            return super.getPreferredSize().height;
        }
        
        /**
         * @see JComponent#getPreferredSize()
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // The other panel's own height is used, not its overridden preferred size, which
            // avoids endless recursion between the pair. The larger height is stored with
            // setPreferredSize, so it only ever grows. The other panel must be set before layout.
            int otherHeight = other.getInternalPreferredHeight();
            if (otherHeight > d.height) {
                d = new Dimension(d.width, otherHeight);
                super.setPreferredSize(d);
            }
            return d;
        }
        
    }

    
    /**
     * Special class that acts as a menu selection listener by
     * setting to disabled or enabled state menu items based
     * on associated actions availability.
     */
    public class MenuChangeListener implements ChangeListener {

        /**
         * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
         */
        public void stateChanged(ChangeEvent e) {
            JMenu menu = (JMenu)e.getSource();
            // Items are refreshed only when the menu opens, not when it closes.
            if (menu.isSelected()) {
                updateMenu(menu.getMenuComponents());
            }
        }
    }

    /**
     * Focus listener on lists used to set actions column.
     */
    public class ListFocusListener implements FocusListener {
        
        protected int column;
        
        public ListFocusListener(int column) {
            this.column = column;
        }

        /**
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public void focusGained(FocusEvent e) {
            // Temporary focus changes, such as opening a popup menu, leave the active column
            // unchanged, so popup actions still target the list the menu was opened from.
            if (!e.isTemporary()) {
                updateCachedActionsColumn(column);
            }
        }

        /**
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public void focusLost(FocusEvent e) {
            if (!e.isTemporary()) {
                // To flag that there is no active column
                updateCachedActionsColumn(-1);
            }
        }
        
    }
    
}
