/*
 * Decodes one 16-byte partition-table entry at a given offset and derives a drive geometry from
 * it. initialize splits the packed CHS fields, whose cylinders are 10 bits wide, and reads the
 * little-endian 32-bit LBA start and size. calculateDeviceCHS then turns the end head, end sector
 * and partition end into cylinders, heads and sectors, or falls back to a fixed 16383/16/63 when
 * the end lies beyond that geometry's capacity.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

public class PartitionInfo
{
    boolean m_bootable = false;
    int m_startHead;
    int m_startSector;
    int m_startCylinder;
    int m_partitionType;
    int m_endHead;
    int m_endSector;
    int m_endCylinder;
    int m_lbaStart;
    int m_size;
    
    public PartitionInfo(byte[] buffer, int offset)
    {
        initialize(buffer, offset);
    }
    
    public int getStartCylinder()
    {
        return m_startCylinder;
    }
    
    public int getStartHeads()
    {
        return m_startHead;
    }
    
    public int getStartSector()
    {
        return m_startSector;
    }
        
    public int getEndCylinder()
    {
        return m_endCylinder;
    }
    
    public int getEndHeads()
    {
        return m_endHead;
    }
    
    public int getEndSector()
    {
        return m_endSector;
    }

    public int getLBAStart()
    {
		return m_lbaStart;
    }
    
    public int getSize()
    {
        return m_size;
    }

    void initialize(byte[] buffer,int offset)
    {
        // The top two bits of the sector byte are cylinder bits 8–9. A sector byte of 0xC1 with a
        // cylinder byte of 0x10 gives sector 1 and cylinder 768 + 16 = 784.
        m_bootable = ((buffer[offset + 0] & 0xFF& 0x80) > 0);
        m_startHead = (buffer[offset + 1] & 0xFF);
        m_startSector = (buffer[offset + 2] & 0x3F);
        m_startCylinder =
             ((buffer[offset + 2] & 0xC0)<< 2) +
             (buffer[offset + 3] & 0xFF) ;
        m_partitionType = (buffer[offset + 4] & 0xFF);
        m_endHead = (buffer[offset + 5] & 0xFF);
        m_endSector =  (buffer[offset + 6] & 0x3F);
        m_endCylinder = ((buffer[offset + 6] & 0xC0)<< 2) +  (buffer[offset + 7] & 0xFF);
        // Little-endian: bytes 00 08 00 00 give 2048. Values of 2^31 or more read negative in an
        // int, which is why calculateDeviceCHS masks them to unsigned.
        m_lbaStart = (buffer[offset + 8] & 0xFF) | ((buffer[offset + 9] & 0xFF) << 8) | ((buffer[offset + 10] & 0xFF) << 16) |((buffer[offset + 11] & 0xFF) << 24);
        m_size = (buffer[offset + 12] & 0xFF) | ((buffer[offset + 13] & 0xFF) << 8) | ((buffer[offset + 14] & 0xFF) << 16) | ((buffer[offset + 15] & 0xFF) << 24);
    }
    
    public void calculateDeviceCHS(int chs[])
    {
        if (chs.length < 3)
        {
            Trace.logError("PartitionInfo", "Invalid argument to calculateDeviceCHS call.");
            return;
        }
        
        try
        {
            // The partition end in sectors. Heads are zero-based, so one is added, while sectors
            // are one-based. For example, start 63 plus size 1028097 gives 1028160, and with end
            // head 15 and end sector 63 this makes 1028160 / 16 / 63 = 1020 cylinders. An end
            // sector of 0 throws ArithmeticException, which is logged and leaves chs unchanged.
            long nSize = (getLBAStart() & 0xFFFFFFFFL) + (getSize() & 0xFFFFFFFFL);
            int nHeads = getEndHeads() + 1;
            int nSectors = getEndSector();
            int nCylinders = (int) (nSize / nHeads / nSectors);
            // 16514064 is the sector count of the 16383/16/63 geometry; past it the computed
            // values are discarded.
            if (nSize > 16514064) // 16383 * 16 * 63 sectors
            {
                Trace.logInfo("PartitionInfo"," calculating cyl,h=16,s=63 size=" + nSize);
                // Use the largest CHS geometry for big drives
                nCylinders = 16383;
                nHeads = 16;
                nSectors = 63;
                
                // Calc Drive parameters for LBA
                chs[0] = nCylinders;
                chs[1] = nHeads;
                chs[2] = nSectors;
            }
            else
            {
                Trace.logInfo("PartitionInfo"," using cyl,nh,ns");
                chs[0] = nCylinders;
                chs[1] = nHeads;
                chs[2] = nSectors;
            }
            Trace.logInfo("PartitionInfo"," CHS parameters (" +chs[0]+"/" + chs[1]+"/" + chs[2] + ").");
        }
        catch (Exception e)
        {
            Trace.logError("PartitionInfo", "Failed to get CHS drive parameters.");
        }
    }
}
