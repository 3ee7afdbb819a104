package com.valtarex.lib.net;

/**
 * Tells InterfaceInfo whether the native library behind its nativeGetAll is loaded. No such
 * library ships with this program, so it reports false and InterfaceInfo.getAll returns null.
 */
public class NetworkingNativeLibrary
{
    public static boolean isLoaded()
    {
        return false;
    }
}
