package com.valtarex.base.io.kvm;

/**
 * A datasink is named to reflect that the DataEventSource will push down the
 * stream rather than operating in a pull model.
 * 
 */
public interface DataSink
{
    /**
     * Data is pushed in by the source rather than pulled by the reader.
     */
    void push(byte[] bytes, int offset, int len);

    void push(byte[] bytes, int len);
}
