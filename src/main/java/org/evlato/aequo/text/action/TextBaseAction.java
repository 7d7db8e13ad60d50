/*
 * Base for the text compare actions. It holds the TextModel from which subclasses read rows and
 * the selection model, and it provides selection tests that subclasses use in isEnabled.
 * setTextModel must be called before the model is used.
 */
package org.evlato.aequo.text.action;

import javax.swing.ListSelectionModel;

import org.evlato.aequo.action.BaseAction;
import org.evlato.aequo.text.TextModel;

/**
 * Base class for text compare actions
 */
public abstract class TextBaseAction extends BaseAction {
    
    protected TextModel textModel;
    
    public void setTextModel(TextModel textModel) {
        this.textModel = textModel;
    }
    
    public TextModel getTextModel() {
        return textModel;
    }
    
    /**
     * True when exactly one row is selected.
     */
    public boolean isOneSelected() {
        ListSelectionModel selModel = getTextModel().getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        return (min >= 0) && (min == max);
    }
    
    /**
     * True only for a non-empty selection with no gaps; max is selected by definition, so only min
     * through max - 1 are checked, and {2, 3, 5} fails at 4.
     */
    public boolean isContinuousSelected() {
        ListSelectionModel selModel = getTextModel().getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        if (min < 0 || min > max) {
            return false;
        }
        boolean notInterrupted = true;
        for (int i = min; i < max && notInterrupted; i++) {
            notInterrupted = selModel.isSelectedIndex(i);
        }
        return notInterrupted;
    }
    
    public boolean isSelectionValid() {
        ListSelectionModel selModel = getTextModel().getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        return ((min >= 0) && (min <= max));
    }
    
}
