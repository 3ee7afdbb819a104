/*
 * Builds a non-modal dialog that asks the user to accept a sharing request and choose among up to
 * three options, then records the answer for later reading. The constructor hands the option flags
 * to jbInit, which fills in localized texts, shows or hides the radio buttons and the remember
 * check box, and lays out the panels. Button and radio actions route back into the onX methods,
 * which close the dialog or switch the check box on or off. Once the dialog is closed, callers
 * read isConfirmed, getSelectedOption and isRememberChecked.
 */
package com.valtarex.app.sharing;

import com.valtarex.util.MessageFormatter2;
import com.valtarex.util.Messages;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class SharingDialog extends JDialog {
	
	JPanel mainPanel = new JPanel();
	JPanel labelPanel = new JPanel();
	JPanel radioPanel = new JPanel();
	JLabel messageLabel = new JLabel();
	JLabel detailLabel = new JLabel();
	JRadioButton secondRadio = new JRadioButton();
	JRadioButton firstRadio = new JRadioButton();
	JRadioButton thirdRadio = new JRadioButton();
	JCheckBox rememberCheck = new JCheckBox();
	JPanel buttonPanel = new JPanel();
	JButton acceptButton = new JButton();
	JButton cancelButton = new JButton();
	JButton extraButton = new JButton();
	GridBagLayout buttonLayout = new GridBagLayout();
	private ButtonGroup radioGroup = new ButtonGroup();
	private boolean confirmed = false;
	GridBagLayout labelLayout = new GridBagLayout();
	GridBagLayout radioLayout = new GridBagLayout();
	GridBagLayout mainLayout = new GridBagLayout();
	GridBagLayout contentLayout = new GridBagLayout();

	private String unusedText = null;
	private boolean allowRemember = false;


public SharingDialog(Frame parent, boolean allowFull, boolean allowView, boolean allowControl, boolean allowRemember, String localizedTitle, String localizedMessage) {
	// The title is left blank here and set in jbInit; the final false makes the dialog modeless,
	// so showing it does not block the caller.
	super(parent, "", false);

  this.allowRemember = allowRemember;

	// If building the layout throws, the stack trace is printed and the dialog stays partly built,
	// but the default button is still set below.
	try {
		jbInit(allowFull, allowView, allowControl, localizedTitle, localizedMessage);
    pack();
    setLocationRelativeTo(parent);
	} catch (Exception exception) {
		exception.printStackTrace();
	}

	// explicitly set default button
	getRootPane().setDefaultButton(acceptButton);
}


private void jbInit(boolean allowFull, boolean allowView, boolean allowControl, String localizedTitle, String localizedMessage) throws Exception {
	mainPanel.setLayout(mainLayout);
	getContentPane().setLayout(contentLayout);
	labelPanel.setLayout(labelLayout);
	radioPanel.setLayout(radioLayout);
	messageLabel.setHorizontalAlignment(SwingConstants.LEADING);
	messageLabel.setHorizontalTextPosition(SwingConstants.LEFT);
  // A null or empty message falls back to a default localized text, which is then passed as the
  // single argument to the format pattern.
  if (localizedMessage==null || localizedMessage.length()==0) localizedMessage = Messages.getString(labels[11]);
	Object[] args = {localizedMessage};	
	String messageFormat = Messages.getString(labels[8]);
	String messageDetail = MessageFormatter2.format(messageFormat,args);
	messageLabel.setText(messageDetail);
	secondRadio.setText(Messages.getString(labels[4]));
	firstRadio.setText(Messages.getString(labels[1]));
	thirdRadio.setText(Messages.getString(labels[0]));
	rememberCheck.setText(Messages.getString(labels[3]));
	secondRadio.addActionListener(new SecondOptionListener(this));
	firstRadio.addActionListener(new FirstOptionListener(this));
	thirdRadio.addActionListener(new ThirdOptionListener(this));

  // Counts the allowed options: exactly one hides all radios and lets the detail label describe
  // that option, while zero or several use the general detail text.
  int numOpts = 0;

  if (allowView) numOpts++;
  if (allowFull) numOpts++;
  if (allowControl) numOpts++;

	if (numOpts==1) {
		thirdRadio.setVisible(false);
		firstRadio.setVisible(false);
		secondRadio.setVisible(false);
		
    if (allowView) {
      detailLabel.setText(Messages.getString(labels[6]));
      rememberCheck.setVisible(false);
    }

		// In the single-option case only the full option can show the remember check box, and only
		// when remembering is allowed.
		if (allowFull) {
      detailLabel.setText(Messages.getString(labels[2]));
			rememberCheck.setVisible(this.allowRemember);
			radioPanel.add(rememberCheck, 
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 25, 0, 10), 30, -3));
    }

    if (allowControl) {
      detailLabel.setText(Messages.getString(labels[9]));
      rememberCheck.setVisible(false);
    }
	} else {
		detailLabel.setText(Messages.getString(labels[7]));
	}

	buttonPanel.setLayout(buttonLayout);
	acceptButton.setText(Messages.getString(labels[10]));
	cancelButton.setText(Messages.getString(labels[12]));
	setResizable(false);
	setTitle(Messages.getString(labels[5]));
	labelPanel.add(detailLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 22), 20, 8));
	labelPanel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
							,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 22), 20, 4));
	mainPanel.add(radioPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
						,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 25, 0, 25), 0, 0));

  // y gives each added control the next grid row, so with all three options and remember allowed
  // the rows are first radio 0, check box 1, second radio 2, third radio 3.
  int y = 0;
  // The default selection is the first option if full is allowed, otherwise the second if view is
  // allowed, otherwise the third; with no option allowed nothing is selected.
  if (allowFull) {
    radioPanel.add(firstRadio, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
    if (this.allowRemember) {
      radioPanel.add(rememberCheck, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 21, 0, 0), 0, 0));
    }
    radioGroup.add(firstRadio);
    firstRadio.setSelected(true);
    rememberCheck.setVisible(this.allowRemember);
  }
  if (allowView) {
    radioPanel.add(secondRadio, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
    radioGroup.add(secondRadio);
    // The last block that runs sets the check box visibility, so it stays visible only when full
    // is allowed and remembering is allowed.
    if (!allowFull) {
      secondRadio.setSelected(true);
      rememberCheck.setVisible(false);
    } else {
      rememberCheck.setVisible(this.allowRemember);
    }
  }
  if (allowControl) {
    radioPanel.add(thirdRadio, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0
           ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
    radioGroup.add(thirdRadio);
    if (!allowFull) {
      if (!allowView) {
        thirdRadio.setSelected(true);
      }
      rememberCheck.setVisible(false);
    } else {
      rememberCheck.setVisible(this.allowRemember);
    }
	}
	cancelButton.addActionListener(new CancelListener(this));
	acceptButton.addActionListener(new AcceptListener(this));
	mainPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
							,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(17, 0, 12, 0), 0, 0));
	buttonPanel.add(acceptButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
							  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
	buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
							   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	// The main panel stacks the label panel in row 0, the radios in row 1 and the buttons in row
	// 2.
	mainPanel.add(labelPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
							,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
  getContentPane().add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
}


/**
 * Closing without accepting leaves confirmed false.
 */
void onCancel(ActionEvent e) {
	setVisible(false);
	dispose();
}


/**
 * confirmed is set before the dialog is hidden and disposed, so code that reads it after closing
 * sees true.
 */
void onAccept(ActionEvent e) {
	confirmed = true;
	setVisible(false);
	dispose();
}


/**
 * Enabling is only done while the check box is visible, so a hidden check box is never changed.
 */
void onEnableRemember(ActionEvent e) {
  if (rememberCheck.isVisible())
	  rememberCheck.setEnabled(true);
}


/**
 * Choosing the second option disables the remember check box, which makes sense only for the first
 * option.
 */
void onSecondOptionSelected(ActionEvent e) {
  if (rememberCheck.isVisible())
	  rememberCheck.setEnabled(false);
}


void onThirdOptionSelected(ActionEvent e) {
  if (rememberCheck.isVisible())
	  rememberCheck.setEnabled(false);
}

public boolean isConfirmed() {
	return confirmed;
}


/**
 * Returns 1 for the first radio, 2 for the second, and 3 otherwise, which includes the case where
 * nothing is selected; for example, allowing only view selects the second radio and yields 2.
 */
public int getSelectedOption() {
  int index = 3;
  if (firstRadio.isSelected()) {
    index = 1;
  } else if (secondRadio.isSelected()) {
    index = 2;
  }
	return index;
}


public boolean isRememberChecked() {
	return rememberCheck.isSelected();
}
/**
 * These static strings are built once when the class loads, and jbInit reads labels by index as
 * message keys.
 */
static String dialogTitle;
static{dialogTitle=decodeString(toXoredChars(""));}public static int
instanceCount;private static final String[]labels={decodeString(
toXoredChars("")),decodeString(toXoredChars("")),decodeString(
toXoredChars("")),decodeString(toXoredChars("")),decodeString(
toXoredChars("")),decodeString(toXoredChars("")),decodeString(
toXoredChars("")),decodeString(toXoredChars("")),decodeString(
toXoredChars("")),decodeString(toXoredChars("")),decodeString(
toXoredChars("")),decodeString(toXoredChars("")),decodeString(
toXoredChars(""))};private static char[]toXoredChars(String str){
// A one-character input is XORed once here before decodeString runs its own pass on it.
char[]results=str.toCharArray();if(results.length==1)
results[0]=(char)(results[0]^106);return results;}private static 
String decodeString(char[]str){for(int j=0,k=str.length;j<k;j++)str[
j]=(char)(str[j]^((j%5)==2?1:((j%5)==1?32:((j%5)==4?106:((j%5)==3?32:38)))));
// decodeString changes the array in place, using a key that cycles with the position modulo 5, and
// interns the result.
return new String(str).intern();}}
