package com.galvavo.alphaserver;

/**
 * A server plug-in whose data can be synchronized.
 */
public interface ISynchronizeAble {
	void synchronizePlugin();
}
