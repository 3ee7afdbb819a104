package com.valtarex.lib.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/** <class name="JComboBoxValtarex extends javax.swing.JComboBox" >
 * 	<desc>
 * 		Sets background color properly based on if editable or not
 * 	</desc>
 * </class>
 */

public class JComboBoxValtarex extends JComboBox {

	/**
	* Creates a JComboBoxValtarex that takes it's items from an
	* existing <code>ComboBoxModel</code>.  Since the
	* <code>ComboBoxModel</code> is provided, a combo box created
	* using this constructor uses it as its data model.
	*
	* @param aModel the <code>ComboBoxModel</code> that provides the
	*		displayed list of items
	* @see javax.swing.DefaultComboBoxModel
	*/
	public JComboBoxValtarex(ComboBoxModel aModel) {
		super(aModel);
		init();
	}

    
	/**
	* Creates a JComboBoxValtarex that contains the elements
	* in the specified array.  By default the first item in the array
	* (and therefore the data model) becomes selected.
	*
	* @param items  an array of objects to insert into the combo box
	*/
	public JComboBoxValtarex(Object[] items) {
		super(items);
		init();
	}

	/**
	* Creates a JComboBoxValtarex that contains the elements
	* in the specified Vector.  By default the first item in the vector
	* (and therefore the data model) becomes selected.
	*
	* @param items  a vector of objects to insert into the combo box
	*/
	public JComboBoxValtarex(Vector items) {
		super(items);
		init();
	}

	/**
	* Creates a JComboBoxValtarex with a default data model.
	* The default data model is an empty list of objects.
	* Use addItem() to add items.  By default the first item
	* in the data model becomes selected.
	* 
	* @see javax.swing.DefaultComboBoxModel
	*/
	public JComboBoxValtarex() {
		super();
		init();
	}
	
	/** <fn name="setEditable()">
	 * 	<desc>
	 * 		Sets background color properly based on if editable or not
	 * 	</desc>
	 * 	<retval type="void">None</retval>
	 * </fn>
	 */
	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		this.updateBackgroundColor();
	}
	
	/** <fn name="setEnabled()">
	 * 	<desc>
	 * 		Sets background color properly based on if enabled or not
	 * 	</desc>
	 * 	<retval type="void">None</retval>
	 * </fn>
	 */
	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		this.updateBackgroundColor();
	}
	
	/** <fn name="updateBackgroundColor()">
	 * 	<desc>
	 * 		Sets background color based on state of component
	 * 	</desc>
	 * 	<retval type="void">None</retval>
	 * </fn>
	 */
	protected void updateBackgroundColor() {
		// "control" is the disabled color. Enabled combos use the text-field or combo background,
		// depending on editability.
		String sColor="control";
		if (isEnabled()) {
			if (this.isEditable())
				sColor = "TextField.background";
			else
				sColor = "ComboBox.background";
		}
		// The cast relies on init() having installed ListCellRendererValtarex. Replacing the
		// renderer with any other type makes this throw ClassCastException.
		getEditor().getEditorComponent().setBackground(UIManager.getColor(sColor));
		((ListCellRendererValtarex)this.getRenderer()).setBackgroundColor(UIManager.getColor(sColor));
	}
	
	private void init() {
		// The editor must be in place before updateBackgroundColor, which colors the editor
		// component.
		MyComboBoxEditor editor =  new MyComboBoxEditor(this);
		this.setEditor(editor);
		this.setRenderer(new ListCellRendererValtarex());
		this.updateBackgroundColor();
		
		editor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Pressing Enter in the editor clicks the root pane's default button.
				// getRootPane() is null until the combo is added to a window.
				JButton o = ((JButton)(JComboBoxValtarex.this.getRootPane().getDefaultButton())); 
				if (o != null) {
					o.doClick(20);
				}
			}
			});
	}
	
	/** <class name="MyComboBoxEditor extends javax.swing.plaf.basic.BasicComboBoxEditor">
	 * 	<desc>
	 * 		Prevent editor box from getting border.
	 *  </desc>
	 * </class>
	 */
	public class MyComboBoxEditor extends BasicComboBoxEditor {
		public MyComboBoxEditor(JComboBox parmJComboBox) {
			// Swaps in MyTextField for the base editor's field. MyTextField's constructor reads
			// the combo's current editor component, which at that point is still the previous
			// editor's.
			editor = new MyTextField("",9,parmJComboBox);
		}
		/** <fn name="setItem()">
		 * 	<desc>
		 * 		Select all text when new item is set
		 * 	</desc>
		 * 	<retval type="void">None</retval>
		 * </fn>
		 */
		public void setItem(Object anObject) {
			super.setItem(anObject);
			// Selecting all text lets the user type over a newly chosen item.
			editor.selectAll();
		}
	}
	
	/** <class name="MyTextField extends JTextField">
	 * 	<desc>
	 * 		Prevent editor box from getting border.
	 *  </desc>
	 * </class>
	 */
	public class MyTextField extends JTextField {
		private JComboBox m_jcb;
		public MyTextField(String sStartingText, int nMaxChars, JComboBox parmJComboBox) {
			super(sStartingText, nMaxChars);
			m_jcb = parmJComboBox;
			// Takes over the border of the combo's existing editor component. From then on, only
			// the super.setBorder call below can change it.
			Border border = ((JComponent)m_jcb.getEditor().getEditorComponent()).getBorder();
			super.setBorder(border);
		}
		/** <fn name="setBorder()">
		 * 	<desc>
		 * 		Null method to prevent JComboBox editor from getting border.
		 * 	</desc>
		 * 	<retval type="void">None</retval>
		 * </fn>
		 */
		public void setBorder(Border parmBorder) {
			// do nothing
		}

		/** <fn name="fireActionPerformed()">
		 * 	<desc>
		 * 		Hides the popup list if it is visible, otherwise fires the action.
		 * 	</desc>
		 * 	<retval type="void">None</retval>
		 * </fn>
		 */
		public void fireActionPerformed() {
			// If the popup is open, Enter only closes it and no action event fires. The default
			// button is therefore not clicked while the user is still choosing.
			if(isPopupVisible()){
				hidePopup(); //this cancels the event
			} else {
				super.fireActionPerformed();
			}
		}

	}
	
	/** <class name="ListCellRendererValtarex extends javax.swing.plaf.basic.BasicComboBoxRenderer">
	 * 	<desc>
	 * 		Properly handle background color
	 *  </desc>
	 * </class>
	 */
	public class ListCellRendererValtarex extends BasicComboBoxRenderer {
		/**
		 * Null until updateBackgroundColor runs; init() calls it right after installing this
		 * renderer.
		 */
		Color m_cBackgroundColor;
		/** <fn name="getListCellRendererComponent()">
		 * 	<desc>
		 * 		Properly handle background color
		 * 	</desc>
		 * 	<retval type="Component">The renderer component</retval>
		 * </fn>
		 */
		public java.awt.Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus); 
				// Selected rows keep the look-and-feel selection color. Only unselected rows get
				// the custom background.
				if (isSelected == false) { 
					c.setBackground(m_cBackgroundColor); 
				} 
				return c;
		}
		public void setBackgroundColor(Color parmBackgroundColor) {
			m_cBackgroundColor = parmBackgroundColor;
		}
	}
	
}
