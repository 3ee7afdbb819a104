/*
 * Contract for logging messages and errors, each tagged with a log class.
 */
package com.valtarex.kvm.base.util;

public interface ComponentLog {
    public void logMessage(String logClass, Object msg);

    public void logError(String logClass, Object msg);
}
