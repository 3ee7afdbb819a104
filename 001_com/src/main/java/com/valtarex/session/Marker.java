/*
 * An empty interface; implementing it adds a type but no methods.
 */
package com.valtarex.session;

public interface Marker {
}
