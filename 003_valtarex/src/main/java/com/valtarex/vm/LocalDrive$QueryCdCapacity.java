/*
 * Runs the native getCdCapacity call used by LocalDrive.queryCdCapacity on a separate thread and
 * waits through the inherited waitForNativeMethod. queryCdCapacity stores the name and the
 * caller's array, which LocalDrive reads afterwards, and starts LocalDrive$QueryCdCapacity$1. It
 * then rethrows a caught f, throws a new f if the worker never reported a return, or returns
 * m_nResult.
 */
package com.valtarex.vm;

import com.valtarex.lib.b.f;

class LocalDrive$QueryCdCapacity extends NativeHelper {
	final LocalDrive drive;
    /**
     * Stays -1 unless the native call returns normally.
     */
    int m_nResult = -1;

    String m_szName;

    int[] m_anCapacity;

    LocalDrive$QueryCdCapacity(final LocalDrive drv) {
    	this.drive=drv;
    }

    int queryCdCapacity(String szName, int[] anCapacity) throws f {
        m_szName = szName;
        m_anCapacity = anCapacity;

        new Thread(new LocalDrive$QueryCdCapacity$1(this)).start();

        nLoopCnt = 500;
        nMillis = 20;

        waitForNativeMethod();

        if (m_exception != null)
            throw m_exception;
        if (!m_bReturnedFromMethod)
            throw new f(decodeStrings(""));

        return m_nResult;
    }

    // Message text is stored XOR-masked with a repeating five-value key
    private static String decodeStrings (String  sEncoding  ) {
    	char[]  chars = sEncoding.toCharArray( );
    	int seed;
    	for (int cridx = 0; cridx < chars.length; cridx++) {
    		// Position 8 gives 8 mod 5 = 3, so key 87.
    		switch(cridx%5) {
    			case 0: seed = 108; break;
    			case 1: seed = 35; break;
    			case 2: seed = 9; break;
    			case 3: seed = 87; break;
    			default: seed = 93; break;
    		}
    		chars[cridx] = (char) (chars[cridx] ^ seed);
    	}
    	return ((new String(chars).intern()));
    
    }
}
