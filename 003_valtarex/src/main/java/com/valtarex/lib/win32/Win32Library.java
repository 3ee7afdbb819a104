/*
 * Loads a native library once, when the class is initialized, and exposes a native call that
 * returns a String. getDefaultBrowserName makes that call only after the load succeeded and turns
 * any failure into an f. Strings are kept as char arrays that toString XORs with a repeating
 * five-value key before interning them.
 */
package com.valtarex.lib.win32;

import com.valtarex.kvm.c.d.a;
import com.valtarex.lib.a.b;
import com.valtarex.lib.b.f;

public class Win32Library {
	/**
	 * Set to true only when System.loadLibrary returns normally; every call to
	 * getDefaultBrowserName checks it first.
	 */
	private static boolean libraryLoaded = false;
	public static int toggleBrowser;
	
	/**
	 * Initialized in textual order before the static block runs, so the block can index it; each
	 * entry is interned.
	 */
	private final static String strings[] = {
		toString(new char[] { 23, 92, 75, 90, 38, 93, 19, 23, 86, 95, 26, 22, 35, 78, 94, 87, 8, 44, 79, 89, 4, 12, 82, 84, 73, 88, 6, 16, 64, 80, 82 }),
		toString(new char[] { '+','\'',' ',':','?','\'',' ','*',':','>',' ',']','\n','.',' ','(','&',')','\n','\u001B','\u001A' }),
		toString(new char[] { 23, 92, 75, 90, 38, 93, 19, 70, 75, 67, 22, 32, 78, 94, 93, 67, 12, 35, 100, 108, 80, 18, 18, 119 }),
		toString(new char[] { 23, 92, 75, 90, 38, 93, 19, 119, 64, 82, 87, 19, 53, 115, 66, 81, 4, 54, 69, 77, 73, 1, 0, 11, 10 }),
		toString(new char[] { 23, 92, 75, 90, 38, 93, 19, 115, 78, 64, 84, 19, 53, 112, 71, 66, 14, 54, 87, 76, 68, 20, 14, 58 }),
	};

	static {
		b.a(strings[1], strings[4]);
		try{
        	System.loadLibrary(toString(new char[] { 23, 92, 75, 90, 38, 93, 19, 119, 64, 82, 87, 19, 53, 115, 66, 81, 4 }));
        	libraryLoaded = true;
        	b.a(strings[1], strings[0]); 
		} catch (LinkageError e) {
			b.b(strings[1], strings[3]);
		} catch (SecurityException e) {
			b.b(strings[1], toString(new char[] { 23, 92, 75, 90, 38, 93, 19, 70, 75, 67, 22, 32, 78, 94, 93, 67, 12, 35, 100, 108, 80, 18, 18, 119 }));
		} catch (Exception e) {
			b.a(strings[1], toString(new char[] { 23, 92, 75, 90, 38, 93, 19, 70, 75, 67, 22, 32, 78, 94, 93, 67, 12, 35, 100, 108, 80, 18, 18, 119 }), e);
		}
	}

	public String getDefaultBrowserName() throws f { 
		String browser;
		// Copied into a local before the native call, so the toggle below uses the value at entry.
		int browserTested = toggleBrowser;
		if(! libraryLoaded){
			b.b(strings[1], strings[3]);
			throw new f();
		}
		try {
			b.a(strings[1], strings[4]);
			browser = GetDefaultBrowser();
			b.a(strings[1], strings[0] + browser);
		} catch (Exception e) {
			b.a(strings[1], strings[2], e);
			throw new f();
		}
		// A nonzero value flips a.c on each successful call; with zero, a.c is left unchanged.
		if (browserTested != 0){
			a.c = ! a.c;
		}
		return browser;
	}
	
	public native String GetDefaultBrowser();

	// decodes an obfuscated string with a five-value XOR key
	private static String toString(char[] arr) {
		// The key repeats every five characters: index 7 gives 7 % 5 = 2 and is XORed with 18.
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 'n' : (i % 5 == 1 ? 17 : (i % 5 == 2 ? 18 : (i % 5 == 3 ? '>' : '~')))));
		}
		// The caller's array is overwritten in place with the result.
		return new String(arr).intern();
	}
}
