/*
 * Owns a lazily created ProgressDialog placed over the main frame. showDialog builds the dialog
 * once with a window listener, centres it on the frame when it is hidden, and brings it to the
 * front. closeDialog hides the dialog and drops it. Closing the window or cancelling logs the
 * event and exits the application with status 0.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.DialogController;
import com.valtarex.app.kvm.components.ProgressDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class ProgressDialogController extends DialogController
{
    public static final String PROGRESS_DIALOG_MESSAGE = "PROGRESS_DIALOG_MESSAGE";

    protected DefaultViewerMainController m_mainController;

    public DialogWindowListener m_windowListener = new DialogWindowListener();

    public ProgressDialogController( DefaultViewerMainController mainController )
    {
        super( "ProgressDialogController", mainController );
        m_mainController = mainController;

    }

    public AppResourceManager getAppResourceManager()
    {
        return m_mainController.getAppResourceManager();
    }

    public void showDialog()
    {
        // The view is built and the listener attached only when no view exists, so repeated calls
        // do not add duplicate listeners.
        if ( m_view == null )
        {
            setView( new ProgressDialog( this, m_mainController.getMainFrame() ) );
            ( (JDialog) m_view ).addWindowListener( m_windowListener );
        }
        if ( !m_view.isVisible() )
        {
            ( (JDialog) m_view ).setLocationRelativeTo( m_mainController.getMainFrame() );
            m_view.setVisible( true );
        }
        ( (JDialog) m_view ).toFront();
    }

    public void closeDialog()
    {
        if ( m_view != null )
        {
            m_view.setVisible( false );
            // Clearing m_view makes the next showDialog build a fresh dialog.
            m_view = null;
        }
    }

    public void performCancelAction()
    {
        // user canceled startup, exit the application
        m_mainController.getLog().println( " Startup canceled." );
        m_view.setVisible( false );
        m_mainController.exitApp( 0 );
    }

    class DialogWindowListener extends WindowAdapter
    {
        public void windowClosing( WindowEvent e )
        {
            m_mainController.getLog().println( " progress dialog window is closing." );
            // A close request from the window frame is handled exactly like a cancel of startup.
            performCancelAction();
        }
    }
}
