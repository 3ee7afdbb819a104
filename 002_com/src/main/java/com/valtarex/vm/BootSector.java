/*
 * Reads the first 512-byte sector of a device through LocalDrives' native library and classifies
 * it as a BPB boot sector (first byte 0xEB), an empty one (first byte 0) or an MBR. load() fills
 * the geometry fields or the partition list from that buffer, and getCHS, getPartitionAt and
 * isValtarexImage then read that stored state, so load() must run first; until it does, m_type is
 * null and hasMBR or getCHS would throw.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.util.ArrayList;

public class BootSector {
    static public final int FAT12 = 0;
    static public final int FAT16 = 1;
    static public final int FAT32 = 2;

    static public final String TRACE_CTXT = "BootSector";
    static public final String BPB = "BPB";
    static public final String MBR = "MBR";
    static public final String NOG = "NOG";

    /**
     * m_device is the handle passed to the native seek and read calls, while m_deviceType chooses
     * which read path readSectorZero takes.
     */
    protected int m_device;
    protected String m_type;
    protected String m_sysName = "";
    protected int m_fsType;
    protected int m_sectorSize;
    protected int m_sectorCount;
    protected long m_capacity;
    protected int m_deviceType;
    protected ArrayList<PartitionInfo> m_partitionList = new ArrayList<PartitionInfo>();

    protected byte[] m_sector0;

    boolean hasMBR() {
        return (m_type.equals(MBR));
    }

    public BootSector(int device, int sysType) throws Exception {
        Trace.logInfo(BootSector.TRACE_CTXT, "Creating boot sector object for file" + " decriptor: " + device
                + " of type " + sysType);

        m_device = device;
        m_deviceType = sysType;
    }

    protected byte[] readSectorZero() throws Exception {
        byte[] buf = new byte[512];
        int rv = 0;

        // For hard disks, use direct read, which is quicker and more efficient.
        // For Linux and other OS's use seek and read.
        if (m_deviceType != 6
                && m_deviceType != 5
                && m_deviceType != 1
                && OS.isWindows()) {
            Trace.logInfo(TRACE_CTXT, " Using direct read of block 0.");
            rv = LocalDrives.getNativeLibrary().readDrive(m_device, 0, 0x0200, buf);
        } else {
            Trace.logInfo(TRACE_CTXT, " Using seek and read to load block 0.");
            LocalDrives.getNativeLibrary().seekDrive(m_device, 0L);
            rv = LocalDrives.getNativeLibrary().readDrive(m_device, buf);
        }

        // Both read paths must report exactly 512 bytes; a short read throws rather than returning
        // a partial buffer.
        if (rv != 0x200) {
            throw new Exception("Failed to read sector zero.");
        }

        Trace.logInfo(TRACE_CTXT, "Boot sector read succefully");
        return buf;
    }

    void load() throws Exception {
        // Clearing first keeps a repeated load() from duplicating MBR entries.
        m_partitionList.clear();

        m_sector0 = readSectorZero();
        if ((m_sector0[0] & 0xff) == 0xeb) {
            Trace.logInfo(TRACE_CTXT, "Detected BPB type boot sector.");
            m_type = "BPB";

            byte[] str = new byte[8];
            for (int i = 0; i < 8; i++) {
                str[i] = m_sector0[3 + i];
                // Zero bytes become spaces so isValtarexImage can trim them off.
                if (str[i] == 0)
                    str[i] = 0x20;
            }
            try {
                m_sysName = new String(str, "UTF-8");
            } catch (Exception e) {
            }

            // Little-endian 16-bit sector size at offsets 11-12, e.g. bytes 0x00 then 0x02 give
            // 512.
            m_sectorSize = ((m_sector0[12] & 0xff) << 8) | (m_sector0[11] & 0xff);

            m_sectorCount = ((m_sector0[20] & 0xff) << 8) | (m_sector0[19] & 0xff);
            m_fsType = FAT16;

            // A zero 16-bit count means the 32-bit little-endian count at offsets 32-35 is used
            // instead, and the type is then taken as FAT32; FAT12 is never assigned here.
            if (m_sectorCount == 0) {
                m_sectorCount = ((m_sector0[35] & 0xff) << 24) | ((m_sector0[34] & 0xff) << 16)
                        | ((m_sector0[33] & 0xff) << 8) | (m_sector0[32] & 0xff);
                m_fsType = FAT32;
            }
            // Widening to long keeps the product from overflowing int on large disks, e.g. 512
            // bytes times 2880 sectors gives 1,474,560.
            m_capacity = (long) m_sectorSize * m_sectorCount;
        } else if (m_sector0[0] == 0) {
            m_type = NOG;
            Trace.logInfo(TRACE_CTXT, "No Boot sector detected: format required.");
        } else {
            Trace.logInfo(TRACE_CTXT, "Detected MBR type boot sector.");
            m_type = MBR;
            // offsets of the four partition table entries
            int[] inc = { 446, 462, 478, 494 };
            PartitionInfo pi;
            for (int i = 0; i < 4; i++) {
                pi = new PartitionInfo(m_sector0, inc[i]);
                // Entries whose LBA start is 0 are treated as unused and skipped, so the list may
                // hold fewer than four.
                if (pi.getLBAStart() > 0)
                    m_partitionList.add(pi);
            }

            Trace.logInfo(TRACE_CTXT, " MBR sector has " + m_partitionList.size() + " partitions.");
        }

        Trace.logInfo(TRACE_CTXT, " Boot sector info:");
        Trace.logInfo(TRACE_CTXT, "      Boot Type: " + m_type);
        Trace.logInfo(TRACE_CTXT, "    System Name: " + m_sysName);
        Trace.logInfo(TRACE_CTXT, "    Sector size: " + m_sectorSize);
        Trace.logInfo(TRACE_CTXT, "  Total Sectors: " + m_sectorCount);
        Trace.logInfo(TRACE_CTXT, "       Capacity: " + m_capacity);
        Trace.logInfo(TRACE_CTXT, "    File System: " + m_fsType);
    }

    public int getPartitionCount() {
        return m_partitionList.size();
    }

    public PartitionInfo getPartitionAt(int i) {
        return m_partitionList.get(i);
    }

    // Fills chs from the boot sector; for MBR also stores the
    // first partition's size in array[0].
    public void getCHS(long[] array, int[] chs) {

        if (m_type.equals(BPB)) {
            // Little-endian 16-bit values, as in load(): heads at offset 26, sectors per track at 24.
            int tks = ((m_sector0[27] & 0xff) << 8) | ((m_sector0[26] & 0xff));
            int spt = ((m_sector0[25] & 0xff) << 8) | ((m_sector0[24] & 0xff));
            // The (int) cast binds to array[0] before the division, so the count is narrowed
            // first; e.g. 1,032,192 / (16 * 63) gives 1024 cylinders. Both geometry values must be
            // nonzero or the division throws ArithmeticException.
            chs[0] = (int) array[0] / (tks * spt);
            chs[1] = tks;
            chs[2] = spt;
            chs[3] = 0;
        } else if (m_type.equals(MBR)) {
            // Only the first partition is used and at least one must exist, otherwise get(0)
            // throws IndexOutOfBoundsException; for NOG neither array nor chs is touched.
            PartitionInfo pi = m_partitionList.get(0);
            pi.calculateDeviceCHS(chs);
            array[0] = pi.getSize();
            chs[3] = pi.getLBAStart();
        }
    }

    public boolean isValtarexImage() {
        boolean isValtarex = false;
        // Matching uses the trimmed name, so the space padding written by load() does not matter.
        if (m_sysName != null && m_sysName.trim().equals("AVCT1.0"))
            isValtarex = true;
        Trace.logInfo(TRACE_CTXT, " isValtarexImage: " + isValtarex + " sysName: " + "[" + m_sysName + "]");
        return isValtarex;
    }
}
