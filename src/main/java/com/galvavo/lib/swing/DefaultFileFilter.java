package com.galvavo.lib.swing;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for the file chooser: directories and the files with one of the given extensions.
 */
public class DefaultFileFilter extends FileFilter {
	private Vector extensions = new Vector();
	private String description = null;

	/** @param extension with or without the dot, as "csv" or ".csv" */
	public void addExtension(String extension) {
		extensions.addElement((extension.startsWith(".") ? extension : "." + extension).toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.size(); i++)
			if (name.endsWith((String) extensions.elementAt(i)))
				return true;
		return false;
	}

	public String getDescription() {
		if (description != null)
			return description;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < extensions.size(); i++)
			text.append(i > 0 ? ", *" : "*").append(extensions.elementAt(i));
		return text.toString();
	}
}
