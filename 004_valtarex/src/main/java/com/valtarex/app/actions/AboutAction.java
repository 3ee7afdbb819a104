/*
 * Provides a Swing action that shows an about dialog, building it on first use and centering it on
 * the main frame each time it opens. The default constructor takes its label from SwitchFlags
 * through a key computed once at class load.
 */
package com.valtarex.app.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.valtarex.app.AppContext;
import com.valtarex.app.ui.AboutDialog;
import com.valtarex.common.SwitchFlags;

public class AboutAction extends AbstractAction {
	private AppContext app;
	protected AboutDialog dialog;
	private static final String NAME_KEY;

	// Decodes the lookup key for the action name at class load
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The XOR key depends only on the character's position modulo five, so positions 0 and
			// 5 share a key.
			switch (i % 5)
			{
				case 0:
					key = 63;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		NAME_KEY = new String(chars).intern();
	}
	
	public AboutAction(AppContext app)
	{
	    super(SwitchFlags.getString(NAME_KEY));
	    this.app = app;
	}
	
	
    public AboutAction(AppContext app, String title)
    {
        super(title);
        this.app = app;
    }

	public void actionPerformed(ActionEvent e)
	{
		if ( dialog == null )
		{
		    dialog = new AboutDialog(app, true);
		}
		
		dialog.setLocationRelativeTo(app.getMainFrame());
		dialog.setVisible(true);
	}
}
