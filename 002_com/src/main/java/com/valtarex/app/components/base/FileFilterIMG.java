package com.valtarex.app.components.base;

import com.valtarex.util.AppResourceManager;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileFilterIMG extends FileFilter
{


	//Accept all visible directories and all img or iso files.
	public boolean accept(File f)
	{
		// Hidden entries are rejected first, even when they are directories.
		if (f.isHidden()) return false;
		if (f.isDirectory())	return true;

		String s = f.getName();

		// Lower-casing the name makes matching case-insensitive only if the resource suffixes are
		// lower case.
		s = s.toLowerCase();
		
		boolean success = false;
		if ( s.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_IMG"))
		  || s.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO")) ){
			success = true;
		}
		// Any other file, including one with no extension, is rejected.
		return (success == true);
	}

	//The description of this filter
	public String getDescription()
	{
		return AppResourceManager.get("JFrameVirtualMedia_DISK_IMAGE_FILE_ISO_IMG");
	}
}
