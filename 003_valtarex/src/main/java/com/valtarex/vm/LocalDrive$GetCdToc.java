/*
 * Runs the native CD table-of-contents read on a separate thread and waits for it through the
 * inherited waitForNativeMethod. getCdToc stores the name and buffer in fields and starts
 * LocalDrive$GetCdToc$1, which fills m_nTocLength or m_exception. It then rethrows that f, throws
 * a new f if the worker never set m_bReturnedFromMethod, or returns the length.
 */
package com.valtarex.vm;

import com.valtarex.lib.b.f;

class LocalDrive$GetCdToc extends NativeHelper {
	final LocalDrive drive;
    int m_nTocLength = -1;

    String m_szName;

    byte[] m_abTocData;

    LocalDrive$GetCdToc(LocalDrive drv) {
    	this.drive=drv;
    }

    int getCdToc(String szName, byte[] abTocData) throws f {
        m_szName = szName;
        m_abTocData = abTocData;

        // Both fields must be assigned before the thread starts, since the worker reads them from
        // here.
        new Thread(new LocalDrive$GetCdToc$1(this)).start();

        nLoopCnt = 500;
        nMillis = 20;
        waitForNativeMethod();

        if (m_exception != null)
            throw m_exception;
        if (!m_bReturnedFromMethod)
            throw new f(decodeStrings(""));

        return m_nTocLength;
    }
    
	// Message text is stored XOR-masked with a repeating five-value key
	private static String decodeStrings (String  sEncoding  ) {
		char[]  chars = sEncoding.toCharArray( );
		int seed;
		for (int cridx = 0; cridx < chars.length; cridx++) {
			// The key is picked by position mod 5: position 7 gives 2, so key 21.
			switch(cridx%5) {
				case 0: seed = 95; break;
				case 1: seed = 85; break;
				case 2: seed = 21; break;
				case 3: seed = 23; break;
				default: seed = 27; break;
			}
			chars[cridx] = (char) (chars[cridx] ^ seed);
		}
		return ((new String(chars).intern()));
	
	}

}
