/*
 * Holds one directory entry's tag, name, type and enabled state; instances can only be created
 * inside this package.
 */
package com.valtarex.imaging.ifd;

import com.valtarex.imaging.types.EntryType;

public class IfdEntry {
    private int tag;
    private String name;
    private EntryType type;
    private boolean enabled;
    /**
     * Static, so a single value is shared by every entry.
     */
    public static boolean verbose;

    IfdEntry() {
    }

    public int getTag() {
        return this.tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntryType getType() {
        return this.type;
    }

    public void setType(EntryType type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
