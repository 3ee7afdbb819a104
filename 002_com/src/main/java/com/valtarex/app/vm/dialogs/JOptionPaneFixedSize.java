package com.valtarex.app.vm.dialogs;

import com.valtarex.util.AppResourceManager;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * JOptionPane variant whose dialogs cannot be resized and whose default titles come from
 * AppResourceManager.
 */
public class JOptionPaneFixedSize extends JOptionPane
{
	private static final String TRACE_CONTEXT = "JOptionPaneFixedSize";

	public JOptionPaneFixedSize()
	{
		super();
	}

	public JDialog createDialog(Component parentComponent, String title)
	{

		// Only dialogs created through this instance method are fixed size; the static
		// showOptionDialog calls go through JOptionPane and are not.
		JDialog dialog = super.createDialog(parentComponent, title);
		dialog.setResizable(false);
		return dialog;
	}

	public static void showMessageDialog(Component parentComponent, Object message) throws HeadlessException
	{
		showMessageDialog(parentComponent, message, AppResourceManager.get("JOptionPaneFixedSize_Message"), INFORMATION_MESSAGE);
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) throws HeadlessException
	{
		showMessageDialog(parentComponent, message, title, messageType, null);
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) throws HeadlessException
	{
		showOptionDialog(parentComponent, message, title, DEFAULT_OPTION, messageType, icon, null, null);
	}

	/**
	 * Shows a failure message dialog without blocking the caller. The dialog is created and shown later on the event
	 * dispatch thread.
	 * 
	 * @param message - String containing the message
	 */
	public static void showFailureMessage(String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Capturing message in the anonymous class needs Java 8, where an unassigned
				// parameter counts as effectively final.
				JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
				final JDialog dialog = pane.createDialog(null, AppResourceManager.get("JOptionPaneFixedSize_Message"));

				dialog.setResizable(false);
				dialog.addWindowListener(new WindowAdapter()
				{
					public void windowOpened(WindowEvent e)
					{
						// Raises the dialog once it opens, since with no parent it can otherwise
						// appear behind other windows.
						dialog.toFront();
					}
				});
				// Blocks inside this posted event, which is acceptable because the caller has
				// already returned.
				dialog.show();
			}
		});
	}

	/**
	 * Shows a question-message dialog requesting input from the user, with no parent component.
	 *
	 * @param message the Object to display
	 */
	public static String showInputDialog(Object message) throws HeadlessException
	{
		return showInputDialog((Component) null, message);
	}

	/**
	 * Shows a question-message dialog requesting input from the user parented to parentComponent, using the default
	 * input title.
	 *
	 * @param parentComponent defines the Component for the dialog's parent
	 * @param message a descriptive message to display in the dialog, usually a String
	 */
	public static String showInputDialog(Component parentComponent, Object message) throws HeadlessException
	{
		return showInputDialog(parentComponent, message, AppResourceManager.get("JOptionPaneFixedSize_Input"), QUESTION_MESSAGE);
	}

	/**
	 * Shows a dialog requesting input from the user parented to parentComponent, with a text entry widget and OK/Cancel
	 * buttons.
	 *
	 * @param parentComponent defines the Component for the dialog's parent
	 * @param message a descriptive message to display in the dialog, usually a String
	 * @param title the title of the dialog
	 * @param messageType the type of message to be displayed: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *          QUESTION_MESSAGE, or PLAIN_MESSAGE
	 */
	public static String showInputDialog(Component parentComponent, Object message, String title, int messageType) throws HeadlessException
	{
		return (String) showInputDialog(parentComponent, message, title, messageType, null, null, null);
	}

	/**
	 * Prompts the user for input in a blocking, non-resizable dialog where the initial selection and possible selections can be
	 * specified. A null selectionValues lets the user type whatever they wish. The buttons controlling the dialog will be OK and
	 * Cancel. Returns null if no input value was set.
	 *
	 * @param parentComponent defines the Component for the dialog's parent
	 * @param message a descriptive message to display in the dialog, usually a String
	 * @param title the title of the dialog
	 * @param messageType the type of message to be displayed: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *          QUESTION_MESSAGE, or PLAIN_MESSAGE
	 * @param icon an icon to display in the dialog that helps convey the type of message being displayed
	 * @param selectionValues an array of values to be used as choices
	 * @param initialSelectionValue used for the initial display value ( usually needed when the selectionValues have to be displayed)
	 */

	public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) throws HeadlessException
	{

		// Null options give the standard OK and Cancel buttons for OK_CANCEL_OPTION.
		JOptionPane pane = new JOptionPane(message, messageType, OK_CANCEL_OPTION, icon, null, null);

		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialSelectionValue);

		JDialog dialog = pane.createDialog(parentComponent, title);

		dialog.setResizable(false);
		// Must run after createDialog so the input field exists to receive focus.
		pane.selectInitialValue();

		dialog.show();

		Object result = pane.getInputValue();
		// Cancel or closing the window leaves the input value uninitialized, which is returned as
		// null.
		if (result == UNINITIALIZED_VALUE)
		{
			return null;
		}
		return result;
	}

	/**
	 * Brings up a dialog with Yes, No and Cancel options, titled with the look and feel's default option pane title.
	 *
	 * @param message a descriptive message to display in the dialog, usually a String
	 */
	public static int showConfirmDialog(Component parentComponent, Object message) throws HeadlessException
	{
		return showConfirmDialog(parentComponent, message, UIManager.getString("OptionPane.titleText"), YES_NO_CANCEL_OPTION);
	}

	/**
	 * Brings up a question-message confirmation dialog.
	 *
	 * @param message a descriptive message to display in the dialog, usually a String
	 * @param title the title of the dialog
	 * @param optionType an int designating the options available on the dialog: YES_NO_OPTION, or YES_NO_CANCEL_OPTION
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) throws HeadlessException
	{
		return showConfirmDialog(parentComponent, message, title, optionType, QUESTION_MESSAGE);
	}

	/**
	 * Brings up a confirmation dialog without a custom icon.
	 *
	 * @param message a descriptive message to display in the dialog, usually a String
	 * @param title the title of the dialog
	 * @param optionType an int designating the options available on the dialog: YES_NO_OPTION, or YES_NO_CANCEL_OPTION
	 * @param messageType an int designating the kind of message: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *          QUESTION_MESSAGE, or PLAIN_MESSAGE
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) throws HeadlessException
	{
		return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
	}

	/**
	 * Brings up a confirmation dialog and returns the selected option.
	 *
	 * @param parentComponent defines the Component for the dialog's parent
	 * @param message a descriptive message to display in the dialog, usually a String
	 * @param title the title of the dialog
	 * @param optionType an int designating the options available on the dialog: YES_NO_OPTION, or YES_NO_CANCEL_OPTION
	 * @param messageType an int designating the kind of message: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *          QUESTION_MESSAGE, or PLAIN_MESSAGE
	 * @param icon an icon to display in the dialog that helps convey the type of message being displayed
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon) throws HeadlessException
	{
		return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
	}
}
