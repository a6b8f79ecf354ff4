/*
 * Reads the server's lines from the ChatPanel's socket on its own thread and passes each to
 * ChatPanel.actLine, so all command handling runs on this thread. It must be built after connect
 * has set the socket. The loop ends when kill sets the flag, the server closes the stream or a
 * read fails.
 */
package com.galvavo.alphaagent.chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class ChatThread extends Thread
{
	private ChatPanel chatPanel;
	private Socket socket;
	private BufferedReader in;

	/**
	 * Checked only between reads, so a blocked readLine delays the stop.
	 */
	private boolean killed = false;

	/* ------------------------- Konstruktor ------------------------- */

	/**
	 * Konstruktor
	 */
	public ChatThread(ChatPanel chatPanel)
	{
		this.chatPanel = chatPanel;
		this.socket = chatPanel.getSocket();
		
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			System.out.println(in.toString());
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public void kill()
	{
		killed = true;
	}

	/* ---------------------------- Threading ---------------------------- */

	/**
	 * Start-Methode des Threads
	 */
	public void run()
	{
		do {
			try {
	        	String line;
			    // A null from readLine means the server closed the stream.
			    if ((line = in.readLine()) != null) {
				chatPanel.actLine(line);
			    }
			    else
				killed = true; // the server closed the connection
	        }
			catch(IOException ex) {
				ex.printStackTrace();
				killed = true;
			}
		} while(!killed);
	}

}
