/*
 * Lays out overlapping appointments of a day view in side-by-side columns. Each method indexes a
 * vector of CalDataset entries that it expects to be ordered by start, with entries of the same
 * date adjacent. An entry whose end year is 0 gets a default end 60*stdFontHeight/dyHour minutes
 * after its start. getNumAppointmentsCols builds on getAppointmentXPos, which recurses backwards.
 */
package com.galvavo.libalphasi.calendar;

import com.galvavo.libsi.util.DateTime;

import java.util.Vector;

public class DayFieldCalc
{
    private int stdFontHeight;
    private int bigFontHeight;
    /**
     * Divisor of the default duration; init does not set it, so setDyHour must give a nonzero
     * value before any layout call.
     */
    private int dyHour;

    public void init(int stdFontHeight, int bigFontHeight) {
        this.stdFontHeight=stdFontHeight;
        this.bigFontHeight=bigFontHeight;
    }


    // Spaltennummer bestimmen (Nebentermine werden nebeneinander dargestellt)
    // 0=links
    public int getAppointmentXPos(Vector vVisibleAppointments, int i)
    {
        CalDataset csA = ((CalDataset)vVisibleAppointments.elementAt(i)).clone();
        int dayMon = csA.dtS.day;
        int monthMon = csA.dtS.mon;

        // Example: stdFontHeight 12 and dyHour 48 give an end 15 minutes after the start; an end
        // before the start is replaced the same way.
        if (csA.dtE.year==0 || csA.dtE.compare(csA.dtS)<0) {
            csA.dtE = csA.dtS.clone();
            csA.dtE.min += ((60*stdFontHeight)/dyHour);
        }
        // Scans earlier entries only while they share A's date; the nearest one that overlaps A
        // decides the column.
        while (--i>=0) {
            CalDataset csB = ((CalDataset)vVisibleAppointments.elementAt(i)).clone();
            if (csB.dtS.day != dayMon || csB.dtS.mon != monthMon || csB.dtS.year != csA.dtS.year) break;
            if (csB.dtE.year==0) {
                csB.dtE = csB.dtS.clone();
                csB.dtE.min += ((60*stdFontHeight)/dyHour);
            }
            if (csA.isOverlapping(csB)) {
                // One column to the right of the overlapping entry, whose own column is worked out
                // the same way.
                return getAppointmentXPos(vVisibleAppointments,i) + 1;
            }
        }
        return 0;
    }

    // Anzahl Nebentermine eines Termins (einschliesslich sich selbst)
    public int getNumAppointmentsNeben(Vector vVisibleAppointments, int idx)
    {
        CalDataset csA = (CalDataset)vVisibleAppointments.elementAt(idx);
        DateTime dtE = csA.dtE.clone();
        if (dtE.year==0) {
            dtE = csA.dtS.clone();
            dtE.min += ((60*getStdFontHeight())/getDyHour());
        }
        int num=1;
        for (int i=idx+1; i<vVisibleAppointments.size(); i++) {
            CalDataset csB = (CalDataset)vVisibleAppointments.elementAt(i);
            // Counting stops at the first entry that starts at or after the latest end seen so
            // far.
            if (csB.dtS.compare(dtE)>=0)  break;
            DateTime dtEB = csB.dtE.clone();
            if (dtEB.year==0) {
                dtEB = csB.dtS.clone();
                dtEB.min += ((60*getStdFontHeight())/getDyHour());
            }

            // The end only grows: A 9-10, B 9:30-11, C 10:30-11:30 give ends 10, 11, 11:30 and a
            // count of 3.
            if (dtEB.compare(dtE) > 0) dtE=dtEB;
            num++;
        }
        return num;
    }

    // Anzahl Spalten
    public int getNumAppointmentsCols(Vector vVisibleAppointments, int idx)
    {
        vVisibleAppointments.elementAt(idx);
        int xPos = getAppointmentXPos(vVisibleAppointments,idx); // max. xPos der aktuellen Folge mit Nebenterminen (wird vergroessert sobald xPos am folgenden Termin groesser ist)
        int numCols = xPos + 1;
        // Extends while each following entry sits further right than all before it; columns 0, 1,
        // 2, 0 from idx give 3.
        for (int i=idx+1; i<vVisibleAppointments.size() && getAppointmentXPos(vVisibleAppointments,i)>=numCols; i++) {
            xPos = getAppointmentXPos(vVisibleAppointments,i);
            numCols = xPos + 1;
        }
        return numCols;
    }

    public int getStdFontHeight() {
        return stdFontHeight;
    }

    public void setStdFontHeight(int stdFontHeight) {
        this.stdFontHeight = stdFontHeight;
    }

    public int getBigFontHeight() {
        return bigFontHeight;
    }

    public void setBigFontHeight(int bigFontHeight) {
        this.bigFontHeight = bigFontHeight;
    }

    public int getDyHour() {
        return dyHour;
    }

    public void setDyHour(int dyHour) {
        this.dyHour = dyHour;
    }
}
