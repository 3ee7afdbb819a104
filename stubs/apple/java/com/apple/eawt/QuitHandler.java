// Stand-in for the macOS-only com.apple.eawt.QuitHandler (outside code): the member MacOSAboutHandler implements.
package com.apple.eawt;

public interface QuitHandler
{
    void handleQuitRequestWith(AppEvent.QuitEvent event, QuitResponse response);
}
