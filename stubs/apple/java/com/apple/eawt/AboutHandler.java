// Stand-in for the macOS-only com.apple.eawt.AboutHandler (outside code): the member MacOSAboutHandler implements.
package com.apple.eawt;

public interface AboutHandler
{
    void handleAbout(AppEvent.AboutEvent event);
}
