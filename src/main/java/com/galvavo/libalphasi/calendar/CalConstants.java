/*
 * Calendar package constants: view mode codes, grid sizes, font size offsets, a category count and
 * a wait flag.
 */
package com.galvavo.libalphasi.calendar;

public interface CalConstants
{
	boolean WITH_YEAR = true;
	int MODE_DAY   = 4;
	int MODE_2DAYS = 0;
	int MODE_WEEK  = 1;
	int MODE_MONTH = 2;
	int MODE_YEAR  = 3;
	int MROWS = 6;
	int MCOLS = 7;
	int WROWS = 1;
	int WCOLS = 6;
	int DIFFSMALLFONT = -1;
	int DIFFBIGFONT = 4;

    int NUM_CATEGORIES = 64;
    boolean WAIT = true;
}
