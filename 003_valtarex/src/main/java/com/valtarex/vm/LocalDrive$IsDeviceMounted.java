/*
 * Runs the native isDeviceMounted query used by LocalDrive.isMounted on a separate thread, then
 * waits through the inherited waitForNativeMethod. IsDeviceMounted stores the name and starts
 * LocalDrive$IsDeviceMounted$1. It then rethrows any f the worker caught, throws a new f when
 * m_bReturnedFromMethod was never set, or returns m_nResult.
 */
package com.valtarex.vm;

import com.valtarex.lib.b.f;

class LocalDrive$IsDeviceMounted extends NativeHelper {
	final LocalDrive drive;
	
    boolean m_nResult = false;

    String m_szName;

    LocalDrive$IsDeviceMounted(LocalDrive drv) {
    	this.drive=drv;
    }

    boolean IsDeviceMounted(String szName) throws f {
        // Stored before the thread starts because the worker reads the name from this field.
        m_szName = szName;

        new Thread(new LocalDrive$IsDeviceMounted$1(this)).start();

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
			// Position 6 gives 6 mod 5 = 1, so key 100.
			switch(cridx%5) {
				case 0: seed = 72; break;
				case 1: seed = 100; break;
				case 2: seed = 60; break;
				case 3: seed = 49; break;
				default: seed = 93; break;
			}
			chars[cridx] = (char) (chars[cridx] ^ seed);
		}
		return ((new String(chars).intern()));
	
	}
}
