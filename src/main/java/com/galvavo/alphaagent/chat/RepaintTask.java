package com.galvavo.alphaagent.chat;

final
class RepaintTask implements Runnable{

	private ColoredChatPanel	panel;

	RepaintTask(ColoredChatPanel toRepaint){
		panel = toRepaint;
	}

	public final void run(){
		panel.repaint();
	}
}
