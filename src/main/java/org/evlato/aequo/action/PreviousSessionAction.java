/*
 * Menu action for one stored recent session: setSessionNo reads that entry from preferences to
 * label the action, and perform reads it again to reopen the comparison.
 */
package org.evlato.aequo.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.util.Preferences;
import org.evlato.aequo.util.StringUtils;
import org.evlato.aequo.util.filters.Filter;
import org.evlato.aequo.util.prefs.RecentFileEntry;

/**
 * Reopen a previous session action.
 */
public class PreviousSessionAction extends BaseAction {

	protected int sessionNo;
	
	public PreviousSessionAction() {
		super();
		
		setName("Previous Session");
		setMessage("Previous Session");
		setDescription("Previous Session");
	}

	public void setSessionNo(int sessionNo) {
		this.sessionNo = sessionNo;
		
		// The global context must already be set, since preferences are reached through it; the
		// window menu sets it before this call. Session 3 is labelled "3 " followed by the
		// shortest title of its two paths.
		Preferences prefs = context.getPreferences();
		RecentFileEntry entry = RecentFileEntry.read(prefs, sessionNo);
		String sessionName = StringUtils.calculateShortestTitle(entry.left, entry.right);
		setName(sessionNo + " "+ sessionName);
		setMessage("Comparing "+ sessionName);
		setDescription("Comparing "+ sessionName);
		// Session numbers start at 1, so session n gets mnemonic key n
		if ((sessionNo >= 1) && (sessionNo <= 9)) {
			int[] keys = { KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9 };
			putValue(MNEMONIC_KEY, keys[sessionNo - 1]);
		}

		autoloadIcon();
	}
	
	public void perform(ActionEvent e) {
		GlobalContext context = getGlobalContext();
		Preferences prefs = context.getPreferences();
		RecentFileEntry entry = RecentFileEntry.read(prefs, sessionNo);
		// Nothing happens when either stored path is missing; the comparison runs with no owner
		// window, so no window is closed.
		if ((entry.left != null) && (entry.right != null)) {
			CompareFilesAction compareFilesAction = new CompareFilesAction(new File(entry.left), new File(entry.right), new Filter(entry.filters), context);
			compareFilesAction.actionPerformed(e);
		}
	}
	
}
