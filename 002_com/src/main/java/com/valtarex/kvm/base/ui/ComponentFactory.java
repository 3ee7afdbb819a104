/*
 * Marker interface with no methods; KvmSessionUIAdaptor's getComponentFactory returns this type.
 */
package com.valtarex.kvm.base.ui;

public interface ComponentFactory
{
}
