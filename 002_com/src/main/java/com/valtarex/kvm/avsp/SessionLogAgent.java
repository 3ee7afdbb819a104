/*
 * Declares an empty class with no fields or methods.
 */
package com.valtarex.kvm.avsp;

public class SessionLogAgent {
	
}
