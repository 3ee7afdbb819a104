/*
 * Swing action labelled "Mouse Scale" that prompts for a number and applies it as the virtual
 * mouse's scale, prompting again until the input parses or is cancelled.
 */
package com.valtarex.kvm.avsp.ui.action;

import com.valtarex.kvm.avsp.AvspVirtualMouse;
import com.valtarex.kvm.avsp.ui.AvspKvmSessionUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SetMouseScalingAction extends AbstractAction
{
	protected AvspKvmSessionUI m_sessionUI;

	/**
	 * Set mouse scaling Session Action
	 */
	public SetMouseScalingAction(AvspKvmSessionUI sessionUI)
	{
		super("Mouse Scale");
		m_sessionUI = sessionUI;
	}

	public void actionPerformed(ActionEvent e)
	{
		boolean retry = false;
		
		do
		{
			// Cleared on each pass so that a valid entry after an earlier bad one ends the loop.
			retry = false;
			
			try
			{
				String input = JOptionPane.showInputDialog("Enter the new mouse scale value:");
				// a cancelled dialog leaves the scale unchanged
				if (input != null)
				{
					// Whitespace is trimmed first, so " 1.5 " gives 1.5, while "abc" throws and
					// causes another prompt.
					float mouseScale = Float.parseFloat(input.trim());
					((AvspVirtualMouse) m_sessionUI.getKvmSession().getVirtualMouse()).setMouseScale(mouseScale);
				}
			}
			catch (NumberFormatException ex)
			{
				retry = true;
				JOptionPane.showMessageDialog(null, "Invalid mouse scale value, please try again.", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}while (retry);
	}
}
