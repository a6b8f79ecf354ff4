package com.galvavo.libalphasi._main;

import com.galvavo.libalphasi.IAlphaAgentPlugin;

/**
 * Wird vom MainController benötigt. 
 * Kapselt die Daten zu einem Plugin und dem Thread, mit dem das Plugin gestartet wurde.<br>
 * - baseDir ist der Pfad, in dem das Archiv des Plugins liegt, also die jar-Datei.<br>
 * - pos ist die Position im Menü<br>
 * - alphaAgentPlugin ist die Instanz des Plugins<br>
 * - currentThread ist der Thread, in dem das AlphaAgentPlugin ausgeführt wird (kann auch EDT sein).<br>
 *
 */
public class PluginDataset {

	IAlphaAgentPlugin alphaAgentPlugin;
	String baseDir;
	private Thread currentThread;
	int pos;
	
	/**
	 * Die Instanz des Plugins.<br>
	 */
	public IAlphaAgentPlugin getAlphaAgentPlugin() {
		return alphaAgentPlugin;
	}
	
	/**
	 * Der Thread, aus dem das Archiv ausgeführt wird.
	 */
	public Thread getCurrentThread() {
		return currentThread;
	}
	
	/**
	 * @param current secures the currently assigned Thread to the plugin
	 */
	public void setCurrentThread(Thread current) {
		currentThread = current;
	}
	
	/**
	 * Liefert die Position des Plugins im Menü.<br> 
	 */
	public int getPos() {
		return pos;
	}
	
	/**
	 * Liefert den lokalen oder HTTP-Pfad auf das Archiv mit den erweiterten Plugin-Klassen.<br>
	 */
	public String getBaseDir(){
		return baseDir;
	}
}
