/*
 * Options-dialog security tab with three check boxes for cleartext keyboard/mouse, video and
 * virtual-media sessions, plus a one-shot restore-default box. updateView copies the three
 * *_ANYSERVER Boolean properties into the boxes and unticks restore. hasChanges compares the boxes
 * with those properties. applyPressed writes the boxes back and, when restore is ticked, blanks
 * the three per-type cleartext properties both in memory and in persistent data. Every box click
 * is logged and asks the dialog controller from setController to refresh its Apply button.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.ViewerMainController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * This class is a standard panel that contains options to set the security settings.<br>
 */
public class SecurityPanel extends JPanel implements OptionsDialogTabbedPanel {
	/**
	 * Tag passed with every Trace.logInfo message from this panel.
	 */
	private static final String TRACE_CONTEXT="SecurityPanel";
	protected DefaultViewerMainController m_Controller;
	protected ViewerMainController m_viewerController;

	/**
	 * Constructs a new SecurityPanel.
	 *
	 * @param controller the ViewerMainController
	 */
	public SecurityPanel(ViewerMainController controller)
	{
		super();

		m_viewerController = controller;

		// The controller must be a DefaultViewerMainController; any other ViewerMainController
		// makes this cast throw ClassCastException.
		m_Controller = (DefaultViewerMainController)m_viewerController;

		initComponents();
	}

	/**
	 * Inits the gui components.
	 */
	private void initComponents()
	{
		java.awt.GridBagConstraints gridBagConstraints;

		m_cleartextSessionsPanel = new javax.swing.JPanel();
		m_cleartextSessionsTitle = new javax.swing.JLabel();
		m_cleartextSessionsKeyboardMouseCheckBox = new javax.swing.JCheckBox();
		m_cleartextSessionsVideoCheckBox = new javax.swing.JCheckBox();
		m_cleartextSessionsVirtualMediaCheckBox = new javax.swing.JCheckBox();
		jSeparator1 = new javax.swing.JSeparator();
		m_cleartextSessionsRestoreDefaultCheckBox = new javax.swing.JCheckBox();

		// Only the titled cleartext-sessions panel is added to this GridBagLayout, with default
		// constraints, so it keeps its preferred size instead of filling the tab.
		setLayout(new java.awt.GridBagLayout());

		m_cleartextSessionsPanel.setBorder(BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_PANEL"))));
		m_cleartextSessionsTitle.setFont(m_cleartextSessionsTitle.getFont());
		m_cleartextSessionsTitle.setText(AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_TITLE"));
		
		m_cleartextSessionsKeyboardMouseCheckBox.setFont(m_cleartextSessionsKeyboardMouseCheckBox.getFont());
		m_cleartextSessionsKeyboardMouseCheckBox.setText(AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_KEYBOARDMOUSE"));
		// Each listener below only forwards to a private handler that logs the click and refreshes
		// the Apply button; nothing is stored until applyPressed runs.
		m_cleartextSessionsKeyboardMouseCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				m_cleartextSessionsKeyboardMouseCheckBoxActionPerformed(evt);
			}
		});
		
		m_cleartextSessionsVideoCheckBox.setFont(m_cleartextSessionsVideoCheckBox.getFont());
		m_cleartextSessionsVideoCheckBox.setText(AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_VIDEO"));
		m_cleartextSessionsVideoCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				m_cleartextSessionsVideoCheckBoxActionPerformed(evt);
			}
		});
		
		m_cleartextSessionsVirtualMediaCheckBox.setFont(m_cleartextSessionsVirtualMediaCheckBox.getFont());
		m_cleartextSessionsVirtualMediaCheckBox.setText(AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_VMEDIA"));
		m_cleartextSessionsVirtualMediaCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				m_cleartextSessionsVirtualMediaCheckBoxActionPerformed(evt);
			}
		});
		
		m_cleartextSessionsRestoreDefaultCheckBox.setFont(m_cleartextSessionsRestoreDefaultCheckBox.getFont());
		m_cleartextSessionsRestoreDefaultCheckBox.setText(AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_RESTORE_DEFAULT"));
		m_cleartextSessionsRestoreDefaultCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				m_cleartextSessionsRestoreDefaultCheckBoxActionPerformed(evt);
			}
		});

		GroupLayout m_cleartextSessionsPanelLayout = new GroupLayout(m_cleartextSessionsPanel);
		m_cleartextSessionsPanel.setLayout(m_cleartextSessionsPanelLayout);
		// The three session boxes are indented 38 pixels, the title 18 and the restore box 15,
		// while the separator spans the full width.
		m_cleartextSessionsPanelLayout.setHorizontalGroup(
				m_cleartextSessionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(m_cleartextSessionsPanelLayout.createSequentialGroup()
			             .addGap(38, 38, 38)
			             .addGroup(m_cleartextSessionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			                 .addComponent(m_cleartextSessionsVirtualMediaCheckBox)
			                 .addComponent(m_cleartextSessionsKeyboardMouseCheckBox)
			                 .addComponent(m_cleartextSessionsVideoCheckBox))
			             .addGap(37, 37, Short.MAX_VALUE))
				.addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
			    .addGroup(m_cleartextSessionsPanelLayout.createSequentialGroup()
			    		 .addGap(18, 18, 18)
			    		 .addComponent(m_cleartextSessionsTitle)
			             .addGap(0, 0, Short.MAX_VALUE))
			.addGroup(m_cleartextSessionsPanelLayout.createSequentialGroup()
						 .addGap(15, 15, 15)
						 .addComponent(m_cleartextSessionsRestoreDefaultCheckBox)
					     .addGap(0, 0, Short.MAX_VALUE))
	   );
		// Top to bottom: the title, the three session boxes, a separator fixed at 10 pixels high,
		// then the restore box.
		m_cleartextSessionsPanelLayout.setVerticalGroup(
				m_cleartextSessionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(m_cleartextSessionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(m_cleartextSessionsTitle)
						.addGap(18, 18, 18)
						.addComponent(m_cleartextSessionsKeyboardMouseCheckBox)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(m_cleartextSessionsVideoCheckBox)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_cleartextSessionsVirtualMediaCheckBox)
						.addGap(18, 18, 18)
						.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_cleartextSessionsRestoreDefaultCheckBox)
						.addGap(0, 0, Short.MAX_VALUE))
		);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		add(m_cleartextSessionsPanel,gridBagConstraints);

	}

	/**
	 * All four handlers dereference m_dialogController without a check, so setController must have
	 * run before any box can be clicked.
	 */
	private void m_cleartextSessionsKeyboardMouseCheckBoxActionPerformed(ActionEvent evt)
	{
		Trace.logInfo(TRACE_CONTEXT, "call m_cleartextSessionsKeyboardMouseCheckBoxActionPerformed");
		
		m_dialogController.updateApplyButton();
	}
	
	private void m_cleartextSessionsVideoCheckBoxActionPerformed(ActionEvent evt)
	{
		Trace.logInfo(TRACE_CONTEXT, "call m_cleartextSessionsVideoCheckBoxActionPerformed");
		
		m_dialogController.updateApplyButton();
	}
	
	private void m_cleartextSessionsVirtualMediaCheckBoxActionPerformed(ActionEvent evt)
	{
		Trace.logInfo(TRACE_CONTEXT, "call m_cleartextSessionsVirtualMediaCheckBoxActionPerformed");
		
		m_dialogController.updateApplyButton();
	}
	
	private void m_cleartextSessionsRestoreDefaultCheckBoxActionPerformed(ActionEvent evt)
	{
		Trace.logInfo(TRACE_CONTEXT, "call m_cleartextSessionsRestoreDefaultCheckBoxActionPerformed");
		
		m_dialogController.updateApplyButton();
	}

	private javax.swing.JCheckBox m_cleartextSessionsKeyboardMouseCheckBox;
	private javax.swing.JCheckBox m_cleartextSessionsVideoCheckBox;
	private javax.swing.JCheckBox m_cleartextSessionsVirtualMediaCheckBox;
	private javax.swing.JCheckBox m_cleartextSessionsRestoreDefaultCheckBox;
	private javax.swing.JPanel m_cleartextSessionsPanel;
	private javax.swing.JLabel m_cleartextSessionsTitle;
	private javax.swing.JSeparator jSeparator1;

	/**
	 * The controller for the containing dialog.
	 */
	protected TabbedOptionsDialogController m_dialogController;

	/**
	 * Apply button has just been pressed, so apply any changes.
	 */
	public void applyPressed() {
		Trace.logInfo(TRACE_CONTEXT, "call applyPressed");
		if (hasChanges()) {
			// Each box state becomes a Boolean object, the type that hasChanges later casts the
			// stored values back to.
			Boolean bClearTextSessionKeyboardMouse= m_cleartextSessionsKeyboardMouseCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
			Boolean bClearTextSessionVideo= m_cleartextSessionsVideoCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
			Boolean bClearTextSessionVMedia= m_cleartextSessionsVirtualMediaCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
			// The three *_ANYSERVER values are only set in PropertyManager here; this method
			// writes to persistent data only in the restore branch below.
			PropertyManager.setProperty("CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER", bClearTextSessionKeyboardMouse);
			PropertyManager.setProperty("CLEARTEXT_SESSIONS_VIDEO_ANYSERVER", bClearTextSessionVideo);
			PropertyManager.setProperty("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER", bClearTextSessionVMedia);
			Boolean bClearTextSessionRestoreDefault= m_cleartextSessionsRestoreDefaultCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
			Trace.logInfo(TRACE_CONTEXT, "            bClearTextSessionKeyboardMouse="+bClearTextSessionKeyboardMouse);
			Trace.logInfo(TRACE_CONTEXT, "            bClearTextSessionVideo="+bClearTextSessionVideo);
			Trace.logInfo(TRACE_CONTEXT, "            bClearTextSessionVirtualMedia="+bClearTextSessionVMedia);
			Trace.logInfo(TRACE_CONTEXT, "            bClearTextSessionRestoreDefault="+bClearTextSessionRestoreDefault);
			// Restores the defaults, which are empty values
			if(bClearTextSessionRestoreDefault)
			{
				// Each of the three per-type keys is set to an empty string both in
				// PropertyManager and through AppProperties.savePersistentData, so the live value
				// and the saved one agree.
				PropertyManager.setProperty("CLEARTEXT_SESSIONS_KEYBOARD_MOUSE", "");
				AppProperties.savePersistentData("CLEARTEXT_SESSIONS_KEYBOARD_MOUSE", "");
				PropertyManager.setProperty("CLEARTEXT_SESSIONS_VIDEO", "");
				AppProperties.savePersistentData("CLEARTEXT_SESSIONS_VIDEO", "");
				PropertyManager.setProperty("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA", "");
				AppProperties.savePersistentData("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA", "");
				// Unticking restore makes it act once: on the next hasChanges it no longer counts
				// as a change, so it cannot re-enable Apply on its own.
				m_cleartextSessionsRestoreDefaultCheckBox.setSelected(Boolean.FALSE);
			}
			
		}
	}

	/**
	 * Cancel button has just been pressed, do anything necessary.
	 */
	public void cancelPressed() {
	}

	/**
	 * Updates view with current properties.
	 */
	public void updateView() {
		Trace.logInfo(TRACE_CONTEXT, "call updateView");
		// Keyboard/mouse and video fall back to false when the property is absent; virtual media
		// uses the single-argument lookup.
		Boolean bClearTextSessionKeyboardMouse = PropertyManager.getBooleanProperty("CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER", Boolean.FALSE.booleanValue());
		m_cleartextSessionsKeyboardMouseCheckBox.setSelected(bClearTextSessionKeyboardMouse);
		Boolean bClearTextSessionVideo = PropertyManager.getBooleanProperty("CLEARTEXT_SESSIONS_VIDEO_ANYSERVER", Boolean.FALSE.booleanValue());
		m_cleartextSessionsVideoCheckBox.setSelected(bClearTextSessionVideo);
		Boolean bClearTextSessionVMedia = PropertyManager.getBooleanProperty("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER");
		m_cleartextSessionsVirtualMediaCheckBox.setSelected(bClearTextSessionVMedia);
		// The restore box is never loaded from a property, so it always starts unticked when the
		// view is refreshed.
		m_cleartextSessionsRestoreDefaultCheckBox.setSelected(Boolean.FALSE);
	}

	/**
	 * Retrieves the panel to be shown.
	 * 
	 * @return This instance
	 */
	public JPanel getPanel() {
		return this;
	}

	/**
	 * Retrieves the tag name of this panel.
	 * 
	 * @return i18n name used for the tag
	 */
	public String getTagName() {
		return AppResourceManager.get("IDFF_SECURITY");
	}

	/**
	 * Sets the controller.
	 * 
	 * @param controller The controller to set
	 */
	public void setController(TabbedOptionsDialogController controller) {
		m_dialogController = controller;
	}

	/**
	 * Determines if there have been any changes to the panel.
	 * 
	 * @return true if there have been any changes, false otherwise.
	 */
	public boolean hasChanges() {
		boolean bHasChanges = false;
		Trace.logInfo(TRACE_CONTEXT, "call hasChanges");
		// Gets the stored settings
		Object objClearTextSessionKeyboardMouse = PropertyManager.getProperty("CLEARTEXT_SESSIONS_KEYBOARD_MOUSE_ANYSERVER", null);
		Object objClearTextSessionVideo = PropertyManager.getProperty("CLEARTEXT_SESSIONS_VIDEO_ANYSERVER", null);
		Object objClearTextSessionVirtualMedia = PropertyManager.getProperty("CLEARTEXT_SESSIONS_VIRTUAL_MEDIA_ANYSERVER", null);
		// An absent property counts as a change, so until applyPressed has stored all three
		// values, this returns true even for untouched boxes. The stored value must be a Boolean,
		// as applyPressed writes it; any other type throws ClassCastException here. Example:
		// keyboard/mouse stored as TRUE with its box cleared returns true without checking the
		// rest.
		if ((objClearTextSessionKeyboardMouse == null)
			|| (((Boolean) objClearTextSessionKeyboardMouse).booleanValue() != m_cleartextSessionsKeyboardMouseCheckBox.isSelected())) {
			bHasChanges = true;
		} else if ((objClearTextSessionVideo == null)
			|| (((Boolean) objClearTextSessionVideo).booleanValue() != m_cleartextSessionsVideoCheckBox.isSelected())) {
			bHasChanges = true;
		} else if ((objClearTextSessionVirtualMedia == null)
			|| (((Boolean) objClearTextSessionVirtualMedia).booleanValue() != m_cleartextSessionsVirtualMediaCheckBox.isSelected())) {
			bHasChanges = true;
		} else if(m_cleartextSessionsRestoreDefaultCheckBox.isSelected())
		{
			// A ticked restore box counts as a change on its own, even when all three session
			// boxes match their stored values.
			bHasChanges = true;
		}
		return bHasChanges;
	}

	private String getConnectionTypeString(String strConnectionType) {

		int connectionType = Integer.valueOf(strConnectionType).intValue();
		
		String strReturn = "";
		
		switch (connectionType) {
			case 2:
			case 4:
			case 8:
				strReturn = AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_SECURE");
				break;
			default:
				strReturn = AppResourceManager.get("IDFF_CLEARTEXT_SESSIONS_UNSECURE");
				break;
		}
			
		return strReturn;

	}
	
}
