/*
 * Background thread that (re)connects the main controller's KVM session. It closes any active
 * connection, then reads credentials, host, ports and the APCP flag from controller properties,
 * configures the session and calls connectToPort. Any exception, including a failed cast to
 * AvspKvmSession, is only printed, and the thread then ends.
 */
package com.valtarex.app.kvm;

import com.valtarex.kvm.avsp.AvspKvmSession;

import java.io.IOException;

public class StartSessionThread extends Thread
{
    protected DefaultViewerMainController m_mainController;

    public StartSessionThread( DefaultViewerMainController controller )
    {
        m_mainController = controller;
    }

    public void run()
    {
        try
        {
            AvspKvmSession kvmSession = (AvspKvmSession) m_mainController.getKVMSession();            
            if ( kvmSession.getIsActive() )
            {
                try
                {
                    kvmSession.closeConnection();
                }
                catch ( IOException e )
                {
                    // ignore errors here as the connection could be closed
                }
            }
            boolean sslDebug = false;

            String username = m_mainController.getStringProperty( AppProperties.USERNAME );
            String password = m_mainController.getStringProperty( AppProperties.PASSWD );
            String hostname = m_mainController.getStringProperty( AppProperties.HOST );
            // When unset, VPORT defaults to 2068 and KMPORT to 8192. KMPORT becomes the primary
            // port and VPORT the secondary port.
            Integer vport = m_mainController.getIntegerProperty( AppProperties.VPORT, new Integer( 2068 ) );
            Integer kmport = m_mainController.getIntegerProperty( AppProperties.KMPORT, new Integer( 8192 ) );
            Boolean apcp = m_mainController.getBooleanProperty( AppProperties.USE_APCP, Boolean.FALSE );
            kvmSession.setCredentials( username, password );
            kvmSession.setPrimaryPort( kmport );
            kvmSession.setSecondaryPort( vport );
            kvmSession.setProtocolVersion( 1 );
            kvmSession.setAPCPEnabled( apcp );
            Log.println( " Connecting to " + hostname);
            // sslDebug is always false, so this path never requests SSL debugging.
            kvmSession.connectToPort( hostname , 0, 0, sslDebug, false );

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
