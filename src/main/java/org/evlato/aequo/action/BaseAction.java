package org.evlato.aequo.action;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.util.TaskUtilities;

/**
 * Base for actions with an optional confirmation step, then perform() run through
 * TaskUtilities.invokeLater under a ProgressMonitor. Directional actions format their name with an
 * arrow prefix or suffix.
 */
public abstract class BaseAction extends AbstractAction {

	/** Message used to display confirm dialog and progress monitors. */
	protected Object message;
	
	/** Global context (may be null). */
	protected GlobalContext context;
	
	/** Indicates whether the confirm should be required before execution. */
	protected boolean confirmRequired;
	
	/**
	 * Indicates whether the action is directional.
	 * <code>true</code> means that the "<--" prefix and "-->" suffix should be added to name.
	 * The direction is dependent on column (<code>true</code> means that destination column has higher index).
	 * Example how this works:
	 * <p><code>setDirectionalAction(true);</code>
	 * <p><code>setColumn(0);</code>
	 * <p><code>setName("Copy {0}{1} to right");</code>
	 * <p>Name set to "Copy --> to right"
	 */
	protected boolean directionalAction;
	
	/** Source section column. */
	protected int column = 0;
	
	/** Destination section column. */
	protected int destColumn = -1;
	
	/** Indicator for actions with no icons. */
	public static final Icon EMPTY_ICON = new ImageIcon(BaseAction.class.getResource("Empty.png"));
	
	/** Prefix used in directional actions. */
	public static final String PREFIX = "<--";
	
	/** Suffix used in directional actions. */
	public static final String SUFFIX = "-->";
	
	/**
	 * Constructor.
	 */
	public BaseAction() {
		// Runs before subclass constructors, so directionalAction and column still hold their
		// defaults here. setColumn loads the icon again.
		autoloadIcon();
	}

	protected void autoloadIcon() {
		URL url = getIconURL();
		if (url!=null) {
			Icon icon = new ImageIcon(url);
			putValue(SMALL_ICON, icon);
		} else {
			putValue(SMALL_ICON, EMPTY_ICON);
		}
	}
	
	/**
	 * Icons are looked up next to the class, named after it without "Action": ExitAction gives
	 * Exit.png. A directional action without one falls back to the column, e.g. Exit_1.png for
	 * column 1.
	 */
	protected URL getIconURL() {
		String name = getClass().getName();
		int dotIndex = name.lastIndexOf('.');
		if (dotIndex>0) {
			name = name.substring(dotIndex+1);
		}
		if (name.endsWith("Action")) {
			// 6 is the length of "Action".
			name = name.substring(0, name.length() - 6);
		}

		URL url = getClass().getResource(name+".png"); 

		if (directionalAction && (url==null)) {
			url = getClass().getResource(name+"_"+column+".png"); 
		}
		
		return url;
	}
	
	/**
	 * Sets name.
	 * @param name name to set.
	 */
	public void setName(String name) {
		putValue(NAME, name);
	}

	/**
	 * Sets description.
	 * Both short and long description are set.
	 * @param description description to set.
	 */
	public void setDescription(String description) {
		putValue(SHORT_DESCRIPTION, description);
		putValue(LONG_DESCRIPTION, description);
	}
	
	/**
	 * @param context the context to set
	 */
	public void setGlobalContext(GlobalContext context) {
		this.context = context;
	}
	
	public GlobalContext getGlobalContext() {
		return context;
	}
	
	/**
	 * @param confirmRequired the confirmRequired to set
	 */
	public void setConfirmRequired(boolean confirmRequired) {
		this.confirmRequired = confirmRequired;
	}
	
	/**
	 * @return the confirmRequired
	 */
	public boolean isConfirmRequired() {
		return confirmRequired;
	}
	
	/**
	 * Sets whether action is directional.
	 * <code>true</code> means that the "<--" prefix and "-->" suffix should be added to name.
	 * The direction is dependent on column (<code>true</code> means that destination column has higher index).
	 * Example how this works:
	 * <p><code>setDirectionalAction(true);</code>
	 * <p><code>setColumn(0);</code>
	 * <p><code>setName("Copy {0}{1} to right");</code>
	 * <p>Name set to "Copy --> to right"
	 * @param b
	 */
	public void setDirectionalAction(boolean b) {
		directionalAction = b;
	}
	
	/**
	 * Checks whether action is directional.
	 * @return <code>true</code> for directional actions.
	 */
	public boolean isDirectionalAction() {
		return directionalAction;
	}

	/**
	 * Sets message that will be show on progress bar or in confirmation dialog.
	 * The message is often updated during the action.
	 * @param message message to set.
	 */
	public void setMessage(Object message) {
		this.message = message;
	}
	
	/**
	 * Gets the message that will be show on progress bar or in confirmation dialog.
	 * The message is often updated during the action.
	 * @return the message.
	 */
	public Object getMessage() {
		return message;
	}

	/**
	 * @param column the column to set
	 */
	public void setColumn(int column) {
		this.column = column;
		if (directionalAction) {
			// Assumes exactly two columns: column 0 goes to 1, and 1 goes to 0.
			destColumn = 1 - column;
			autoloadIcon();
			// The shown name depends on column, so listeners are told. The old value is the raw
			// pattern; the new one is the formatted name.
			Object name = super.getValue(NAME);
			if ((name != null) && (changeSupport != null)) {
				changeSupport.firePropertyChange(NAME, name, getValue(NAME));
			}
		}
	}
	
	/**
	 * @return the column
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * @param column the destination section column to set
	 */
	public void setDestinationColumn(int column) {
		destColumn = column;
	}
	
	/**
	 * @return the destination section column
	 */
	public int getDestinationColumn() {
		return destColumn;
	}

	/**
	 * For directional actions NAME is a MessageFormat pattern, with {0} as prefix and {1} as
	 * suffix. With column 1 and destColumn 0, "Copy {0}{1}" becomes "Copy <--". A disabled action
	 * gets both empty. Single quotes in the pattern act as MessageFormat quoting.
	 */
	public Object getValue(String key) {
		Object value = super.getValue(key);
		if (directionalAction && key.equals(NAME) && (value != null)) {
			String prefix = "";
			if (isEnabled()) {
				if (column > destColumn) {
					prefix = PREFIX;
				}
			} 
			String suffix = "";
			if (isEnabled()) {
				if (destColumn > column) {
					suffix = SUFFIX;
				}
			}
			value = MessageFormat.format(value.toString(), prefix, suffix);
		}
		return value;
	}	
	
	public void actionPerformed(ActionEvent e) {
		if (isEnabled()) {
			invokeAction(e);
		}
	}
	
	protected void invokeAction(final ActionEvent e) {
		int res = 0;
		if (isConfirmRequired()) {
			res = showConfirmDialog();
		}
		if (!confirmRequired || (res==JOptionPane.OK_OPTION)) {
			// Range 0..1. The monitor decides after half a second and pops up only if the work
			// looks like it will take over a second.
			final ProgressMonitor progressMonitor = new ProgressMonitor(null, message, "", 0, 1);
			progressMonitor.setProgress(0);
			progressMonitor.setMillisToDecideToPopup(500);
			progressMonitor.setMillisToPopup(1000);
			
            Runnable task = new Runnable() {
                public void run() {
                    try {
						perform(e, progressMonitor);
					} finally {
						progressMonitor.close();
					}
                }
            };
            // perform runs later, so actionPerformed returns before the work is done.
            TaskUtilities.invokeLater(task);
		}
	}

	protected int showConfirmDialog() {
		return JOptionPane.showConfirmDialog(null, updateMessage(), "Confirm", JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE , null);
	}
	
	/**
	 * Hook for building the confirmation text when the dialog opens; by default it returns message
	 * unchanged.
	 */
	protected Object updateMessage() {
		return message;
	}
	
	public void perform(ActionEvent e) {
	}
	
	/**
	 * By default the monitor is ignored; subclasses override either variant.
	 */
	public void perform(ActionEvent e, ProgressMonitor monitor) {
		perform(e);
	}
	
}
