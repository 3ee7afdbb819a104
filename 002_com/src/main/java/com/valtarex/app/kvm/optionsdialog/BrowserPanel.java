/*
 * Lets the user edit two PropertyManager string properties, "BrowserPath" and "BrowserArgs",
 * through two text fields on an options tab. updateView loads the fields from the stored values,
 * filling blanks with platform defaults, and propertyChange copies changes made elsewhere into
 * them. The browse and reset actions only change field text, so nothing is stored until
 * applyPressed. applyPressed writes both fields when hasChanges finds a difference, and sets
 * m_ignorePropertyChanged around the writes so the panel does not react to its own updates.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class BrowserPanel extends JPanel implements PropertyChangeListener, OptionsDialogTabbedPanel {
	public static final String RUNDLL = "rundll32 url.dll,FileProtocolHandler";
	public static final String FIREFOX = "firefox";

	protected DefaultViewerMainController m_viewerController;
	protected TabbedOptionsDialogController m_dialogController;
	/**
	 * Raised only while applyPressed writes the two properties, so propertyChange ignores the
	 * events those writes cause instead of rewriting the fields partway through the apply; the
	 * finally block clears it even if a write throws.
	 */
	protected boolean m_ignorePropertyChanged = false;
	protected DefaultComboBoxModel m_bandwidthModel;

	protected Action m_browseAction;
	protected Action m_resetAction;

	private javax.swing.JButton m_browseButton;
	private javax.swing.JLabel m_commandLineLabel;
	private javax.swing.JTextField m_commandLineTextField;
	private javax.swing.JPanel m_keyboardPassthroughPanel;
	private javax.swing.JLabel m_messageLabel;
	private javax.swing.JPanel m_messagePanel;
	private javax.swing.JLabel m_passthroughNoteLabel;
	private javax.swing.JTextField m_pathTextField;
	private javax.swing.JButton m_resetButton;

	public BrowserPanel(DefaultViewerMainController viewerController) {
		this(viewerController, false);
	}

	/**
	 * initComponents must run first because setAction needs the buttons to exist. setAction then
	 * takes each button's text from its action, replacing the text set in initComponents.
	 */
	public BrowserPanel(DefaultViewerMainController viewerController, boolean precreated) {
		m_viewerController = viewerController;
		initComponents();
		// The panel registers itself with PropertyManager here and nothing in this class
		// removes it, so PropertyManager keeps a reference to it.
		PropertyManager.addListener(this);
		m_browseAction = new BrowseAction();
		m_resetAction = new ResetDefaultsAction();
		m_browseButton.setAction(m_browseAction);
		m_resetButton.setAction(m_resetAction);
	}

	private void initComponents() {

		m_keyboardPassthroughPanel = new javax.swing.JPanel();
		m_passthroughNoteLabel = new javax.swing.JLabel();
		m_pathTextField = new javax.swing.JTextField();
		m_browseButton = new javax.swing.JButton();
		m_commandLineLabel = new javax.swing.JLabel();
		m_commandLineTextField = new javax.swing.JTextField();
		m_messagePanel = new javax.swing.JPanel();
		m_messageLabel = new javax.swing.JLabel();
		m_resetButton = new javax.swing.JButton();

		// Inside the titled panel, a component whose gridwidth is REMAINDER ends its row. So the
		// browse button closes the path row, and the message panel, placed at gridy 2, spans the
		// whole last row.
		setLayout(new java.awt.GridBagLayout());

		m_keyboardPassthroughPanel.setLayout(new java.awt.GridBagLayout());
		m_keyboardPassthroughPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_BROWSER_CONFIG_TITLE_BORDER")));

		m_passthroughNoteLabel.setText(AppResourceManager.get("IDFF_BROWSER_PATH"));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
		m_keyboardPassthroughPanel.add(m_passthroughNoteLabel, gridBagConstraints);

		m_pathTextField.setColumns(20);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
		m_keyboardPassthroughPanel.add(m_pathTextField, gridBagConstraints);

		m_browseButton.setText(AppResourceManager.get("IDFF_BROWSER_BROWSE"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
		m_keyboardPassthroughPanel.add(m_browseButton, gridBagConstraints);

		m_commandLineLabel.setText(AppResourceManager.get("IDFF_BROWSER_CMDLINE"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
		m_keyboardPassthroughPanel.add(m_commandLineLabel, gridBagConstraints);

		m_commandLineTextField.setColumns(20);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
		m_keyboardPassthroughPanel.add(m_commandLineTextField, gridBagConstraints);

		m_messagePanel.setLayout(new java.awt.GridBagLayout());

		m_messageLabel.setText(AppResourceManager.get("IDFF_BROWSER_URL_MACRO"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
		m_messagePanel.add(m_messageLabel, gridBagConstraints);

		m_resetButton.setText("Use Defaults");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
		m_messagePanel.add(m_resetButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		m_keyboardPassthroughPanel.add(m_messagePanel, gridBagConstraints);

		// Weighty 1 with a NORTH anchor lets the titled panel take any extra height while keeping
		// its contents at the top of the tab.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
		add(m_keyboardPassthroughPanel, gridBagConstraints);
	}

	/**
	 * Fills both fields from the stored values without writing anything back. A null or blank path
	 * becomes empty when os.name contains "window" in any case, for example "Windows 10", which
	 * lowercases to "windows 10"; on other systems it becomes "firefox". Blank arguments become
	 * "$url".
	 */
	public void updateView() {
		String path = PropertyManager.getStringProperty("BrowserPath");
		String arg = PropertyManager.getStringProperty("BrowserArgs");

		if (path == null || path.trim().length() == 0) {
			String os = System.getProperty("os.name");
			if (os.toLowerCase().indexOf("window") != -1) {
				path = "";
			} else {
				path = FIREFOX;
			}
		}
		if (arg == null || arg.trim().length() == 0) {
			arg = "$url";
		}
		m_pathTextField.setText(path);
		m_commandLineTextField.setText(arg);
	}

	/**
	 * Names match regardless of case, and the current value is read again from PropertyManager
	 * with "" as the fallback, rather than taken from the event.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (m_ignorePropertyChanged) {
			return;
		}
		String propName = evt.getPropertyName();
		if (propName.equalsIgnoreCase("BrowserPath")) {
			m_pathTextField.setText((String) PropertyManager.getProperty("BrowserPath", ""));
		}
		else if (propName.equalsIgnoreCase("BrowserArgs")) {
			m_commandLineTextField.setText((String) PropertyManager.getProperty("BrowserArgs", ""));
		}
	}

	/**
	 * Compares each stored value, ignoring case, with the trimmed field text. A missing path
	 * always counts as a change. The arguments are checked only when the path matches, and missing
	 * arguments count as no change. Example: a stored "Firefox" and a field holding " firefox "
	 * give false.
	 */
	public boolean hasChanges() {
		boolean result = false;
		String path = PropertyManager.getStringProperty("BrowserPath");
		if (path == null || !path.equalsIgnoreCase(m_pathTextField.getText().trim())) {
			result = true;
		}
		else {
			path = PropertyManager.getStringProperty("BrowserArgs");
			if (path != null && !path.equalsIgnoreCase(m_commandLineTextField.getText().trim())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Writes the field texts untrimmed, path first and then arguments, and only when hasChanges
	 * reports a difference.
	 */
	public void applyPressed() {
		if (hasChanges()) {
			try {
				m_ignorePropertyChanged = true;
				PropertyManager.setProperty("BrowserPath", m_pathTextField.getText());
				PropertyManager.setProperty("BrowserArgs", m_commandLineTextField.getText());
			}
			finally {
				m_ignorePropertyChanged = false;
			}
		}
	}

	/**
	 * Nothing is stored before applyPressed, so there is no stored state to undo here; the fields
	 * keep whatever was typed.
	 */
	public void cancelPressed() {
	}

	public JPanel getPanel() {
		return this;
	}

	public String getTagName() {
		return AppResourceManager.get("IDFF_BROWSER_CONFIG_TAB");
	}

	/**
	 * Uses the same os.name test as updateView; on Windows the path becomes RUNDLL, and on other
	 * systems it becomes FIREFOX. It only fills the fields, so the values are stored only on
	 * applyPressed.
	 */
	class ResetDefaultsAction extends AbstractAction {
		public ResetDefaultsAction() {
			super(AppResourceManager.get("IDFF_BROWSER_RESET"));
		}
		public void actionPerformed(ActionEvent e) {

			String os = System.getProperty("os.name");
			String path = "";
			if (os.toLowerCase().indexOf("window") != -1) {
				path = RUNDLL;
			} else {
				path = FIREFOX;
			}
			m_pathTextField.setText(path);
			m_commandLineTextField.setText("$url");
		}
	}

	class BrowseAction extends AbstractAction {
		/**
		 * Folder of the last file picked with this action. It lasts as long as the action does, so
		 * a later browse reopens there.
		 */
		File m_lastSelectionPath;
		public BrowseAction() {
			super(AppResourceManager.get("IDFF_BROWSER_BROWSE"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// The start folder is the last picked folder if there is one, otherwise the parent
				// of the stored BrowserPath. A bare name such as "firefox" has no parent, so open
				// stays null and JFileChooser opens its default folder.
				File open = null;
				if (m_lastSelectionPath != null) {
					open = m_lastSelectionPath;
				} else {
					String file = PropertyManager.getStringProperty("BrowserPath");
					if (file != null) {
						open = new File(file).getParentFile();
					}
				}
				JFileChooser chooser = new JFileChooser(open != null ? open : null);
				// Only an approved selection changes the path field and the remembered folder;
				// cancelling leaves both as they were. Any exception is caught and dropped, so the
				// action ends without a message.
				if (chooser.showOpenDialog(m_viewerController.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					m_pathTextField.setText(file.getAbsolutePath());
					m_lastSelectionPath = file.getParentFile();
				}
			} catch (Exception ex) {
				// do nothing
			}
		}
	}

	/**
	 * Stores the owning dialog controller in m_dialogController.
	 */
	public void setController(TabbedOptionsDialogController controller) {
		m_dialogController = controller;
	}

}
