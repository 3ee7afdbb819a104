package com.valtarex.kvm.base.macro;

/**
 * Holds no state and defines no behaviour beyond the default constructor.
 */
public class MacroManager
{

    /**
     * Creates a new macroManager.
     */
    public MacroManager()
    {
        super();
    }

}
