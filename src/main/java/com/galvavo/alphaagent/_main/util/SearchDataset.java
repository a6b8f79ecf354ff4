package com.galvavo.alphaagent._main.util;

/**
 * Container for a search data object.
 * 
 */
public class SearchDataset
{
    /** Feldnamen des Ergebnisbereichs */
    public String[] strFieldNames;
    /** Suchstring für <i>Simple Search</i> */
    public String strSearchPhrase;
    /** Suchregeln für die jeweiligen Spalten */
    public int nSearchRules[];
    /** Ergebnisdaten im Ergebnisbereich */
    public String[][] strSearchResults;
    /** IDs der markierten Daten */
    public long[] lSelectedResults;
}
