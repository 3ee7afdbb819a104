/*
 * String constants for a duplicate-application check, holding an identifying string plus request
 * and reply words such as CheckForDup, DupFound and DupNotFound.
 */
package com.valtarex.vm.util.app;

public class DupAppProtocol
{
	public static final String MAGIC_STRING = "AVCT - DupAppCheck";
	public static final String CLOSE_AS_DUP = "closeasdup";
	public static final String NOT_RUNNING = "notrunning";
	public static final String TO_FRONT = "tofront";
	public static final String CHECK_FOR_DUP = "CheckForDup";
	public static final String DUP_PROCESS_NOT_FOUND = "DupNotFound";
	public static final String DUP_PROCESS_FOUND = "DupFound";
}
