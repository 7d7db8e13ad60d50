package org.evlato.aequo.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens URLs in the user's browser.
 */
public class BrowserUtility {

    /**
     * Opens the URL through the desktop where it supports browsing, otherwise through
     * <code>xdg-open</code>. A failure is printed, not thrown.
     */
    public static void openURL(String url) {
        try {
            // The desktop is used only when it supports BROWSE as well as existing.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                // A malformed url throws URISyntaxException before anything opens, and it ends up
                // printed below.
                Desktop.getDesktop().browse(new URI(url));
            } else {
                // If xdg-open is not on the path, start throws an IOException, which is printed
                // below.
                new ProcessBuilder("xdg-open", url).inheritIO().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
