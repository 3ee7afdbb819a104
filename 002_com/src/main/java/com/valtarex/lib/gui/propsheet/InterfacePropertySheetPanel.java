package com.valtarex.lib.gui.propsheet;

import javax.swing.ImageIcon;

/**
 * A page (a JPanel) of JDialogPropertySheet.
 */
public interface InterfacePropertySheetPanel
{
    boolean onInit( );

    void onSetActive( );

    boolean onOk( );

    boolean onApply( );

    void onDestroy( );

    void onHelp( );

    boolean isPageValid( );

    String getTitle( );

    String getTooltip( );

    ImageIcon getIcon( );
}
