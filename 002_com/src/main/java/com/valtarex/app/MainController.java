/*
 * Main-window controller that builds its Controller base with a null second argument, casts
 * whatever getView returns to JFrame, and returns null for temporary credentials and the no-signal
 * text.
 */
package com.valtarex.app;

import javax.swing.JFrame;

public class MainController extends Controller
{

	public MainController()
	{
		super("MainController",null);
	}
    public MainController( String name)
    {
        // null for default main window
        super( name, null);
    }
    public JFrame getMainFrame()
    {
        return (JFrame)getView();        
    }
    public String[] getTempUserCredentials()
    {
        return null;
    }
    public String getNoSignalString()
    {
        return null;
    }
}
