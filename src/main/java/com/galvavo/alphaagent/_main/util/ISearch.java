package com.galvavo.alphaagent._main.util;

/**
 * Useful constants for search databases.
 * 
 */
public interface ISearch
{
    /** Flag for to indicate the search does use case sensitve comparings. */
    public static final int SEARCH_CASESENSITIVE = 2;
    /** Flag for to indicate the search does use contains comparings. */
    public static final int SEARCH_CONTAINS = 4;
}
