/*
 * Specializes DefaultViewerMainController. initialize records the client name, narrows the
 * preferred ciphers and protocols before the base initialization runs, then applies the capability
 * settings through XCCConfigManager. startApp runs the base startup. Outside playback and
 * DVR-player modes it then builds both menus and, when no TITLE is set, titles the window from
 * HOST. The menu step needs the two-menu constructor, since the no-arg constructor leaves both
 * menu fields null.
 */
package com.valtarex.xcc.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.ViewerObjectFactory;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.PropertyManager;
import com.valtarex.util.log.Trace;

import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The controller class for the viewer.
 */

public class XCCViewerMainController extends DefaultViewerMainController{

	private static final String TRACE_CONTEXT = "XCCViewerMainController";
	public String client ="LENOVO";
	XCCMainMenu mainMenu;
	XCCMainMenu fullScreenMenu;

    public XCCViewerMainController() 
	{
        super("XCC_KVM");
	}
	
    public XCCViewerMainController(XCCMainMenu mainMenu,XCCMainMenu fullScreenMenu) 
	{
        super("XCC_KVM",mainMenu,fullScreenMenu);
		this.mainMenu=mainMenu;
		this.fullScreenMenu=fullScreenMenu;
	}	

	@Override
	public void initialize(ViewerObjectFactory viewerObjFact, String args[])
	{
        Trace.logInfo(TRACE_CONTEXT, "Starting client.");
        PropertyManager.setProperty("CLIENT_NAME", client);
        // Runs before super.initialize, so the inherited prefCiphers and prefProtocols are filled
        // in by then.
        setXCCCipherPreference();
		
        super.initialize(viewerObjFact, args);
        
        setXCCCapability();
	}
	
	public void setXCCCapability(){
		new XCCConfigManager(this).setXCCCapability();
	}

	private void createMenuStructure()
	{
		mainMenu.createXCCMenu();
		fullScreenMenu.createXCCMenu();
		setFullScreenMenu();
	}
	
	// Restricts preferred ciphers to AES suites and protocols to TLS versions
    private void setXCCCipherPreference(){
       
    	try{
    		// The unconnected socket is only queried. The filters keep names containing the
    		// substring, so TLS_RSA_WITH_AES_128_CBC_SHA and TLSv1.2 pass. If no name matches, the
    		// result is an empty array, not null. If an exception occurs after the cipher step,
    		// prefCiphers is already replaced while prefProtocols keeps its earlier value.
    		SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    		Socket socket = sslFactory.createSocket();
    		String[] supportedCipherSuites = ((SSLSocket)socket).getSupportedCipherSuites();
    		ArrayList list = new ArrayList();
            for(int i=0;i<supportedCipherSuites.length;i++){
            	if(supportedCipherSuites[i].contains("AES")){
            		list.add(supportedCipherSuites[i]);
            	}
            }
            prefCiphers=(String[]) list.toArray(new String[list.size()]);
            
    		String[] supportedProtocols = ((SSLSocket)socket).getSupportedProtocols();
    		ArrayList list1 = new ArrayList();
            for(int i=0;i<supportedProtocols.length;i++){
            	if(supportedProtocols[i].contains("TLS")){
            		list1.add(supportedProtocols[i]);
            	}
            }
            prefProtocols=(String[]) list1.toArray(new String[list1.size()]);
        }catch(Exception e){
        	e.printStackTrace();
        	System.out.println("Using the default cipehers");   	            	     
        }	
     }

    @Override
    public void startApp() throws Exception
    {
// calls DefaultViewerMainController:startApp()

    	super.startApp();
       
		// Menus are built only after the base startApp has finished.
		if (!isPlaybackMode() && !isDVRPlayerMode()) {
			createMenuStructure();

			if(PropertyManager.getStringProperty("TITLE") == null){
				String server = PropertyManager.getStringProperty("HOST");
				// A HOST of "host1" gives "host1-" followed by the MainWindow_Title resource; an
				// unset HOST puts the text "null" at the front.
				setViewerTitle(server + '-' + AppResourceManager.get("MainWindow_Title").toString());
			}
		}
    }
}
