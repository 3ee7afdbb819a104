// Stand-in for the macOS-only com.apple.eawt.QuitResponse (outside code): cancelQuit, handed on to
// the java.awt.desktop response of the quit request.
package com.apple.eawt;

/**
 * Apple's QuitResponse also has performQuit; this stub has only cancelQuit.
 */
public class QuitResponse
{
    private final java.awt.desktop.QuitResponse m_response;

    QuitResponse(java.awt.desktop.QuitResponse response)
    {
        m_response = response;
    }

    public void cancelQuit()
    {
        m_response.cancelQuit();
    }
}
