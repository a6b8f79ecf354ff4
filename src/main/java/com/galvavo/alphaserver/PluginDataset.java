package com.galvavo.alphaserver;

/**
 * The request tag a plug-in serves and the plug-in's class.
 */
public class PluginDataset {
	private String tag;
	Class<? extends AbstractAlphaServerPlugin> pluginClass;

	PluginDataset(String tag, Class<? extends AbstractAlphaServerPlugin> pluginClass) {
		this.tag = tag;
		this.pluginClass = pluginClass;
	}

	public String getTag() {
		return tag;
	}
}
