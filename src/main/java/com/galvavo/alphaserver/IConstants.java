package com.galvavo.alphaserver;

/**
 * Constants of the server plug-ins (those shared with the client are in IAlphaConstants).
 */
public interface IConstants {
}
