/*
 * Callbacks for an export run's start (with its time range), its error, and its stop.
 */
package com.valtarex.protocol.export;

public interface ExportVideoProcessListener
{
    public void exportStarted(long startTime, long endTime);

    public void exportError();

    public void exportStopped();
}
