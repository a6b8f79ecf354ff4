/*
 * Background thread that, after a one-minute pause, has calData read calendar months in three
 * passes. The first pass reads eight three-month blocks forward from startTime. The second reads
 * backward from endTime to year 0, and the third reads forward from where the first pass stopped
 * up to year 3999. The second and third passes call waitForEmptyStorageList on calData.storage
 * before each read and double their step whenever a step adds fewer than 32 entries to calData.
 * When all three are done, calData.allDataRead is set.
 */
package com.galvavo.libalphasi.calendar;

import com.galvavo.libsi.util.DateTime;

import java.util.logging.Level;

final class CalDataPreloader extends Thread
{
    private CalData   calData;
    private DateTime startTime;
    private DateTime endTime;

    CalDataPreloader(CalData calData, DateTime startTime, DateTime endTime)
    {
        this.calData = calData;
        this.startTime = startTime;
        this.endTime   = endTime;
    }

    @Override
    public final void run()
    {
        setName("CaldData#readAll()");

        // Delays loading by 60 seconds; an interrupt only logs a warning, and loading then starts
        // at once.
        try { sleep(60000L); } catch (InterruptedException ExIgnored) { CalData.logger.log(Level.WARNING, "Exception", ExIgnored); }

        // DE: Vorwaertsbereich (8 Bloecke zu je 3 Monaten)
        DateTime dtFrom = startTime;
        DateTime dtTo   = dtFrom.nextMonth().nextMonth().nextMonth();
        // gCount holds calData.size() from before the latest step, so the size difference measures
        // how much that step added.
        int gCount = calData.size();
        int numMonths = 3;
        for (int i=0; i<8; i++)
        {
            calData.readMonths(dtFrom, dtTo, CalConstants.WAIT);
            dtFrom = dtTo;
            dtTo   = dtTo.nextMonth().nextMonth().nextMonth();
        }

        // DE: Rueckwaertsbereich bis Jahr 0
        DateTime dtL = endTime.prevMonth().prevMonth().prevMonth();
        DateTime dtE = endTime;
        while (true)
        {
            calData.waitForEmptyStorageList(calData.storage, 2);
            calData.readMonths(dtL, dtE, CalConstants.WAIT);

			if (dtL.year<=0) break;

			dtE = dtL;
			// Steps back numMonths months and clamps the year to 0, so the loop ends after the
			// read that reaches year 0; numMonths goes 3, 6, 12 when consecutive steps each add
			// fewer than 32 entries.
			if ((dtL = calData.addMonths(dtL, -numMonths)).year<0) dtL.year=0;

            if (calData.size()-gCount < 32) numMonths<<=1;  // Intervall vergroessern, wenn wenig gelesen wurde
            gCount = calData.size();
        }

        // DE: Vorwaertsbereich hinter den ersten 8 Bloecken bis Jahr 3999
        int numMonthsFwd = 3;
        // Skips the 24 months (8 blocks of 3) already read by the first pass.
        DateTime dt = startTime;
        for (int i=0; i<8; i++)
			dt = dt.nextMonth().nextMonth().nextMonth();

        dtTo = calData.addMonths(dt, 3);
        while (true)
        {
            calData.waitForEmptyStorageList(calData.storage, 6);
            calData.readMonths(dt, dtTo, CalConstants.WAIT);

			if (dtTo.year>=3999) break;

			dt = dtTo;
			// Clamps the upper bound to year 3999, so the read that reaches it is the last one.
			if ((dtTo = calData.addMonths(dtTo, numMonthsFwd)).year>3999) dtTo.year=3999;

            if (calData.size()-gCount < 32) numMonthsFwd<<=1;
            gCount = calData.size();
        }

		calData.allDataRead = true;  // Signalisiert Ende
	}
}
