package org.evlato.aequo.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.evlato.aequo.util.BrowserUtility;

/**
 * A listener to any component to make it behave like a URL link.
 * It shows a hand cursor and opens underlying URL in a browser.
 *  
 *
 */
public class URLLink implements MouseListener {

    protected String url;
    
    protected Component component;
    
    /**
     * Register this as a mouse listener on the given component. The cursor changes apply to that
     * component.
     */
    public URLLink(String url, Component component) {
        this.url = url;
        this.component = component;
    }
    
    /**
     * Any click opens the URL, whatever button or click count.
     */
    public void mouseClicked(MouseEvent e) {
        BrowserUtility.openURL(url);
    }

    public void mouseEntered(MouseEvent e) {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        component.setCursor(Cursor.getDefaultCursor());
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

}
