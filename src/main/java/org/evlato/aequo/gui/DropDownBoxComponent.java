/*
 * A panel with an optional label on the left, an editable combo box in the middle and an icon
 * button on the right. It re-fires action events from the combo box and the button to its own
 * listeners, with the panel as the source. The constructor picks the initial entry from current
 * and inserts current into the given list when it is absent. The panel listens to its inner
 * components only while at least one outer listener is registered.
 */
package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Box combobox component with button attached. he combobox can be used for input (editable).
 * 
 */
public class DropDownBoxComponent extends JPanel implements ActionListener {
    
    /** Wrapped combo box component */
    protected JComboBox comboBox;
    
    /** Go button */
    protected JButton goButton;
    
    /** Current value */
    protected String current;
    
    /** Action listeners */
    protected List<ActionListener> listeners = new ArrayList<ActionListener>();
    
    /** Icon for Go action button */
    public static String GO_ICON_RESOURCE_NAME = "/org/evlato/aequo/action/Go.png";
    
    public DropDownBoxComponent(String current, List<String> elements) {
        this(null, current, elements);
    }

    /**
     * elements is changed in place when current is missing, so it must be a modifiable list. For
     * example, [a, b] with current c becomes [c, a, b] and entry 0 is selected, while current b
     * selects entry 1.
     */
    public DropDownBoxComponent(Object label, String current, List<String> elements) {
        super(new BorderLayout());
        
        setOpaque(false);
        
        this.current = current;
        
        // A Component is used as given, a String or Icon is wrapped in a JLabel, and a label of
        // any other type adds nothing.
        if (label != null) {
            Component comp = null;
            if (label instanceof Component) {
                comp = (Component) label;
            } else if (label instanceof String) {
                comp = new JLabel((String) label);
            } else if (label instanceof Icon) {
                comp = new JLabel((Icon) label);
            }
            if (comp != null) {
                if (comp instanceof JComponent) {
                    ((JComponent) comp).setOpaque(false);
                }
                add(comp, BorderLayout.WEST);
            }
        }
        int index = 0;
        if (!elements.contains(current)) {
            // Add current as a recent
            elements.add(0, current);
        } else {
            index = elements.indexOf(current);
        }
        
        String[] values = new String[elements.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = elements.get(i);
        }
        
        comboBox = new JComboBox(values);
        comboBox.setEditable(true);
        comboBox.setSelectedIndex(index);
        add(comboBox, BorderLayout.CENTER);
        
        // Width is capped at 300, using the preferred height of the label and combo box measured
        // before the button is added.
        setMaximumSize(new Dimension(300, getPreferredSize().height));
        setMinimumSize(new Dimension(10,10));
        comboBox.setMaximumSize(new Dimension(300, comboBox.getPreferredSize().height));
        
        // The icon is loaded from the classpath at GO_ICON_RESOURCE_NAME. That field is static and
        // not final, so a changed value affects only components built afterwards.
        goButton = new JButton(new ImageIcon(getClass().getResource(GO_ICON_RESOURCE_NAME)));
        goButton.setMargin(new Insets(1,1,1,1));
        add(goButton, BorderLayout.EAST);
    }
    
    /**
     * Returns selected values. 
     * 
     * @return current value
     */
    public String getSelected() {
        // Returns the combo box's current item, which in this editable box can be text the user
        // typed.
        return (String) comboBox.getSelectedItem();
    }
    
    /**
     * Adds action listener to fire when selected value has been chosen.
     * 
     * @param listener
     */
    public void addActionListener(ActionListener listener) {
        // The panel attaches to the inner components only for the first listener, so each inner
        // event reaches every registered listener once. Adding the same listener twice makes it
        // fire twice.
        listeners.add(listener);
        if (listeners.size() == 1) {
            comboBox.addActionListener(this);
            goButton.addActionListener(this);
        }
    }
    
    /**
     * Remove action listener
     * 
     * @param listener
     */
    public void removeActionListener(ActionListener listener) {
        // Removes one occurrence; once no listeners remain, the panel detaches from the inner
        // components.
        listeners.remove(listener);
        if (listeners.size() == 0) {
            comboBox.removeActionListener(this);
            goButton.removeActionListener(this);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        // The event is copied with this panel as source and keeps the id, command, time and
        // modifiers, so listeners see the panel instead of the inner combo box or button.
        ActionEvent event = new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
        for (ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }


}
