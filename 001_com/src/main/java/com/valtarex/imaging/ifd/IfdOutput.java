/*
 * Receives one directory, its entries and its closing flags from an implementation that writes
 * them out.
 */
package com.valtarex.imaging.ifd;

import com.valtarex.imaging.types.EntryType;
import com.valtarex.imaging.types.EntryValue;

public interface IfdOutput {
    void writeDirectory(IfdBuilder builder);
    void writeEntry(int tag, String name, boolean enabled, EntryType type, EntryValue value);
    void writeFlags(boolean moreDirectories, boolean bigEndian);
}
