package com.valtarex.app.components.base;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts visible directories and files whose names end with the given type, compared without
 * case.
 */
public class FileExtensionFilter extends FileFilter
{
	String strFileType;
	String strFileDescription;

	/**
	 * The type is matched as a plain suffix, so pass it with its dot (".png"); "png" alone would
	 * also accept a name like "notpng".
	 */
	public FileExtensionFilter(String fileType, String fileDescription)
	{
		strFileType        =  fileType;
		strFileDescription =  fileDescription;
	}
	
	//Accept all visible directories and all files ending with the file type.
	public boolean accept(File f)
	{
		// Hidden entries are rejected even when they are directories.
		if (f.isHidden()) return false;
		if (f.isDirectory())	return true;

		String s = f.getName();
		s        = s.toLowerCase();
		
		
		// A null file type matches no files, so only directories are shown.
		if ( strFileType != null && s.endsWith(strFileType.toLowerCase()) )
			return true;

		return false;
	}

	//The description of this filter
	public String getDescription()
	{
		return strFileDescription;
	}
}
