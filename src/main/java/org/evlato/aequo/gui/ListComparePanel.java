/*
 * Shows the two sides of a comparison as lists whose rows are entries of the compare model. Both
 * lists use the model's one selection model, so selecting a row on one side selects the same row
 * on the other. The cell renderer colours each cell by the entry's status for its column and shows
 * a hatched filler where a side has no data. A mouse listener on both lists moves the selection to
 * the clicked row and opens that side's popup menu.
 */
package org.evlato.aequo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.CompareModel;
import org.evlato.aequo.GlobalContext;

public class ListComparePanel<T, CompareEntryType extends CompareEntry<T>> extends AbstractComparePanel<T, CompareEntryType> {

	public ListComparePanel(GlobalContext context, CompareModel<T, CompareEntryType> compareModel) {
		super(context, compareModel);
	}
	
	public void initialise() {
		super.initialise();
	}

	@Override
	protected void createLists() {
		super.createLists();
		
		// One listener instance serves both lists; it tells them apart by the event's source
		// component.
		PopupListener popupListener = new PopupListener();

        leftList.addMouseListener(popupListener);
        rightList.addMouseListener(popupListener);		
	}

	@Override
	protected JComponent createLeftComponent() {
        CompareList list = new CompareList(compareModel);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Sharing the model's selection model between both lists keeps their selections in step.
        list.setSelectionModel(compareModel.getSelectionModel());
        list.setCellRenderer(new CellRenderer(0));
        return list;
	}

	@Override
	protected JComponent createRightComponent() {
        CompareList list = new CompareList(compareModel);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setSelectionModel(compareModel.getSelectionModel());
        list.setCellRenderer(new CellRenderer(1));
        return list;
	}


    /**
     * Renders one side of an entry: column 0 for the left list and 1 for the right.
     */
    protected class CellRenderer extends DefaultListCellRenderer {
    	
    	protected int column;

    	public CellRenderer(int column) {
    		this.column = column;
    	}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            CompareEntry<T> entry = (CompareEntry<T>) value;
            Component component = super.getListCellRendererComponent(list, entry.getData(column), index, isSelected, cellHasFocus);
            if (component instanceof JLabel) {
            	JLabel label = (JLabel) component;
            	// An empty label text is replaced by a space so the cell keeps the height of a
            	// text line instead of collapsing.
            	if (label.getText().equals("")) {
            		label.setText(" ");
            	}
            } 
            // Where this side has no data, the shared hatched component is returned instead, given
            // the height the label would have had so the row keeps its normal height.
            if (entry.getData(column) == null) {
            	EMPTY_LINE_COMPONENT.setPreferredSize(new Dimension(10, component.getPreferredSize().height));
            	component = EMPTY_LINE_COMPONENT;
            }

            // The status is read from the model by row index and used as the key into both colour
            // maps; selected cells get a darker shade of the status background so the selection
            // shows without hiding the status colour.
            byte result = compareModel.get(index).getStatus(column);

            Color foreGround = foreGrounds.get(result);
            Color backGround = backGrounds.get(result);
            if (isSelected) {
            	backGround = backGround.darker();
            }

            component.setForeground(foreGround);
            component.setBackground(backGround);

            return component;
		}

    }

	protected class PopupListener implements MouseListener {

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * On a popup trigger, a right-click on an unselected row replaces the selection with that
		 * row, or adds it when Control is held, while a click on an already selected row keeps a
		 * multi-row selection. A click outside any row (index -1) leaves the selection unchanged.
		 * The clicked list's menu is then prepared for its column, that list gets the focus, and
		 * the menu is shown at the click point.
		 */
		public void mousePressed(MouseEvent e) {
			ListSelectionModel selModel = compareModel.getSelectionModel();
	        // Checked on press and, through mouseReleased, on release: platforms differ on which
	        // event carries the popup trigger.
	        if (e.isPopupTrigger()) {  
        		int index = ((CompareList)e.getComponent()).locationToIndex(e.getPoint());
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

	            if (e.getComponent() == rightList) {
	            	popup = rightPopupMenu;
	                // Refreshes the cached actions for column 1 before the right menu's items are
	                // updated.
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
	            updateMenu(popup.getComponents());
	            popup.show(e.getComponent(), e.getX(), e.getY());
	        }
		}

		public void mouseReleased(MouseEvent e) {
			mousePressed(e);
		}
	}

	/**
	 * One filler instance is shared by every cell without data; the renderer resets its preferred
	 * size before each use, so its size reflects the last cell it filled.
	 */
	public static Component EMPTY_LINE_COMPONENT = new JPanel() {
		
		TexturePaint paint;

		{
			
			// A 12x12 transparent tile with four dark lines on x+y = 3, 9, 15 and 21; because the
			// tile repeats every 12 pixels, 3 meets 15 and 9 meets 21 across tile edges, giving
			// continuous diagonals 6 pixels apart.
			BufferedImage tile = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = tile.createGraphics();
            Color backgroundColor = new Color(0f, 0f, 0f, 0f);
            g2.setBackground(backgroundColor);
            
            g2.clearRect(0, 0,  12, 12);
            g2.setColor(Color.DARK_GRAY);
			g2.drawLine(3, 0, 0, 3);
			g2.drawLine(9, 0, 0, 9);
			g2.drawLine(12, 3, 3, 12);
			g2.drawLine(12, 9, 9, 12);
			paint = new TexturePaint(tile, new Rectangle(0, 0, 12, 12));
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
            Paint oldPaint = g2.getPaint();
            // The tile is transparent between its lines, so the cell background is cleared in
            // first and the hatch is filled over it.
            g2.setBackground(getBackground());
            g2.clearRect(0, 0, getWidth(), getHeight());
			g2.setPaint(paint);
			g.fillRect(0, 0, getWidth(), getHeight());
			g2.setPaint(oldPaint); 
		}
	};

}
