// Stand-in for the macOS-only com.apple.eawt.AppEvent (outside code): the two event types
// MacOSAboutHandler receives.
package com.apple.eawt;

public abstract class AppEvent
{
    public static class AboutEvent extends AppEvent
    {
    }

    public static class QuitEvent extends AppEvent
    {
    }
}
