package com.galvavo.alphaagent.chat;

final
class PluginRefresher implements Runnable{

	private ChatPlugin plugin;

	PluginRefresher(ChatPlugin plugin){
		this.plugin = plugin;
	}

	public final void run(){
		plugin.connectButton.invalidate();
		plugin.connectButton.repaint();
	}
}
