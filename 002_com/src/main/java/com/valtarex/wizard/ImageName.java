/*
 * Wizard step that collects the name and destination folder for a .img image file and checks them
 * before moving to the summary step. getMainWizContent lays out labels, two text fields and a
 * Browse button at absolute positions and fills in defaults. doNextAction normalizes the
 * extension, checks or creates the folder, refuses a destination that starts with the source
 * folder path, confirms overwrites, then stores both values in the WizardView and switches to
 * SUMMARY, creating that panel once. Back leads to SOURCE only in wizard mode 0.
 */
package com.valtarex.wizard;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class ImageName extends CommonWizardPanel {

	/**
	 * The resource bundle name comes from the ResourceFile system property, with a built-in
	 * default.
	 */
	static final ResourceManager RES = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
	public static final String IDENTIFIER = "TARGET";
	/**
	 * The column count of 23 sets the preferred width that getMainWizContent uses for layout.
	 */
	private JTextField m_fileName = new JTextField(23);
	private JTextField m_folderName = new JTextField(23);

	public ImageName(WizardView wizardView)
	{
		super(wizardView);
		initialize();
	}

	protected JLabel getCaption()
	{
		return new JLabel(RES.getString("WizardVirtualMedia_CHOOSE_DEST_LOC_TITLE"));
	}

	/**
	 * The inherited getSelectedValue returns a fixed non-null string, so Next is enabled whenever
	 * this panel loads its data.
	 */
	protected boolean isNextEnabled()
	{
		return getSelectedValue() != null;
	}

	public Object getNext()
	{
		return "SUMMARY";
	}

	public void doNextAction()
	{
		String imgName = m_fileName.getText();

		// An empty name stops here with a message, and the panel stays displayed.
		if(imgName.length() < 1)
		{
			JOptionPane.showMessageDialog(null,RES.getString("WizardVirtualMedia_ENTER_VALID_IMAGE"));
			return ;
		}
		String ext = null;
		// pos > 0 means a dot that is not the first character: 'disk.IMG' is kept because the
		// check ignores case, 'disk.iso' is refused, and 'disk' or '.hidden' become 'disk.img' and
		// '.hidden.img'.
		int pos = imgName.lastIndexOf('.');

		if(pos > 0)
		{
			ext = imgName.substring(pos);

			if(ext.equalsIgnoreCase(".img"))
			{
				// This has valid extension.
			}
			else
			{
				JOptionPane.showMessageDialog(null,RES.getString("WizardVirtualMedia_ENTER_VALID_EXT"));
				return ;
			}
		}
		else
		{
			imgName += ".img"; // add default extension
		}

		String dirName = m_folderName.getText();

		// The folder text needs at least two characters; empty text or a single character such as
		// '/' falls through to the error message at the end.
		if(dirName.length() > 1)
		{
			File targetDir = new File(dirName);

			// A path that is absent, or that names a regular file, leads to the prompt asking
			// whether to create the folder.
			if((targetDir == null) || !(targetDir.isDirectory() && targetDir.exists()))
			{
				// The target dir does not exist.
				int rc = JOptionPane.showConfirmDialog(null, RES.getString("WizardVirtualMedia_IMAGE_DOESNOT_EXISTS"),
						RES.getString("WizardVirtualMedia_CREATE_DEST_DIR"), JOptionPane.YES_NO_OPTION);

				if(rc == JOptionPane.YES_OPTION)
				{
					targetDir.mkdirs();
				}
				else
				{
					// user has selected not to create a dir. Return
					return ;
				}
			}

			// Plain case-sensitive prefix test on the typed text: with source '/home/u/data', both
			// '/home/u/data/out' and '/home/u/data2' are refused.
			if(dirName.startsWith(getWizardView().getSourceFolder()))
			{
				// Recursion. Destination contains the source folder
				JOptionPane.showMessageDialog(null, RES.getString("WizardVirtualMedia_RECURSION"));
				return ;
			}

			// Check if the IMG name already exists.
			File tmp = new File(dirName + System.getProperty("file.separator") + imgName);

			if(tmp.exists())
			{
				// IMG already exists.
				int rc = JOptionPane.showConfirmDialog(null, RES.getString("WizardVirtualMedia_OVERWRITE_IMAGE"), RES.getString("WizardVirtualMedia_IMGOVERWRITE"), JOptionPane.YES_NO_OPTION);
				if(rc == JOptionPane.YES_OPTION)
				{
					// User chose to overwrite. Do nothing.
				}
				else
				{
					// User chose not to overwrite.
					return ;
				}
			}
			WizardView wizardView = getWizardView();

			// Stores the image name including any default ".img" added above.
			wizardView.setDestFolder(m_folderName.getText());
			wizardView.setImageFile(imgName);

			// The SUMMARY panel is built only once and reused on later visits.
			if (!wizardView.isPanelAdded("SUMMARY")) {
				Summary panel = new Summary(wizardView);
				wizardView.addWizardPanel(panel, "SUMMARY");
			}
			wizardView.setCurrentPanel(getNext());
		}
		else
		{
			JOptionPane.showMessageDialog(null,RES.getString("WizardVirtualMedia_ENTER_VALID_DESTDIR"));
		}
	}

	public Object getBack() {
		// In any other mode there is no previous step, so doBackAction does nothing.
		if (getWizardView().getWizardMode() == 0) {
			return "SOURCE";
		}
		return null;
	}
	
	/**
	 * Do back action.
	 */
	public void doBackAction() {
		WizardView wizardView = getWizardView();
		Object next = getBack();
		if (next != null) {
			wizardView.setCurrentPanel(next);
		}
	}
	
	@Override
	public void finish() {
	}

	@Override
	public void aboutToDisplayPanel() {
		WizardView wizardView = getWizardView();
		String destFolder = wizardView.getDestFolder();
		String imgName = wizardView.getImgeFileName();
		// Defaults are filled only when the wizard holds no value: a null or empty image name, or
		// a folder shorter than two characters, the same length rule doNextAction enforces.
		if(imgName == null || imgName.length() < 1) {
			setImageFileName();
		}
		if(destFolder == null || destFolder.length() < 2) {
			// The default folder is Desktop under the user's home, e.g. home '/home/u' gives
			// '/home/u/Desktop'; it is not checked for existence here.
			String sourceFolder = System.getProperty("user.home")+System.getProperty("file.separator")+"Desktop";
			m_folderName.setText(sourceFolder);
		}
		// Calling super last runs setupActions after the fields have been filled.
		super.aboutToDisplayPanel();
	}

	@Override
	public boolean hasHelp() {
		return false;
	}

	@Override
	public Object getPanelID() {
		return "TARGET";
	}

	@Override
	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean hasFinished() {
		return false;
	}

	@Override
	public void reset() {
	
		
	}
	/**
	 * Set the text field with proper values.
	 */
	private void setSaveImageInFolder() {
		File[] roots = FileSystemView.getFileSystemView().getRoots();
		String defaultDir = null;
		String filePath = null;
		String sourceFolder = getWizardView().getSourceFolder();
		for(int i=0;i<roots.length;i++) {
			filePath = roots[0].getAbsolutePath();
			if(filePath.toLowerCase().startsWith(sourceFolder.toLowerCase())) {
				continue;
			}else {
				defaultDir = filePath;
				break;
			}
		}
		// When no root qualifies, including when the root list is empty, the folder field is
		// cleared.
		if(defaultDir != null) {
			m_folderName.setText(defaultDir);
		}
		else {
			m_folderName.setText("");
		}
		
	}
	
	/**
	 * Set the Image file name.
	 */
	private void setImageFileName() {
		// The default name comes from the source folder's last path element, so '/data/disk1'
		// gives 'disk1.img'; a root path has an empty name, so the first character of the path
		// plus '_image.img' is used instead.
		String source = getWizardView().getSourceFolder();
		if(source != null) {
			String defaultName = null;
			File sourceDirFile = new File(source);
			String fileName = sourceDirFile.getName();
			if(fileName.length() > 0) {
				defaultName = fileName+".img";
			}
			else {
				defaultName = source.substring(0,1)+"_image.img";
			}
			m_fileName.setText(defaultName);
		}
		
	}
	
	public JPanel getMainWizContent()
    {
        JPanel pnlContent = new JPanel();
        // With a null layout every child is placed with setBounds, so each component added needs
        // explicit bounds taken from its preferred size.
        pnlContent.setLayout (null);
        int xText = 10;
        int yText = 10;
        
        // caption panel
		JLabel lblCaption = getCaption();
		lblCaption.setForeground(Color.blue);
		Dimension size = lblCaption.getPreferredSize();
		pnlContent.add(lblCaption);
		lblCaption.setBounds(new Rectangle(xText, yText, size.width, size.height));
        
		int xImgText = 10; 
		// Rows are spaced by fixed offsets: the image name row sits 60 px below the caption, the
		// folder row 40 px lower, and the Browse label 70 px after that.
		int yImgTxt = yText+60;
		JLabel iLbl = new JLabel(RES.getString("WizardVirtualMedia_IMG_FILENAME"));
		pnlContent.add(iLbl);
		size = iLbl.getPreferredSize();
		iLbl.setBounds(new Rectangle(xImgText, yImgTxt, size.width, size.height));
		// xImgText now marks the right edge of the image label; both text fields start 15 px past
		// it so that they line up.
		xImgText += size.width;
		pnlContent.add(m_fileName);
		size = m_fileName.getPreferredSize();
		// Shifts each text field 5 px above its label's top edge.
		int adjust = -5;
		m_fileName.setBounds(new Rectangle(xImgText+15, yImgTxt+adjust, size.width+25, size.height));
		// These defaults are set when the content is built; aboutToDisplayPanel may replace them
		// later.
		setImageFileName();
		yImgTxt += 40;
		JLabel sLbl = new JLabel(RES.getString("WizardVirtualMedia_SAVE_IMGIN"));
		pnlContent.add(sLbl);
		size = sLbl.getPreferredSize();
		sLbl.setBounds(new Rectangle(xText, yImgTxt, size.width, size.height));
		pnlContent.add(m_folderName);
		size = m_folderName.getPreferredSize();
		m_folderName.setBounds(new Rectangle(xImgText+15, yImgTxt+adjust, size.width+25, size.height));
		// This root-based default is replaced by the Desktop path in aboutToDisplayPanel whenever
		// the wizard has no stored folder.
		setSaveImageInFolder();
		
		JButton browse = new JButton(RES.getString("WizardVirtualMedia_BROWSE"));
		browse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser filechooser = new JFileChooser();
				// Preselects '<source folder name>.img' in the chooser, e.g. source '/data/disk1'
				// suggests 'disk1.img'.
				String targetFolerName = getWizardView().getSourceFolder();
				if(targetFolerName != null) {
					File dir = new File(targetFolerName);
					String defaultImageName = dir.getName();
					defaultImageName += ".img";
					File defaultImageFile = new File(defaultImageName);
					filechooser.setSelectedFile(defaultImageFile);
				}
				filechooser.setFileFilter(new IMGFileFilter());
				int i = filechooser.showSaveDialog(null);
				if (i == JFileChooser.APPROVE_OPTION) {
					File f = filechooser.getSelectedFile();
					
					// Declining the overwrite prompt leaves both text fields unchanged.
					if(f.exists())
					{
						// File with the same name exists. Warn the user.
						String msg = RES.getString("WizardVirtualMedia_IMGOVERWRITE_WARN");
						msg = MessageFormat.format(msg, new Object[]{f.getAbsolutePath()});
						
						int confirm = JOptionPane.showConfirmDialog(m_wizardView, msg,
								RES.getString("WizardVirtualMedia_IMGOVERWRITE"),
								JOptionPane.YES_NO_OPTION);
						if (confirm != JOptionPane.YES_OPTION) {
							return;
						}
					}
				String filename = f.getName();
					String parentPath = f.getParent();

					
					// pos < 1 covers both no dot and a leading dot: 'disk' becomes 'disk.img' and
					// '.cfg' becomes '.cfg.img'; otherwise a non-img extension is replaced, so
					// 'disk.iso' becomes 'disk.img' while 'disk.IMG' is kept.
					int pos = filename.lastIndexOf(".");
					if(pos < 1)
					{
						// add the file extension
						filename += ".img";
					}
					else
					{
						// Make sure this is a .img file
						String fname1 = filename.substring(0, pos);
						// Check if the extension is img. If not, add it.
						String extension = filename.substring(pos+1, filename.length());
						if(!extension.equalsIgnoreCase("img")) {
							filename =fname1 +".img";
						}
					}

					// The chosen file is split back into the two fields, name and parent
					// directory, so doNextAction checks both again on Next.
					setFileNameText(filename);

					// store the dir name
					setDirNameText(parentPath);
				}
			}
		});
		yImgTxt += 70;
	     JLabel difLabel = new JLabel(RES.getString("WizardVirtualMedia_CHOOSE_DIF"));
        pnlContent.add(difLabel);
        size = difLabel.getPreferredSize();
        difLabel.setBounds(new Rectangle(xText, yImgTxt, size.width, size.height));
        pnlContent.add(browse);
		size = browse.getPreferredSize();
		// The Browse button sits 145 px right of and 40 px below its label.
		browse.setBounds(new Rectangle(xText+145, yImgTxt+40, size.width, size.height));
        return pnlContent;
    }
	public class IMGFileFilter extends FileFilter {

			/**
			 * Directories stay visible so the user can navigate; the extension test is
			 * case-sensitive, so 'DISK.IMG' is hidden.
			 */
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				return f.getName().endsWith(".img");
			}
			
		
			public String getDescription() {
				return RES.getString("WizardVirtualMedia_IMG_FILTER");
			}
		}
	
	/**
	 * Set the file name text box.
	 */
	private void setFileNameText(String fileName) {
		m_fileName.setText(fileName);
	}
	
	/**
	 * Set the Directory name to the text box.
	 */
	private void setDirNameText(String dirName) {
		m_folderName.setText(dirName);
	}
	
}
