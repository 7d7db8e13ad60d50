/*
 * A list view over a CompareModel, shown through a ListModel adapter, that replaces Swing's
 * built-in mouse handling with its own press, drag and release logic. A left click, or any click
 * on an unselected cell, sets an anchor cell and decides whether the following drag adds or
 * removes cells. Each drag event then grows or shrinks the range from the anchor to the pointer,
 * and cells the range leaves go back to their state at press time. Release ends the drag and may
 * open the popup menu. selectedIndex maps a point to a cell or -1 and feeds every step.
 */
package org.evlato.aequo.gui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputListener;

import org.evlato.aequo.CompareModel;
import org.evlato.aequo.ListModelAdapter;

/**
 * Custom JList with refined mouse control.
 * 
 */
public class CompareList extends JList {
    
    /** Model */
    protected CompareModel<?,?> model;
    
    /** Focused index */
    protected int focusedIndex;
    
    public CompareList(CompareModel<?,?> model) {
        super(new ListModelAdapter(model));
        this.model = model;
        // The JList constructor has already installed its look-and-feel UI, so the listeners
        // removed here include the ones that UI added.
        this.adjustMouseListeners();
    }

    /**
     * Returns index focused in by last click event. A non-left mouse click on a selected item
     * or outside the items moves focus but does not change selection.
     * 
     * @return index
     */
    public int getFocusedIndex() {
        // Set on every press and every drag event, not only on clicks. It is -1 when the pointer
        // was outside every cell.
        return focusedIndex;
    }

    /**
     * Returns model it is listening to
     * 
     * @return model
     */
    public CompareModel<?, ?> getCompareModel() {
        return model;
    }
    
    /**
     * Adjusts mouse listeners
     *
     */
    protected void adjustMouseListeners() {
        // All mouse and motion listeners are removed, including the look-and-feel's own selection
        // handling, so MouseHandler alone decides the selection.
        MouseListener[] mls = getMouseListeners();
        for (MouseListener ml : mls) {
            removeMouseListener(ml);
        }
        MouseMotionListener[] mmls = getMouseMotionListeners();
        for (MouseMotionListener mml : mmls) {
            removeMouseMotionListener(mml);
        }
        
        // One instance serves both roles, so press, drag and release share its anchor state.
        MouseHandler mouseInputHandler = new MouseHandler();
        addMouseListener(mouseInputHandler);
        addMouseMotionListener(mouseInputHandler);

    }

    
    /**
     * Custom mouse event handler
     */
    public class MouseHandler implements MouseInputListener {
        /**
         * Anchor cell of the current drag. It is -1 when no press started a selection, and drags
         * then do nothing.
         */
        private int startIndex = -1;
        /**
         * Pointer cell from the previous drag event, or -1 before the first drag after a press.
         */
        private int lastIndex = -1;
        /**
         * Ascending snapshot of the selection right after a Ctrl press, used to put back cells the
         * drag leaves. It is null after a plain press or when nothing was selected.
         */
        private int[] startIndices;
        /**
         * True when the drag selects cells, false when a Ctrl press on a selected cell turned it
         * into a deselecting drag.
         */
        private boolean select = false;
        public void mouseClicked(MouseEvent e) {
        }
        
        public void mouseEntered(MouseEvent e) {
        }
        
        public void mouseExited(MouseEvent e) {
        }
        
        public void mousePressed(MouseEvent e) {
            int i = selectedIndex(e.getPoint());
            // Set even when i is -1, so a press in empty space clears the focused index.
            focusedIndex = i;
            
            
            //Non-left click on a selected item or outside the items does only focus change. No new selection
            if (e.getButton() == MouseEvent.BUTTON1 || (i >= 0 && !isSelectedIndex(i))) {

                startIndex = i;
                lastIndex = -1;
                
                // Ctrl toggles the pressed cell, and the drag repeats that action. For example,
                // Ctrl-press on selected cell 4 and drag to 6 deselects 4..6 and keeps the rest.
                if (e.isControlDown()) {
                    // Ctrl-Mousedown 
                    if (isSelectedIndex(i)) {
                        select = false;
                        removeSelectionInterval(i, i);
                    } else {
                        select = true;
                        getSelectionModel().addSelectionInterval(i, i);
                    }
                    // The snapshot is taken after the toggle, so a later restore brings back
                    // whatever was selected outside the anchor.
                    startIndices = getSelectedIndices();
                } else {
                    select = true;
                    startIndices = null;
                    // A plain press leaves only this cell selected, so no snapshot is needed:
                    // cells the drag leaves are simply cleared.
                    setSelectedIndex(i);
                }
            } else if (e.getButton() == MouseEvent.BUTTON2 && !isSelectedIndex(i)) {
                getSelectionModel().addSelectionInterval(i, i);
            } else {
                // No anchor is set, so drags after this press leave the selection alone.
                startIndex = -1;
            }
            // Focus is requested on every press, whichever branch ran.
            e.getComponent().requestFocus();
        }

        public void mouseDragged(MouseEvent e) {
            // Only positions inside a cell take effect; gaps and space below the last item are
            // ignored, and so is a drag after a press that started no selection.
            int i = selectedIndex(e.getPoint());
            focusedIndex = i;
            
            ListSelectionModel selectionModel = getSelectionModel();
            
            // Each event updates only the cells between the previous and the current pointer
            // position instead of recomputing the whole range.
            if (i >= 0 && startIndex >= 0) {
                boolean ok = false;                                   
                
                // First drag event after the press: act on the cells from the anchor to the
                // pointer. For example, anchor 5 and pointer 8 act on 5..8.
                if (lastIndex < 0) {
                    if (select) {
                        selectionModel.addSelectionInterval(startIndex, i);
                    } else {
                        selectionModel.removeSelectionInterval(startIndex, i);
                    }
                    ok = true;
                }  else if (startIndex <= lastIndex) {
                    // The range lies at or below the anchor. Moving further down extends it;
                    // moving up gives cells back. Example: anchor 5, last 8, pointer 6 restores
                    // 7..8; a next pointer of 3 restores 6 and acts on 3..5.
                    if (lastIndex < i) {
                        if (select) {
                            selectionModel.addSelectionInterval(lastIndex, i);
                        } else {
                            selectionModel.removeSelectionInterval(lastIndex, i);
                        }
                    } else if (i < lastIndex) {
                        // Back past the anchor, the items beyond it are restored and the items
                        // from the pointer up to the anchor are taken.
                        if (startIndex < lastIndex) {
                            // The restored range starts past the anchor, so the anchor keeps the
                            // state its press gave it.
                            restoreSelection(Math.max(i, startIndex) + 1, lastIndex);
                        }
                        if (i < startIndex) {
                            if (select) {
                                selectionModel.addSelectionInterval(i, startIndex);
                            } else {
                                selectionModel.removeSelectionInterval(i, startIndex);
                            }
                        }
                    }
                    ok = true;
                } else if (lastIndex < startIndex) {
                   // The range lies above the anchor. Moving further up extends it from the
                   // pointer to the last cell; moving down restores cells up to just before the
                   // anchor. Example: anchor 5, last 3, pointer 7 restores 3..4 and acts on 5..7.
                   if (i < lastIndex) {
                        if (select) {
                            selectionModel.addSelectionInterval(i, lastIndex);
                        } else {
                            selectionModel.removeSelectionInterval(i, lastIndex);
                        }
                    } else if (lastIndex < i) {
                        // The restored range ends before the anchor, so the anchor itself is never
                        // restored.
                        restoreSelection(lastIndex, Math.min(i, startIndex) - 1);
                        if (startIndex < i) {
                            if (select) {
                                selectionModel.addSelectionInterval(startIndex, i);
                            } else {
                                selectionModel.removeSelectionInterval(startIndex, i);
                            }
                        }
                    }
                    ok = true;
                }
                
                // Kept for the next drag event, which works only on the difference from this cell.
                lastIndex = i;
                if (ok) {
                    // Brings the pointer's cell fully into view.
                    scrollRectToVisible(getUI().getCellBounds(CompareList.this, i, i));
                }
            }
        }
        
        public void mouseMoved(MouseEvent e) {
        }
        
        public void mouseReleased(MouseEvent e) {
            // Clearing the anchor and the snapshot ends the drag, so later motion changes nothing
            // until the next press.
            startIndex = -1;
            startIndices = null;
            
            // The popup opens only when a component popup menu is set and getPopupLocation returns
            // a point for the event.
            if (e.getButton() == MouseEvent.BUTTON3) {
                JPopupMenu menu = getComponentPopupMenu();
                if (menu != null) {
                    Point p = getPopupLocation(e);
                    if (p != null) {
                        menu.show(CompareList.this, p.x, p.y);
                    }
                }
            }
            
        }
        
        
        /**
         * Scans from the lowest to the highest selected index and collects the selected ones in
         * ascending order. For example, a selection of {2,4} scans 2..4 and returns [2,4]. It
         * returns null, not an empty array, when nothing is selected. Inside the handler this
         * method is called in place of the list's own getSelectedIndices.
         */
        protected int[] getSelectedIndices() {
            ListSelectionModel selectionModel = getSelectionModel();
            int min = selectionModel.getMinSelectionIndex();
            int max = selectionModel.getMaxSelectionIndex();
            if (min >= 0 && max >= 0) {
                int size = 0;
                int[] res = new int[max - min + 1];
                for (int i = min; i <= max; i++) {
                    if (selectionModel.isSelectedIndex(i)) {
                        res[size] = i;
                        size++;
                    }
                }
                int[] r = new int[size];
                System.arraycopy(res, 0, r, 0, size);
                return r;
            }
            return null;
        }
        
        protected void restoreSelection(int from, int to) {
            // A null snapshot means at most the anchor was selected at press time, so the cells in
            // the range are just cleared.
            if (startIndices == null) {
                removeSelectionInterval(from, to);
            } else {
                ListSelectionModel selectionModel = getSelectionModel();
                // The adjusting flag groups the clear and the re-adds, so listeners can treat them
                // as one change.
                selectionModel.setValueIsAdjusting(true);
                selectionModel.removeSelectionInterval(from, to);
                // The loop stops at the first snapshot index past to, which relies on the
                // ascending order from getSelectedIndices.
                for (int i = 0; i < startIndices.length && startIndices[i] <= to; i++) {
                    int ind = startIndices[i];
                    if (ind >= from) {
                        selectionModel.addSelectionInterval(ind, ind);
                    }
                }
                selectionModel.setValueIsAdjusting(false);
            }
            
        }
    }   
    
    
    
    /**
     * Returns selected index at the point p .
     * 
     * @param p Point
     * @return index of selected item 
     */
    public int selectedIndex(Point p) {
       // locationToIndex gives the nearest cell even for points below the last item, so the bounds
       // check turns those points into -1. A null bounds rectangle also gives -1.
       int i = getUI().locationToIndex(CompareList.this, p);
       Rectangle r = getUI().getCellBounds(CompareList.this, i, i); 
       if (r != null && r.contains(p)) {
           return i;
       } else {
           return -1;
       }
    }
   
    
   

}
