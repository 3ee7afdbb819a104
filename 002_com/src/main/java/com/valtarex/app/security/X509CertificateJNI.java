/*
 * Java wrappers over four native certificate routines that fill in the array length the native
 * signatures expect. Validation also turns the native error text into a string that stays in a
 * static field shared by all instances, so getX509VerifyErrorString returns the text from the most
 * recent validation.
 */
package com.valtarex.app.security;

import com.valtarex.util.log.Trace;

public class X509CertificateJNI
{
	private static final String TRACE_CONTEXT = "X509CertificateJNI";
	private static String errorString = null;
	
	public native int ValidateX509Certificate(byte[] certFileObj, int certLength, int[] errorCode, String chkCRL, char[] opensslErrorString);
	public native int SaveX509Certificate(byte[] ber, int certLength, String certObjFilename);
    public native int ExtractX509Certificate(X509CertObj certObj);
    public native int ExportX509Certificate(String certObjFilename);

	public String getX509VerifyErrorString()
	{
		return errorString;
	}
	
	public int validateX509Certificate(byte[] certFileObj, int[] errorCode, String chkCRL)
	{
		// The native side can write at most 100 characters of error text into this buffer.
		char[] err	= new char[100];
		int result 		= ValidateX509Certificate(certFileObj,  certFileObj.length,  errorCode,  chkCRL,  err);
		int errLen = 0;
		
		// the native side fills a null-terminated buffer
		for(int i=0; i< 100; i++)
		{
			// The length is the count of characters before the first NUL, for example 3 for "abc"
			// followed by NUL; with no NUL, all 100 characters are kept.
			if(err[i] == '\0')
			{
				break;
			}
			++errLen;
		}
				
		char[] actErr = new char[errLen];
			
		for(int i=0; i < errLen; i++)
		{
			actErr[i] = err[i];
		}
		
		// Each validation overwrites the shared text, including with an empty string when nothing
		// was written.
		errorString = new String(actErr);
		Trace.logInfo(TRACE_CONTEXT, "The OPENSSL errorString=" +errorString);
			
		return result;
	}
	
	public int saveX509Certificate(byte[] ber, String certObjFilename)
    {
    	// The length is taken from the array, so a null array throws before the native call.
    	return SaveX509Certificate(ber, ber.length, certObjFilename);
    }
	
	public int extractX509Certificate(X509CertObj certObj)
	{
		return ExtractX509Certificate(certObj);
	}
	public int exportX509Certificate(String certFile)
	{
		return ExportX509Certificate(certFile);
	}
}
