/*
 * Listens for property-change events about one watched setting, matched case-insensitively, and
 * reads that setting as a boolean that defaults to false. It passes the value and this listener to
 * a SettingUpdateTask, which runs on the Swing event dispatch thread. The static getTarget
 * accessor exposes the DisplayController given at construction.
 */
package com.valtarex.app.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import com.valtarex.util.SettingsUtil;

public class SettingChangeListener implements PropertyChangeListener
{
	// the name of the watched setting, stored XOR-encoded
    private final static String settingName = decode("");

	private DisplayController target = null;

	boolean active = false;

	public SettingChangeListener(DisplayController target)
	{
		this.target = target;
	}

	// reverses the XOR encoding with a repeating five-value key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 66;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 100;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		// A null name, which PropertyChangeEvent allows, is dropped here before the comparison.
		if(propertyName == null || !propertyName.equalsIgnoreCase(settingName))
		{
			//this is not the property we are looking for
			return;
		}

		// The value is re-read from settings rather than taken from the event's new value.
		boolean value = SettingsUtil.getBoolean(settingName, false);
		SettingUpdateTask task = new SettingUpdateTask(this, value);
		// Off the dispatch thread the task is queued with invokeLater; on it, the task runs inline
		// without a second queue hop.
		if(!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(task);
		else
			task.run();
	}

	static DisplayController getTarget(SettingChangeListener listener)
	{
		return listener.target;
	}
}
