package com.valtarex.app.components.base;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts every visible entry, so the "*.cer" description is not enforced by the filter.
 */
public class FileFilterCertificate extends FileFilter
{


    //Accept every file and directory that is not hidden.
    public boolean accept(File f)
    {
        if( f.isHidden() )
        {
            return false;
        }

        return true;
    }

    //The description of this filter
    public String getDescription()
    {
        return "Certificate (*.cer)";
    }
}
