/*
 * Builds the start window's content: a title bar with a logo, an Exit button that disposes the
 * window, and a middle area. In the middle area a "New comparison..." link shows or hides a form
 * of two file selectors and a Compare button, and below it comes one link per recent session read
 * from the preferences. The Compare button is enabled only once both selectors report a file, and
 * its action asks the selectors for their files when pressed. startNewSession creates and shows a
 * frame holding this panel, and addNewSession stores a comparison so that later panels list it.
 * Link gives labels hover underlining and click actions, and PreviousSession fits its file-pair
 * title to its width.
 */
package org.evlato.aequo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.action.CompareFilesAction;
import org.evlato.aequo.util.Preferences;
import org.evlato.aequo.util.StringUtils;
import org.evlato.aequo.util.filters.Filter;
import org.evlato.aequo.util.prefs.RecentFileEntry;

public class InputFolders extends JPanel {

    protected File path;

    protected JButton compareButton;

    protected GlobalContext context;

    protected JFrame window;

    public static final int MAX_RECENT = 10;

    /**
     * Bullet image loaded once when the class loads and shared by the "New comparison..." link and
     * every recent-session link.
     */
    public static Icon icon = new ImageIcon(InputFolders.class.getResource("/bullet.png"));

    protected FileSelector leftPanel;

    protected FileSelector rightPanel;


	public InputFolders(final JFrame window, GlobalContext context) {
        super(new BorderLayout());

        this.context = context;
        this.window = window;

        
        // top part
        Box topPanel = new Box(BoxLayout.X_AXIS);
        JLabel name = new JLabel("Aequo");
        name.setFont(name.getFont().deriveFont(20f));
        topPanel.add(name);
        topPanel.add(Box.createHorizontalGlue());
        Icon logoIcon = new ImageIcon(this.getClass().getResource("/aequo-logo-40-notext.png"));
        JLabel logo = new JLabel(logoIcon);
        logo.setFont(name.getFont());
        // The line border with sizes (0, 0, 1, 0) draws a one-pixel line on the bottom edge only,
        // separating the title bar from the middle area; the inner empty border adds padding.
        topPanel.setBorder(new CompoundBorder(new LineBorder(0, 0, 1, 0), new EmptyBorder(10, 20, 10, 10)));
        topPanel.add(logo);
        add(topPanel, BorderLayout.NORTH);
        
        // bottom part
        Box bottomPanel = new Box(BoxLayout.X_AXIS);
        bottomPanel.add(Box.createHorizontalGlue());
        JButton exitButton = new JButton(new AbstractAction("   Exit   ") {

            public void actionPerformed(ActionEvent e) {
                // Disposes only this frame.
                window.dispose();
            }

		});
        // Mirror of the title bar: a one-pixel line on the top edge only separates the button row
        // from the middle area.
        bottomPanel.setBorder(new CompoundBorder(new LineBorder(1, 0, 0, 0), new EmptyBorder(10, 10, 10, 10)));
        bottomPanel.add(exitButton);
        add(bottomPanel, BorderLayout.SOUTH);

        // middle part
        JPanel middlePanel = new GradientPanel(new BorderLayout());
        middlePanel.setBorder(new EmptyBorder(5, 20, 5, 20));
        EmptyBorder leftMargin = new EmptyBorder(5, 30, 0, 0);

            // upper part
            JLabel question = new JLabel("What do you want to do?");
            question.setFont(question.getFont().deriveFont(15f));
            
            JPanel questionPanel = new JPanel(new TableFormLayout(1));
            questionPanel.setOpaque(false);
            questionPanel.add(question);

            questionPanel.setBorder(new EmptyBorder(5, 0, 5, 5));
	        final JPanel inputPanel = new JPanel(new TableFormLayout(3));
	        inputPanel.setOpaque(false);
	        inputPanel.setBorder(new EmptyBorder(5, 60, 5, 5));
            // The file form starts hidden; each click on the "New comparison..." link below flips
            // its visibility.
            inputPanel.setVisible(false);         
            Link newComparison = new Link("New comparison...", icon);
            newComparison.setAction(new AbstractAction("New comparison...") {

                public void actionPerformed(ActionEvent e) {
                    inputPanel.setVisible(!inputPanel.isVisible());
                }

            });
            newComparison.setFont(question.getFont());
            newComparison.setBorder(leftMargin);
            questionPanel.add(newComparison);

            questionPanel.add(inputPanel);

            middlePanel.add(questionPanel, BorderLayout.NORTH);

            // input part
            // Files
            leftPanel = new FileSelector(context, inputPanel, "Left side:") {

                @Override
				public void actionPerformed(ActionEvent e) {
                    super.actionPerformed(e);
                    compareButton.setEnabled((leftPanel.getFile() != null) && (rightPanel.getFile() != null));
				}
            };

            // Same check as the left side, so a change on either side can enable or disable the
            // button.
            rightPanel = new FileSelector(context, inputPanel, "Right side:") {

                @Override
				public void actionPerformed(ActionEvent e) {
                    super.actionPerformed(e);
                    compareButton.setEnabled((leftPanel.getFile() != null) && (rightPanel.getFile() != null));
				}
            };

	        

            compareButton = new JButton("Compare");
            compareButton.setOpaque(false);
            // The compare action asks for the files when pressed rather than capturing them now,
            // so it uses the selectors' current choices.
            compareButton.addActionListener(new CompareFilesAction(context, window) {

                public File getLeft() {
                    return leftPanel.getFile();
                }

                public File getRight() {
                    return rightPanel.getFile();
                }

            });

            // Two blank labels sit in front of the Compare button as filler cells in the form's
            // grid.
            inputPanel.add(new JLabel(""));
            inputPanel.add(new JLabel(""));
            inputPanel.add(compareButton, BorderLayout.EAST);
            // Stays disabled until both selector overrides above find a file on each side.
            compareButton.setEnabled(false);


        add(middlePanel, BorderLayout.CENTER);

        JPanel previousSessions = new JPanel(new TableFormLayout(1));
        previousSessions.setOpaque(false);
        // Recent sessions are read once, here at construction; a session saved later appears only
        // in a panel built afterwards.
        updateRecentSessions(previousSessions, question.getFont(), window);
        middlePanel.add(previousSessions, BorderLayout.CENTER);

    }

    /**
     * Adds one PreviousSession link per stored recent entry, reading entries 1 up to the stored
     * count, so a count of 3 reads entries 1, 2 and 3, and a count of zero leaves the panel empty.
     * Each link's action compares the stored left and right paths with a filter rebuilt from the
     * stored filter text.
     */
    protected void updateRecentSessions(JPanel panel, Font font, JFrame window) {
    	EmptyBorder leftMargin = new EmptyBorder(5, 30, 0, 0);
        Preferences prefs = context.getPreferences();

        int num = RecentFileEntry.getNumberOfRecent(prefs);
        if (num > 0) {
            for (int i = 1 ;  i <= num;  i++) {
                RecentFileEntry entry = RecentFileEntry.read(prefs, i);
                Link link = new PreviousSession(font, entry.left, entry.right);
                link.setAction(new CompareFilesAction(new File(entry.left), new File(entry.right), new Filter(entry.filters), context, window));
                link.setBorder(leftMargin);
                link.setFont(font);
                panel.add(link);
            }
        }
	}

	/**
	 * Creates a titled frame, registers it with the context under "window.start", fills it with a
	 * new start panel and shows it.
	 */
	public static void startNewSession(GlobalContext context) {
    	// create window
        JFrame inputWindow = new JFrame("Aequo");
        context.addWindow(inputWindow, "window.start");
        JPanel panel = new InputFolders(inputWindow, context);
        inputWindow.getContentPane().add(panel, BorderLayout.NORTH);
        inputWindow.setVisible(true);
    }

    /**
     * Saves a new recent session.
     * @param prefs
     * @param leftFile
     * @param rightFile
     * @param filters
     */
    public static void addNewSession(Preferences prefs, File leftFile, File rightFile, Filter filters) {
        
    	// Absolute paths are stored so the entry does not depend on the working directory at a
    	// later start; the filter is kept as its string form and rebuilt with new Filter(text)
    	// when the recent link is used.
    	String left = leftFile.getAbsolutePath();
        String right = rightFile.getAbsolutePath();
        String filter = filters.toString();

        RecentFileEntry entry = new RecentFileEntry(left, right, filter);
        // The preferences are saved only when writeNew returns true; a save failure is printed and
        // not passed on to the caller.
        if (RecentFileEntry.writeNew(prefs, entry)) {
	        try {
	            prefs.save();
	        } catch (IOException e1) {
	            e1.printStackTrace();
	        }
        }
    }


    /**
     * Label that behaves like a hyperlink: hovering underlines it through HTML markup and
     * brightens its colour, and a click runs the action given to setAction. Only the public
     * constructor installs these listeners, through init.
     */
    public static class Link extends JLabel {

        protected Action action;

        protected Color fg;

        protected Link() {
            super();
        }

        public Link(String name, Icon icon) {
            super(name, icon, LEFT);
            init();
        }

        public void setAction(Action action) {
            this.action = action;
        }

        protected void init() {
            // Keeps the original colour so mouseExited can restore it after the hover brightening.
            fg = getForeground();
            setOpaque(false);
            addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                    // The event's source is the anonymous mouse listener, not the label, because
                    // this refers to the listener inside this class body.
                    action.actionPerformed(new ActionEvent(this, 0, null));
                }

				public void mouseEntered(MouseEvent e) {
                    Link.this.setText("<html><u>" + Link.this.getText() + "</u></html>");
                    Link.this.setForeground(fg.brighter());
                }

				public void mouseExited(MouseEvent e) {
					String t = Link.this.getText();
					if (t.startsWith("<html><u>")) {
						// Strips the 9-character prefix <html><u> and the 11-character suffix
						// </u></html> added by mouseEntered, leaving the plain text.
						Link.this.setText(t.substring(9, t.length() - 11));
					}
					Link.this.setForeground(fg);
                }

				public void mousePressed(MouseEvent e) {
                }

				public void mouseReleased(MouseEvent e) {
                }

            });
        }

    }

    /**
     * Recent-session link whose text is "Compare: " followed by a title for the left and right
     * paths; the title is computed from the label's width each time its bounds change, so it is
     * filled in at the first layout.
     */
    public static class PreviousSession extends Link {

        protected String left;

        protected String right;

        public PreviousSession(Font font, String left, String right) {
            super("Compare: ", icon);
            setText("Compare: ");
            this.left = left;
            this.right = right;
        }

        @Override
		public void setBounds(int x, int y, int w, int h){
            // Recomputes only when the position or size actually changed, because layout can call
            // this repeatedly with the same bounds.
            if (x != getX() ||
                y != getY() ||
                w != getWidth() ||
                h != getHeight()) {

                super.setBounds(x, y, w, h);

                boolean underline = false;
                String text = getText();
                // While the mouse is over the link its text carries the underline markup; strip it
                // for the comparison and remember to put it back.
                if (text.startsWith("<html><u>")) {
                    text = text.substring(9, text.length() - 11);
                    underline = true;
                }

                // Set title.
                String newText = "Compare: " + StringUtils.calculateTitle(this, w, left, right, getFont());
                // The text is replaced only when the fitted title differs, and it is re-wrapped in
                // underline markup so a hover in progress stays visible.
                if (!text.equals(newText)) {
                    if (underline) {
                        newText = "<html><u>" + newText + "</u></html>";
                    }
                    setText(newText);
                } 
                
            }

        }

    }

	
}
