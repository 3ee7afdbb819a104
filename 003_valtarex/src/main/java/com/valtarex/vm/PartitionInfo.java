package com.valtarex.vm;

import com.valtarex.lib.a.b;

public class PartitionInfo {

	int m_startCylinder;
	int m_endCylinder;

	int m_startHead;
	int m_endHead;

	int m_startSector;
	int m_endSector;

	int m_partitionType;
	boolean m_bootable = false;

	int m_lbaStart; //LBA start for partition
	int m_size; //number of sectors in partition.
    
	private static final String[] MESSAGES = {"", "", "", "", "", "", ""};


	public PartitionInfo(byte[] data, int startOffset) {
		initialize(data, startOffset);
	}

	public int getLBAStart() {
		return m_lbaStart;
	}

	public int getSize() {
		return m_size;
	}

	void initialize(byte data[],int startOffset) {
		m_bootable = ((data[startOffset++] & 0xff) & 0x80) > 0;
		m_startHead = data[startOffset++] & 0xff;
		m_startSector = data[startOffset] & 0x3f;
		m_startCylinder =(data[startOffset++] & 0xc0) << 2;
		m_startCylinder += data[startOffset++] & 0xff;
		m_partitionType = data[startOffset++] & 0xff;

		m_endHead = data[startOffset++] & 0xff;
		m_endSector = data[startOffset] & 0x3f;
		m_endCylinder =(data[startOffset++] & 0xc0) << 2;
		m_endCylinder += data[startOffset++] & 0xff;

		m_lbaStart = (data[startOffset++] & 0xff) |
				((data[startOffset++] & 0xff) << 8) |
				((data[startOffset++] & 0xff) << 16) |
				((data[startOffset++] & 0xff) << 24);

		m_size = (data[startOffset++] & 0xff) |
				((data[startOffset++] & 0xff) << 8) |
				((data[startOffset++] & 0xff) << 16) |
				((data[startOffset++] & 0xff) << 24);
	}


	/**
	 * Calculates the CHS geometry for the partition from its end head,
	 * end sector and largest LBA.
	 * 
	 * @param geometryData - CHS answers returned in this array.  Geometry[0] = cylinders, Geometry[1] = Heads, Geometry[2] = sectors
	 */
	public void calculateDeviceCHS(int[] geometryData) {
		if(geometryData.length < 3) {
			b.b(MESSAGES[3], MESSAGES[5]); //array too short for the three geometry values
			return;
		}
		
		try {
			long largestLBA = (m_lbaStart & 0xFFFFFFFFL) + (m_size & 0xFFFFFFFFL);
			int checkHead = m_endHead + 1; //convert to 1 based index, not 0
			int checkSector = m_endSector;
			
			int cylinderCount = (int) (largestLBA / checkHead / checkSector);
	
			if( (checkHead >= 256 || checkSector >= 64) ) { //This partition goes beyond devices natural CHS boundaries - LBA mode only.
				b.a(MESSAGES[3], MESSAGES[2] + m_size);
				//return large maximum values for the geometry
				int maxHead = 16;
				int maxSector = 63;
				cylinderCount = (int)(((m_size & 0xFFFFFFFFL) / maxHead) / maxSector);
				//cylinderCount is capped at 16383.
				if(cylinderCount > 16383) {
					cylinderCount = 16383;
				}
	
				geometryData[0] = cylinderCount;
				geometryData[1] = maxHead;
				geometryData[2] = maxSector;
				
			} else {
				b.a(MESSAGES[3], MESSAGES[4]);
				
				geometryData[0] = cylinderCount;
				geometryData[1] = checkHead;
				geometryData[2] = checkSector;
			}
			b.a(MESSAGES[3],MESSAGES[1] + geometryData[0] + "" + geometryData[1] + "" + geometryData[2] + MESSAGES[0]);
		}catch(Exception ee) {
			b.b(MESSAGES[3], MESSAGES[6]);
		}
	}

}
