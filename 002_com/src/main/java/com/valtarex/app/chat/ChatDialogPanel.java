/*
 * Shows a chat conversation in a dialog: a header-less message table, a text field with a send
 * button, and optional user and session labels. The controller supplies the table model, the send
 * action, the local client ID, user name and session ID, and it handles closing. Each message cell
 * is drawn by a panel that wraps long text into HTML lines of at most 330 pixels, colours the cell
 * by sender and sets its own row height from the line count. Any model change scrolls the table to
 * its last row after the event is handled. The constructor must run initComponents before
 * setTableProperties, because the latter configures the widgets the former creates.
 */
package com.valtarex.app.chat;

import com.valtarex.app.components.base.DocumentSizeFilter;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

public class ChatDialogPanel extends JDialog
{
    private ChatDialogController m_controller;

    /**
     * Background for messages whose client ID equals the controller's current client ID.
     */
    final Color yourColor = new Color(225, 241, 255);

    /**
     * Background for messages from every other client ID.
     */
    final Color theirColor = new Color(220, 220, 220);

    private JTextArea messagesTextArea;

    /**
     * Character limit passed to the DocumentSizeFilter installed on the message field.
     */
    static final int MAX_CHARACTERS = 255;

    /**
     * Taken from the controller; it drives the send button and the Enter bindings.
     */
    Action sendAction;

    /**
     * Builds the chat dialog and wires the send and close keys.
     * 
     * @param dialogController
     *            performs behavioral logic for associated dialog
     */
    public ChatDialogPanel(ChatDialogController dialogController, boolean modal)
    {
        super(dialogController.getMainFrame(), modal);
        // Must be assigned before initComponents runs, because that method reads the chat model
        // from the controller.
        m_controller = dialogController;

        initComponents();

        setTableProperties();
        setTitle(AppResourceManager.get("ChatDialog_Title"));
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Centring uses the dialog's size, so it comes after the pack done in setTableProperties.
        setLocationRelativeTo(dialogController.getMainFrame());

        sendAction = m_controller.getSendAction();

        // Adds an Enter entry to the field's focused input map, with sendAction itself as the
        // binding key.
        newMessageTextField.getInputMap().
        put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), sendAction);

        // setAction copies the action's properties, including its enabled state, onto the button,
        // so the enablement check further down must come after this call.
        btnSend.setAction(sendAction);
        
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // Escape anywhere in the focused dialog asks the controller to close it.
        ActionListener escListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                m_controller.closeDialog();

            }
        };

        getRootPane().registerKeyboardAction(escListener, keyStroke,
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // Notifies the controller however the window is closed; with DISPOSE_ON_CLOSE,
        // windowClosed fires once the dialog is disposed.
        this.addWindowListener(new WindowAdapter()
        {

            public void windowClosed(WindowEvent e)
            {
                m_controller.closeDialog();
            }
        });

        KeyStroke keyStroke1 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

        // Enter anywhere in the focused window sends, but only while the send button is enabled,
        // so an empty field sends nothing.
        ActionListener enterListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                if (btnSend.isEnabled())
                {

                    sendAction.actionPerformed(e);
                }

            }
        };

        getRootPane().registerKeyboardAction(enterListener, keyStroke1,
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // Matches the button to the field's content; the field was just created and is empty, so
        // the button ends up disabled.
        if (newMessageTextField.getText().length()> 0)
        {
            btnSend.setEnabled( true );
        }
        else
        {
            btnSend.setEnabled( false );
        }
        
        setIconImage(dialogController.getMainFrame().getIconImage());
    }

    /**
     * Creates the widgets and places them on a GridBagLayout: the message table fills row 0, the
     * field and send button share row 1, and the user and session caption/value pairs sit on rows
     * 3 and 4.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        chatScrollPane = new javax.swing.JScrollPane();
        chatTable = new javax.swing.JTable();
        newMessageTextField = new javax.swing.JTextField();
        btnSend = new javax.swing.JButton();
        lblUser = new javax.swing.JLabel();
        lblSession = new javax.swing.JLabel();
        userName = new javax.swing.JLabel();
        sessionID = new javax.swing.JLabel();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        chatScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // The model must contain a column named Message, because JTable.getColumn throws
        // IllegalArgumentException when the lookups in setTableProperties and scrollToBottom find
        // none.
        chatTable.setModel(m_controller.getChatModel());
        chatTable.setRowMargin(5);
        chatTable.setRowSelectionAllowed(false);
        chatTable.setShowHorizontalLines(false);
        chatTable.setShowVerticalLines(false);
        chatTable.setTableHeader(null);
        chatScrollPane.setViewportView(chatTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 0, 5);
        getContentPane().add(chatScrollPane, gridBagConstraints);

        // Refreshes the send button's enabled state after each key release in the field.
        newMessageTextField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                newMessageTextFieldKeyReleased(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 2;
        // Adds 316 pixels to the field's minimum width, so the field spans most of the row.
        gridBagConstraints.ipadx = 316;
        gridBagConstraints.ipady = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 5, 0);
        getContentPane().add(newMessageTextField, gridBagConstraints);

        btnSend.setText("Send");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(14, 6, 5, 5);
        getContentPane().add(btnSend, gridBagConstraints);

        lblUser.setText("User:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 0, 0);
        getContentPane().add(lblUser, gridBagConstraints);

        lblSession.setText("Session ID:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(18, 5, 5, 0);
        getContentPane().add(lblSession, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 251;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 155, 0, 0);
        getContentPane().add(userName, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 241;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(18, 155, 11, 0);
        getContentPane().add(sessionID, gridBagConstraints);
    }//GEN-END:initComponents

    /**
     * Enables the send button exactly when the field holds at least one character. It runs only on
     * key release, so text changed in code, for example by clearMessage, leaves the button state
     * unchanged until the next key is released.
     */
    private void newMessageTextFieldKeyReleased(java.awt.event.KeyEvent evt)
    {
        if (newMessageTextField.getText().length()> 0)
        {
            btnSend.setEnabled( true );
        }
        else
        {
            btnSend.setEnabled( false );
        }
        
    }
    

    /**
     * Applies the settings that depend on configuration and the controller, then packs the dialog.
     */
    public void setTableProperties()
    {
        // The user and session rows appear only when this property equals ENABLE, ignoring case; a
        // missing property hides all four labels.
        String property = PropertyManager.getStringProperty("CAPABILITY_CHAT_HAS_USERINFO"); //$NON-NLS-1$
        if (property != null && property.equalsIgnoreCase("ENABLE")) //$NON-NLS-1$
        {
            lblUser.setText(AppResourceManager.get("ChatDialog_User"));
            lblSession.setText(AppResourceManager.get("ChatDialog_SessionID"));
            userName.setText(m_controller.getCurrentuName());
            sessionID.setText(m_controller.getCurrentSessionID());
        }
        else
        {
            lblUser.setVisible( false );
            lblSession.setVisible( false );
            userName.setVisible( false );
            sessionID.setVisible( false );
        }
        
        // The button starts disabled; it is enabled once the field contains text.
        btnSend.setText(AppResourceManager.get("ChatDialog_Send"));
        btnSend.setEnabled(false);
        // JTextField's default document is a PlainDocument, which extends AbstractDocument, so the
        // cast holds unless a different document was installed.
        AbstractDocument document = (AbstractDocument)newMessageTextField.getDocument();
        if(document != null)
        {
            document.setDocumentFilter(new DocumentSizeFilter(MAX_CHARACTERS));
        }
        
        chatTable.getColumnModel().setColumnMargin(10);
        // Applies to cells in any column whose class, as reported by the model, is ChatMessage.
        chatTable.setDefaultRenderer(ChatMessage.class,
                new ChatCellRenderer());
        // Preferred viewport size that pack uses for the table area.
        chatTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
        chatTable.getColumn("Message").setMinWidth(360);
        chatTable.getColumn("Message").setPreferredWidth(360);
        // Scrolling is deferred with invokeLater, so it runs after every listener, including the
        // table itself, has handled the change and the new row count is in effect.
        chatTable.getModel().addTableModelListener(new TableModelListener()
        {

            public void tableChanged(TableModelEvent e)
            {
                SwingUtilities.invokeLater(new Runnable(){

                    public void run()
                    {
                        scrollToBottom();
                        chatScrollPane.revalidate();
                        chatScrollPane.repaint();
                    }
                });
            }

           
        });
        // Sizes the dialog from its components' preferred sizes, including the 400 by 350
        // viewport.
        this.pack();
    }

    public JTextArea getMessageLogTextArea()
    {
        return messagesTextArea;
    }

    public JTextField getNewMessageTextArea()
    {
        // Returns the single-line field where new messages are typed.
        return newMessageTextField;
    }

    public JLabel getUserNameLabel()
    {
        return userName;
    }
    
    public JLabel getSessionIDLabel()
    {
        return sessionID;
    }
    /**
     * @return the send button
     */
    public JButton getSendButton()
    {
        return btnSend;
    }

    /**
     * Gives the <code>newMessageTextField</code> focus and empties it.
     */
    public void clearMessage()
    {
        // Clearing the text in code does not fire the key-release handler, so the send button
        // keeps its current state.
        newMessageTextField.requestFocus();
        newMessageTextField.setText(""); //$NON-NLS-1$
    }
    
    public void scrollToBottom() 
    {
        int rowCount = chatTable.getModel().getRowCount();
        // With an empty model, row -1 gives a zero-height rectangle at y 0, so the view stays at
        // the top.
        Rectangle rect = chatTable.getCellRect(rowCount -1, 0, true);
        // Ten extra pixels also bring the space below the last row into view.
        rect.height = rect.height+10;
        chatTable.scrollRectToVisible(rect);
        // Once the view has scrolled down at all, the Message column widens from 360 to 363
        // pixels.
        if(chatScrollPane.getVerticalScrollBar().getValue()>0)
        {
            chatTable.getColumn("Message").setMinWidth(363);
            chatTable.getColumn("Message").setPreferredWidth(363);
        }
        chatTable.revalidate();
        chatTable.repaint();
        chatScrollPane.revalidate();
        chatScrollPane.repaint();        
    }
    
    /**
     * Splits the text at the last break that fits in 330 pixels, returning the
     * first line and the rest, or an empty list if no split is needed.
     */
    public ArrayList getStringToFit(String text, FontMetrics fm, int width)
    {
        Segment seg = new Segment(text.toCharArray(), 0, text.length());
        ArrayList list = new ArrayList();        
        // The width argument only decides whether to split; the cut itself is computed against
        // 330.
        if(width>330)
        {
            // Finds a break position measured from x 0 up to 330 pixels, with no tab expansion.
            // getBreakLocation prefers whitespace and otherwise cuts after the last character that
            // fits.
            int pos = Utilities.getBreakLocation(seg, fm, 0, 330, null, 0);
            // A position of 0 means nothing fits, and the method returns an empty list.
            if(pos>0)
            {
                String firstLine = text.substring(0, pos );
                String residual = text.substring( pos, text.length() );
                list.add(firstLine);
                list.add(residual);                
            }
                
        }
        return list;
    }

    /**
     * Builds a fresh ChatDataPanel on every call rather than configuring and returning itself.
     */
    class ChatCellRenderer extends ChatDataPanel implements
            TableCellRenderer
    {
        boolean yourmsg = false;

        public ChatCellRenderer()
        {
        }

        public Component getTableCellRendererComponent(JTable chattable,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {        
            // The cell value must be a ChatMessage, or the cast throws.
            ChatDataPanel panel = new ChatDataPanel((ChatMessage) value);

            int rowheight = panel.getrowheight();
            
            // Each render sets this row's height from the panel's line count, so rows grow with
            // wrapped text.
            chattable.setRowHeight(row, rowheight);

            // The panel width follows the table's visible width, so the message fills the cell
            // horizontally.
            panel.setPreferredSize(new Dimension(chattable.getVisibleRect().width,
                    rowheight));
            chattable.revalidate();
            chattable.repaint();
            return panel;
        }
    }

    /**
     * Message cell: a label with the sender info and HTML-wrapped text in the centre, the time on
     * the right, and a background colour chosen by sender.
     */
    class ChatDataPanel extends JPanel
    {
        String text;

        protected JLabel dataLabel = new JLabel();

        protected JLabel timeLabel = new JLabel();

        Color bColor = Color.white;

        protected int rowheight;

        private ChatMessage msg;

        /**
         * Number of <br>-separated pieces in the final HTML; getrowheight uses it to size the row.
         */
        private int tokenCount = 0;

        /**
         * Bare panel used by the renderer subclass; no message is set, so createChatDataPanel must
         * not run on it.
         */
        public ChatDataPanel()
        {
            setOpaque(true);
        }

        public ChatDataPanel(ChatMessage message)
        {
            setOpaque(true);
            msg = message;

            timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            timeLabel.setVerticalAlignment(SwingConstants.TOP);
            createChatDataPanel();
        }

        /**
         * Builds the labels from msg; chatTable must already exist, because the font comes from
         * it.
         */
        void createChatDataPanel()
        {
            setLayout(new BorderLayout());

            // An equal client ID means the message is the local user's.
            if (msg.getClientId() == m_controller
                    .getCurrentClientID())
            {
                bColor = yourColor;
            }
            else
            {
                bColor = theirColor;
            }
            setBackground(bColor);

            Font font = chatTable.getFont();

            dataLabel.setFont(font);
            add(dataLabel, BorderLayout.CENTER);

            String text = msg.getMessageText();

            FontMetrics fm = getFontMetrics(font);
            // Width is measured on the raw text before escaping, so entities do not count toward
            // the 330-pixel limit.
            int stringWidth = fm.stringWidth(text);

            StringBuffer sb = null;

            // wrap long messages into HTML lines of at most 330 pixels
            while (stringWidth > 330)
            {
                if (sb == null)
                {
                    sb = new StringBuffer();
                }

                // Example: a 700-pixel message is cut at a break within 330 pixels. If the rest
                // still measures 370 pixels, it is cut again. The final piece, at or under 330, is
                // appended after the last <br>, and the loop ends.
                ArrayList list = getStringToFit(text, fm, stringWidth);
                // Each piece is escaped before it goes into the HTML, so markup characters in a
                // message are shown literally.
                sb.append(escapeHtml((String) list.get(0)));
                sb.append("<br>");
                text = (String) list.get(1);
                stringWidth = fm.stringWidth(text);
                if (stringWidth <= 330)
                {
                    sb.append(escapeHtml(text));
                }
            }

            // Messages of 330 pixels or less skip the loop and are escaped whole.
            if (sb != null)
            {
                text = sb.toString();
            }
            else
            {
                text = escapeHtml(text);
            }

            // Empty text produces only the user-info line, with no trailing break.
            if (text.length() > 0)
            {
                this.text = "<html>" + msg.getUserInfo() + "<br>" + text + "</html>";
            }
            else
            {
                this.text = "<html>" + msg.getUserInfo() + "</html>";
            }

            // Example: user info plus a message wrapped once gives
            // <html>info<br>line1<br>line2</html>, which splits into 3 pieces.
            tokenCount = this.text.split("<br>").length;
            dataLabel.setText(this.text);

            timeLabel.setFont(font);
            timeLabel.setText(msg.getTime());
            add(timeLabel, BorderLayout.EAST);
        }

        /**
         * Replaces the five HTML-special characters with entities; every other character passes
         * through unchanged.
         */
        private String escapeHtml(String s)
        {
            StringBuffer out = new StringBuffer(s.length());
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                switch (c)
                {
                    case '&': out.append("&amp;"); break;
                    case '<': out.append("&lt;"); break;
                    case '>': out.append("&gt;"); break;
                    case '"': out.append("&quot;"); break;
                    case '\'': out.append("&#39;"); break;
                    default: out.append(c);
                }
            }
            return out.toString();
        }

        /**
         * Row height is the font's line height times tokenCount plus one; 3 pieces with a 16-pixel
         * line give a 64-pixel row.
         */
        int getrowheight()
        {

            JLabel lb = dataLabel;
            FontMetrics fm2 = lb.getFontMetrics(chatTable.getFont());
            int lineheight = fm2.getHeight();

            lb.getText();
            return lineheight * (tokenCount + 1);
        }
    }
   
    private javax.swing.JButton btnSend;

    private javax.swing.JScrollPane chatScrollPane;

    private javax.swing.JTable chatTable;

    private javax.swing.JLabel lblSession;

    private javax.swing.JLabel lblUser;
    
    private javax.swing.JTextField newMessageTextField;
    
    private javax.swing.JLabel sessionID;
    
    private javax.swing.JLabel userName;
}
