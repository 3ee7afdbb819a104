/*
 * Collects the entries of one directory together with its offset, and only classes in this package
 * can create one.
 */
package com.valtarex.imaging.ifd;

import java.util.ArrayList;
import java.util.List;

public class IfdBuilder {
    private int offset;
    private int size;
    List<IfdEntry> entries = new ArrayList<IfdEntry>();

    IfdBuilder() {
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void addEntry(IfdEntry entry) {
        this.entries.add(entry);
    }

    /**
     * Returns the live list, so a caller's changes to it alter the builder's entries.
     */
    public List<IfdEntry> getEntries() {
        return this.entries;
    }
}
