package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *=============================================================================
 * Option pane whose dialogs are created with a fixed, non-resizable size.
 *=============================================================================
 */
public class JOptionPaneFixedSize extends javax.swing.JOptionPane {
    /**
     * To get access to project resources.
     *
     */
    static final ResourceManager res = ResourceManager.getManager(System.getProperty("ResourceFile","com.valtarex.vm.Res"));
    
	/**
     *=============================================================================
	 * Overrides the method in JOptionPane so the created dialog cannot be resized.
	 *
	 * @param parentComponent The parent component to this dialog
	 * @param title The dialog title
     *=============================================================================
	 */
	public JDialog createDialog(Component parentComponent, String title) {

		JDialog dialog = super.createDialog(parentComponent, title);

		// An instance override; it applies only to panes that are instances of this class.
		dialog.setResizable(false);

		return dialog;
	}
    
    /**
     * Brings up an informational message dialog titled with the "Message" resource.
     *
     * @param parentComponent the parent component of the dialog
     * @param message the Object to display
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message) {
        showMessageDialog(parentComponent, message, res.getString("JOptionPaneFixedSize_Message"), 
                                         JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Brings up a dialog that displays a message using a default
     * icon determined by the <code>messageType</code> parameter.
     *
     * @param parentComponent determines the <code>Frame</code>
     * 		in which the dialog is displayed;
     *	 null for a default <code>Frame</code>
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param messageType the type of message to be displayed:
     *		<code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *      or <code>PLAIN_MESSAGE</code>
     * @see #showConfirmDialog
     * @see #showInputDialog
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message, String title, int messageType) {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    /**
     * Brings up a dialog displaying a message, specifying all parameters.
     *
     * @param parentComponent determines the <code>Frame</code> in
     * 		which the dialog is displayed; if <code>null</code>,
     * 		or if the <code>parentComponent</code> has no <code>Frame</code>,
     * 		a default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param messageType the type of message to be displayed:
     *			<code>ERROR_MESSAGE</code>,
     *			<code>INFORMATION_MESSAGE</code>,
     *			<code>WARNING_MESSAGE</code>,
     *			<code>QUESTION_MESSAGE</code>,
     *			or <code>PLAIN_MESSAGE</code>
     * @param icon      an icon to display in the dialog that helps the user
     *                  identify the kind of message that is being displayed
     * @see #showConfirmDialog
     * @see #showInputDialog
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message, String title, int messageType,
                                         Icon icon) {
        // Calls the inherited showOptionDialog, so sizing is whatever JOptionPane itself applies.
        showOptionDialog(parentComponent, message, title,
                         JOptionPane.DEFAULT_OPTION, messageType,
                         icon, null, null);
    }

    /**
     * Shows a question-message dialog requesting input from the user parented
     * to <code>null</code>.
     *
     * @param message  the <code>Object</code> to display
     * @return user's input, or <code>null</code> meaning the user
     *		canceled the input
     * @see #showInputDialog
     */
    public static String showInputDialog(Object message) {
        return showInputDialog(null, message);
    }

    /**
     * Shows a question-message dialog requesting input from the
     * user and parented to <code>parentComponent</code>.
     *
     * @param parentComponent determines the <code>Frame</code>
     * 		in which the dialog is displayed
     * @param message   the <code>Object</code> to display
     * @return user's input, or <code>null</code> meaning the user
     *		canceled the input
     * @see #showInputDialog
     */
    public static String showInputDialog(Component parentComponent,
                                         Object message) {
        return showInputDialog(parentComponent, message,
                               res.getString("JOptionPaneFixedSize_Input"),QUESTION_MESSAGE);
    }

    /**
     * Shows a dialog requesting input from the user parented to
     * <code>parentComponent</code> with the dialog having the title
     * <code>title</code> and message type <code>messageType</code> and window is locked to a size.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     * 		dialog is displayed
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param messageType the type of message that is to be displayed:
     *			<code>ERROR_MESSAGE</code>,
     *			<code>INFORMATION_MESSAGE</code>,
     *			<code>WARNING_MESSAGE</code>,
     *			<code>QUESTION_MESSAGE</code>,
     *			or <code>PLAIN_MESSAGE</code>
     * @return user's input
     * @see #showInputDialog
     */
    public static String showInputDialog(Component parentComponent,
                                         Object message, String title,
                                         int messageType) {
        return (String)showInputDialog(parentComponent, message, title,
                                 messageType, null, null, null);
    }

    /**
     * Prompts the user for input in a blocking dialog where the
     * initial selection, possible selections, and all other options can
     * be specified. The user will able to choose from
     * <code>selectionValues</code>, where <code>null</code> implies the
     * user can input
     * whatever they wish, usually by means of a <code>JTextField</code>.
     * <code>initialSelectionValue</code> is the initial value to prompt
     * the user with. It is up to the UI to decide how best to represent
     * the <code>selectionValues</code>, but usually a
     * <code>JComboBox</code>, <code>JList</code>, or
     * <code>JTextField</code> will be used.
     * The dialog cannot be resized.
     *
     * @param parentComponent the parent <code>Component</code> for the
     * 		dialog
     * @param message the <code>Object</code> to display
     * @param title   the <code>String</code> to display in the
     *			dialog title bar
     * @param messageType the type of message that is to be displayed:
     *                  <code>ERROR_MESSAGE</code>,
     *	  		        <code>INFORMATION_MESSAGE</code>,
     *			        <code>WARNING_MESSAGE</code>,
     *		 	        <code>QUESTION_MESSAGE</code>,
     *			        or <code>PLAIN_MESSAGE</code>
     * @param icon the <code>Icon</code> image to display
     * @param selectionValues an array of <code>Object</code>s that
     *			gives the possible selections
     * @param initialSelectionValue the value used to initialize the input
     *                      field
     * @return user's input, or <code>null</code> meaning the user
     *		canceled the input
     */
    public static Object showInputDialog(Component parentComponent,
                                         Object message, String title, int messageType,
                                         Icon icon, Object[] selectionValues,
                                         Object initialSelectionValue) {
        // Built as a plain JOptionPane rather than this subclass, so it is locked below by hand.
        JOptionPane pane = new JOptionPane(message, messageType,
                                           OK_CANCEL_OPTION, icon,
                                           null, null);

        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);

        JDialog dialog = pane.createDialog(parentComponent, title);
        
        // Set before show(), because show() blocks until the modal dialog closes.
        dialog.setResizable(false);

        pane.selectInitialValue();

        dialog.show();

        Object value = pane.getInputValue();
        
        // Closing the window without choosing leaves the input value unset, and that is reported
        // as null, the same as Cancel.
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return null;
        }

        return value;
    }

    /**
     * Brings up a dialog with the options <i>Yes</i>, <i>No</i>
     * and <i>Cancel</i>; with the title, <b>Select an Option</b>.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *			dialog is displayed
     * @param message   the <code>Object</code> to display
     * @return an <code>int</code> indicating the option selected
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message) {
        // YES_NO_CANCEL with the look-and-feel default title, matching JOptionPane's two-argument
        // form.
        return showConfirmDialog(parentComponent, message,
										UIManager.getString("OptionPane.titleText"),
                                        YES_NO_CANCEL_OPTION);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter.
     *
     * @param parentComponent determines the <code>Frame</code>
     * 		 in which the dialog is displayed
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *			<code>YES_NO_OPTION</code>,
     *       	<code>YES_NO_CANCEL_OPTION</code>,
     *          or <code>OK_CANCEL_OPTION</code>
     * @return e an int indicating the option selected
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType) {
        return showConfirmDialog(parentComponent, message, title,
                                 optionType, QUESTION_MESSAGE);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter, where the
     * <code>messageType</code>
     * parameter determines the icon to display.
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon.
     *
     * @param parentComponent determines the <code>Frame</code> in
     *          which the dialog is displayed
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an integer designating the options available
     *			on the dialog:
     *			<code>DEFAULT_OPTION</code>,
     *			<code>YES_NO_OPTION</code>,
     *			<code>YES_NO_CANCEL_OPTION</code>,
     *			or <code>OK_CANCEL_OPTION</code>
     * @param messageType an integer designating the kind of message this is,
     *                  primarily used to determine the icon from the pluggable
     *                  Look and Feel: <code>ERROR_MESSAGE</code>,
     *			<code>INFORMATION_MESSAGE</code>,
     *                  <code>WARNING_MESSAGE</code>,
     *			<code>QUESTION_MESSAGE</code>,
     *                  or <code>PLAIN_MESSAGE</code>
     * @return an int indicating the option selected
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message, String title, int optionType,
                                        int messageType) {

        return showConfirmDialog(parentComponent, message, title,
                                 optionType, messageType, null);
    }

    /**
     * Brings up a dialog with a specified icon, where the number of
     * choices is determined by the <code>optionType</code> parameter.
     * The <code>messageType</code>
     * parameter is primarily used to supply a default icon from the
     * Look and Feel.
     *
     * @param parentComponent determines the <code>Frame</code>
     *          in
     *		which the dialog is displayed
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *			<code>YES_NO_OPTION</code>,
     *                  <code>YES_NO_CANCEL_OPTION</code>,
     *			or <code>OK_CANCEL_OPTION</code>
     * @param messageType an int designating the kind of message this is;
     *			primarily used to determine the icon from the
     *                  pluggable Look and Feel:
     *			<code>ERROR_MESSAGE</code>,
     *			<code>INFORMATION_MESSAGE</code>,
     *			<code>WARNING_MESSAGE</code>,
     *			<code>QUESTION_MESSAGE</code>,
     *			or <code>PLAIN_MESSAGE</code>
     * @param icon the icon to display in the dialog
     * @return an int indicating the option selected
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object message,
                                        String title, int optionType,
                                        int messageType, Icon icon) {
        return showOptionDialog(parentComponent, message, title,
                                optionType, messageType, icon, null, null);
    }

    /**
     * Shows a message to the user later on the Swing thread; the caller
     * does not wait for it.  This can be called from any thread.
     *
     * @param message The message the user will see.
     */
    public static void showFailureMessage(final String message){
        // Returns at once. The dialog is built and shown later on the event thread, so the caller
        // gets no result and no failure report.
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JDialog dialog = new JOptionPane(message,
												 JOptionPane.INFORMATION_MESSAGE,
												 JOptionPane.DEFAULT_OPTION)
					.createDialog(null, res.getString("JOptionPaneFixedSize_Message"));
				dialog.setResizable(false);
				dialog.addWindowListener(new WindowAdapter() {
						// Raised on open so a message from a background thread is not left hidden
						// behind other windows.
						public void windowOpened(WindowEvent e) {
							// Bring the dialog to the front once it opens
							dialog.toFront();
						}
					});
				dialog.show();
			}
		});		
    }
        
    /**
     * Test harness.
     *
     */
    public static void main(String[] args) {
        try {      
            System.out.println(" Waiting 10 seconds before showing dialog.");
            // The delay gives time to switch to another window and check that the dialog comes to
            // the front.
            Thread.sleep(10000);
            showFailureMessage("Can you see this?");
        }
        catch (Exception e) {
            e.printStackTrace();
        }       
    }
}
