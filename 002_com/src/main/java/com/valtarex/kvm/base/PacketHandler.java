package com.valtarex.kvm.base;

/**
 * <p>
 * Title: com.valtarex.kvm - PacketHandler
 * </p>
 * 
 */

public interface PacketHandler
{

}
