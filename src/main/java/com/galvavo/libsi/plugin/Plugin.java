package com.galvavo.libsi.plugin;

public interface Plugin {
    /**
     * start the plugin
     * @param configuration plugin configuration value
     */
    public void startup(String configuration);

    /**
     * stop the plugin
     */
    public void shutdown();
}
