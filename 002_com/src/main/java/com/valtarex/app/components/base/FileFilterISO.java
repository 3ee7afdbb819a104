package com.valtarex.app.components.base;

import com.valtarex.util.AppResourceManager;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileFilterISO extends FileFilter
{


	//Accept all visible directories and all iso files.
	public boolean accept(File f)
	{
		if (f.isHidden()) return false;
		if (f.isDirectory())	return true;

		String s = f.getName().toLowerCase();

		// The name is lowercased but the resource text is not, so the resource must be lowercase
		// to match.
		return s.endsWith(AppResourceManager.get("JFrameVirtualMedia_DOT_ISO"));
	}

	//The description of this filter
	public String getDescription()
	{
		return AppResourceManager.get("JFrameVirtualMedia_DISK_IMAGE_FILE_ISO");
	}
}
