package com.valtarex.app.components.base;

import com.valtarex.util.AppResourceManager;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileFilterDirectory extends FileFilter
{


	//Accept directories only.
	public boolean accept(File f)
	{
		// Hidden directories are accepted too, unlike the other filters here.
		return f.isDirectory();
	}

	//The description of this filter
	public String getDescription()
	{
		return AppResourceManager.get("JFrameVirtualMedia_DIRECTORIES");
	}
}
