/*
 * Logging contract implemented by LogAgentAdapter and LogPrintStream, with an enabled flag and a
 * console echo option.
 */
package com.valtarex.kvm.base.util;

public interface LogAgentInterface {
    public void setEchoToConsole(boolean b);

    public boolean isEnabled();

    public void setIsEnabled(boolean yes);

    public void println(String message);

    public void println(String name, String value);

    public void print(String message);

}
