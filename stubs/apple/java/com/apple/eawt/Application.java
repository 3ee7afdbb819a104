// Stand-in for the macOS-only com.apple.eawt.Application (outside code, not in this tree): only the
// members the viewer calls (MacOSAboutHandler). It hands the handlers on to java.awt.Desktop, which
// delivers the About and Quit menu items of the macOS application menu; elsewhere it does nothing.
package com.apple.eawt;

import java.awt.Desktop;

public class Application
{
    public Application()
    {
    }

    public void setAboutHandler(final AboutHandler handler)
    {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT))
        {
            Desktop.getDesktop().setAboutHandler(e -> handler.handleAbout(new AppEvent.AboutEvent()));
        }
    }

    public void setQuitHandler(final QuitHandler handler)
    {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER))
        {
            Desktop.getDesktop().setQuitHandler((e, response) ->
                    handler.handleQuitRequestWith(new AppEvent.QuitEvent(), new QuitResponse(response)));
        }
    }
}
