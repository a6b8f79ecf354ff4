package com.galvavo.libalphasi.calendar;

/**
 * Wiederholungen eines Termins: Anzahl, Periode (1 Tag, 2 Woche, 3 Monat, 4 Jahr), Faktor und
 * fuer monatliche Wiederholung der n-te Wochentag.
 */
public class RecurranceInfo
{
	public int nOccurrences = 1;
	public int nPeriod = 1;
	public int nFactor = 1;
	public int nSpecified;
	public int nDayOfWeek = 1;
}
