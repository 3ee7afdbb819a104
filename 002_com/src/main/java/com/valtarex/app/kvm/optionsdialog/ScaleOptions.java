/*
 * Options-dialog tab with two check boxes for keeping the aspect ratio in windowed and in
 * full-screen view. updateView loads the windowed box from CMDUtil.getWinAspectVal and the
 * full-screen box from the ASPECT_FS_ON property. hasChanges compares the boxes against those same
 * sources and records which one differs in winChanged and fsChanged. applyPressed pushes only the
 * differing settings back, then saves both to persistent data. Toggling either box asks the dialog
 * controller given through setController to refresh its Apply button.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.properties.AppProperties;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.CMDUtil;
import com.valtarex.util.PropertyManager;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

public class ScaleOptions extends JPanel implements OptionsDialogTabbedPanel
{

	DefaultViewerMainController controller;
	
	public ScaleOptions(DefaultViewerMainController controller)
	{
		super();
		this.controller = controller;
		// initComponents must run first, because initialize dereferences the label, panel and
		// boxes it creates; swapping the two calls throws a NullPointerException.
		initComponents();
		initialize();
	}
	
	/**
	 * Both box listeners call updateApplyButton on this controller without a null check, so
	 * setController must run before the user can click a box.
	 */
	protected TabbedOptionsDialogController m_dialogController;
	
	     
	/**
	 * Replaces the texts that initComponents read from the fixed English bundle with
	 * AppResourceManager strings, including a new titled border for the inner aspect panel.
	 */
	public void initialize()
	{
		jLabel1.setText(AppResourceManager.get("IDFF_SESSOPTS_CHOOSE_ASPECT"));
		TitledBorder title1 = BorderFactory.createTitledBorder(AppResourceManager.get("IDFF_SESSOPTS_MAINTAIN_ASPECT"));
		jPanel2.setBorder(title1);
		jCheckBox1.setText(AppResourceManager.get("IDFF_SESSOPTS_WINDOWED"));
		jCheckBox2.setText(AppResourceManager.get("IDFF_SESSOPTS_FS"));
	}
	
	/**
	 * Written only by hasChanges and read by applyPressed; each is true when its box differs from
	 * the stored value, as of the last hasChanges call.
	 */
	boolean fsChanged  = false;
	boolean winChanged = false;
	
	public void applyPressed()
	{
		// This call also refreshes winChanged and fsChanged, so the branches below see the current
		// state of the boxes.
		if(this.hasChanges())
		{
			// Example: window stored on, full screen off, and the user clears the window box. Only
			// winChanged is set, so CMDUtil gets false and ASPECT_WIN_ON fires false. ASPECT_FS_ON
			// is untouched, and the map saves both entries as "false".
			boolean windowPressed = jCheckBox1.isSelected();
			boolean fsPressed = jCheckBox2.isSelected();
			
			// The windowed setting goes to CMDUtil, where hasChanges and updateView read it, and
			// is mirrored in ASPECT_WIN_ON through setPropertyAndFire; the full-screen setting
			// lives only in ASPECT_FS_ON.
			if(winChanged)
			{
				CMDUtil.setWindowsAspect(windowPressed);
				PropertyManager.setPropertyAndFire("ASPECT_WIN_ON", new Boolean(windowPressed));
			}
			if(fsChanged)
				PropertyManager.setPropertyAndFire("ASPECT_FS_ON",  new Boolean(fsPressed));
			
			// Both values are saved as "true" or "false" strings whenever either box changed,
			// including the one that did not.
			java.util.HashMap aspectRatioOptionsMap = new java.util.HashMap();
			aspectRatioOptionsMap.put("WindowAspectRatio", String.valueOf(windowPressed));
			aspectRatioOptionsMap.put("FSAspectRatio", String.valueOf(fsPressed));
		       
			AppProperties.savePersistentData(aspectRatioOptionsMap);
		}
	}

	public void cancelPressed()
	{
	}

	/**
	 * Reads the same two sources that hasChanges compares against, so with no clicks in between
	 * hasChanges then returns false.
	 */
	public void updateView()
	{
		boolean value1 = CMDUtil.getWinAspectVal();
		boolean value2 = PropertyManager.getBooleanProperty("ASPECT_FS_ON");
        jCheckBox1.setSelected(value1);
        jCheckBox2.setSelected(value2);
    }

	public JPanel getPanel()
	{
		return this;
	}

	public String getTagName()
	{
		return AppResourceManager.get("IDFF_SESSION_OPTIONS_SCALING");
	}

	public void setController(TabbedOptionsDialogController controller)
	{
		m_dialogController = controller;
	}

	public boolean hasChanges()
	{
		boolean value1 = CMDUtil.getWinAspectVal();
		boolean value2 = PropertyManager.getBooleanProperty("ASPECT_FS_ON");
		// Flags are cleared first, so a box that is clicked and then clicked back no longer counts
		// as changed.
		fsChanged= false; winChanged = false;
		if(value1 != jCheckBox1.isSelected())
			winChanged = true;
		if(value2 != jCheckBox2.isSelected())
			fsChanged = true;
		return ((winChanged || fsChanged)?true:false);
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jCheckBox1 = new javax.swing.JCheckBox();
        jCheckBox2 = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // getBundle throws MissingResourceException if this bundle is not on the classpath, so
        // construction fails before initialize runs.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/valtarex/client/res/Res_en"); 
        jLabel1.setText(bundle.getString("IDFF_SESSOPTS_CHOOSE_ASPECT"));

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("IDFF_SESSOPTS_MAINTAIN_ASPECT")));
        jCheckBox1.setText(bundle.getString("IDFF_SESSOPTS_WINDOWED"));
        jCheckBox1.setToolTipText("Honors Aspect ratio for Windowed mode");
        jCheckBox1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jCheckBox1ActionPerformed(evt);
            }
        });

        jCheckBox2.setText(bundle.getString("IDFF_SESSOPTS_FS"));
        jCheckBox2.setToolTipText("Honors Aspect ratio for Windowed mode");
        jCheckBox2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jCheckBox2ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The first box prefers a width of 382 pixels, and the non-resizable parallel group keeps
        // both boxes at the group's width.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jCheckBox1, GroupLayout.DEFAULT_SIZE, 382, Short.MAX_VALUE)
                    .addComponent(jCheckBox2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBox1)
                .addGap(18, 18, 18)
                .addComponent(jCheckBox2)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 440, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The label is fixed at 440 by 22 pixels, and at least 55 pixels stay free below the
        // aspect panel.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(55, Short.MAX_VALUE))
        );
        // REMAINDER in both directions, BOTH fill and weights of 1.0 let the inner panel take the
        // whole tab, inset 5 pixels from each edge.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(jPanel1, gridBagConstraints);

    }

	/**
	 * A click only refreshes the Apply button; nothing is stored until applyPressed runs.
	 */
	private void jCheckBox1ActionPerformed(ActionEvent evt)
	{
		m_dialogController.updateApplyButton();
	}

	private void jCheckBox2ActionPerformed(ActionEvent evt)
	{
		m_dialogController.updateApplyButton();       
	}

        private javax.swing.JCheckBox jCheckBox1;
        private javax.swing.JCheckBox jCheckBox2;
        private javax.swing.JLabel jLabel1;
        private javax.swing.JPanel jPanel1;
        private javax.swing.JPanel jPanel2;

}
