/*
 * Calendar arithmetic on DateTime values (year, mon, day, hour, min) in the Gregorian calendar,
 * extended back to year 0. getMinFromDateTime turns a date into minutes since 00:00 on 01.01. of
 * year 0, and getDateTime turns such a count back into a date. getDiffDateTime shifts a date by
 * whole days through that count. getDayOfWeek derives the weekday from a closed-form day count,
 * and getCalenderWeek builds Thursday-based week numbers on top of it. getEastern feeds
 * isPublicHoliday, which maps a date and a region code to one holiday flag.
 */
package com.galvavo.libsi.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeTools{
	/**
	 * Weekday numbers as returned by getDayOfWeek with firstDay MONDAY: 1 is Monday, 7 is Sunday.
	 */
	public static final int MONDAY=1;
	public static final int SUNDAY=7;
	
	/**
	 * 1440 minutes per day; every whole-day step in the minute count is a multiple of this.
	 */
	public static final int MIN_DAY=24*60; // minuten/tag
	public static final int MIN_HOUR=60;   // minuten/stunde
	
	public static final int DATE=1;
	public static final int STIME=2;
	public static final int ETIME=4;
	public static final int KBESCHR=8;
	
	/**
	 * Each holiday has its own power-of-two bit, but isPublicHoliday returns exactly one of these
	 * or 0, never a combination.
	 */
	public static final long PH_SUNDAY=1L;
	public static final long PH_NEUJAHR=2L;
	public static final long PH_3KOENIGE=4L;
	public static final long PH_KARFREITAG=8L;
	public static final long PH_EASTERN=16L;
	public static final long PH_1MAI=32L;
	public static final long PH_HIMMELFAHRT=64L;
	public static final long PH_PFINGSTEN=128L;
	public static final long PH_FRONLEICHNAM=256L;
	public static final long PH_MARIAHIMMELFAHRT=512L;
	public static final long PH_EINHEIT=1024L;
	public static final long PH_REFORMATIONSTAG=2048L;
	public static final long PH_ALLERHEILIGEN=4096L;
	public static final long PH_BUSSTAG=8192L;
	public static final long PH_WEIHNACHT1=16384L;
	public static final long PH_WEIHNACHT2=32768L;
	public static final long PH_SILVESTER=65536L;
	public static final long PH_AT_NATIONAL=131072L;
	public static final long PH_AT_EMPFAENGNIS=262144L;
	public static final long PH_CH_NATIONAL=524288L;
	
	public DateTimeTools()
	{
	}
	
	/**
	 * Divisible by 4 but not by 100, or divisible by 400. Year 0 also counts as a leap year, which
	 * matters for the minute count.
	 */
	public boolean isLeapYear(int year)
	{
		if((year%4 == 0 && year%100 != 0 )
		|| (year%400 == 0)) return true;
		return false;
	}
	
	/**
	 * Adds the lengths of all months before mon to day, e.g. 1 March in a leap year gives 31+29+1
	 * = 61. For month 1 it returns day unchanged.
	 */
	public int getDayOfYear(int year,int mon,int day)
	{
		int ret=day;
		mon--;
		
		for(;mon>0;mon--)
			ret+=getDaysOfMonth(year, mon);
		
		return ret;
	}
	
	/**
	 * Index 0 is padding so that month 1..12 can index the row directly; any other month throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getDaysOfMonth(int year,int month)
	{
		int days[][]={
			{0,31,28,31,30,31,30,31,31,30,31,30,31}, // nicht schaltjahr
			{0,31,29,31,30,31,30,31,31,30,31,30,31}  // schaltjahr
		};
		
		return days[(isLeapYear(year))?1:0][month];	
	}
	
	// year, mon, day ermitteln Wochentag v.a. 1. Tage des Monats
	public int getDayOfWeek(int year,int mon,int day, int firstDay)
	{
		DateTime dt;
		int ret;
		
		// A day past 28 may overflow its month, so it is normalised by adding day-1 days to the
		// first of the month; e.g. 32 January becomes 1 February.
		if(day>28)
		{
			// Tage ueber 28 vom Monatsersten aus umrechnen
			dt=new DateTime(year,mon,1,0,0);
			dt=getDiffDateTime(dt, day-1);
			
			year=dt.year;
			mon=dt.mon;
			day=dt.day;
		}
		
		// ret: 365 tage/jahr + 1 tag/4 jahre - 1 tag/100 jahre, + 1/400 jahre + tag des Jahres
		
		ret=(int)((((long)(year-1))*365 + (year-1)/4 - (year-1)/100 + (year-1)/400 + getDayOfYear(year, mon, day)-1)%7)+1;
		
		// bei firstDay != 1 (Montag) die Offset rechnen
		if(firstDay != 1)
		{
			// The count above makes 1 January of year 1 weekday 1 (Monday). For another first
			// weekday f, adding 8-f and wrapping renumbers so that f becomes 1; e.g. firstDay 7
			// turns Sunday (7) into 1 and Monday into 2.
			ret+=8-firstDay;
			if(ret>7) ret-=7;
		}
		
		return ret;
	}
	
	// variante einen Zeitwert um diffMin Tage zu veraendern
	public DateTime getDiffDateTime(DateTime dt, int diffMin)
    {
    	long min;
    	
    	min = getMinFromDateTime(dt);
    	// diffMin counts days, not minutes: 3 moves the date by 4320 minutes, and negative values
    	// go backwards. Hour and minute are kept, and a new DateTime is returned.
    	dt = getDateTime(min + DateTimeTools.MIN_DAY * diffMin);
    	
    	return dt;
    }
    
    public DateTime getNextMonth(DateTime dt)
    {
    	// Mutates dt and returns the same object; the day is not adjusted, so 31 stays 31 in a
    	// shorter month.
    	if(dt.mon < 12) dt.mon++;
    	else
    	{
    		dt.mon=1;
    		dt.year++;
    	}
    	return dt;
    }
	
    public DateTime getPrevMonth(DateTime dt)
    {
    	if(dt.mon > 1) dt.mon--;
    	else
    	{
    		dt.mon=12;
    		dt.year--;
    	}
    	return dt;
    }
    
    // Differenz in Minuten zwischen 2 DateTime
    public long getMinDiffDateTime(DateTime dt1, DateTime dt2)
    {
    	// Positive when dt1 is later than dt2.
    	return getMinFromDateTime(dt1)-getMinFromDateTime(dt2);
    }
    
    // minuten seit 00:00 01.01.0
	public DateTime getDateTime(long min)
	{
		DateTime dt=new DateTime();
		
		dt.year=0;
		// Subtracts whole years until the count reaches zero or below; on overshoot the year has
		// been counted one too far.
		for(;min>0;dt.year++)
	    {
	    	if(isLeapYear(dt.year)) min-=MIN_DAY*366; // schaltjahr
	    	else min-=MIN_DAY*365;
	    }
		
	    // Undoes the overshooting year, leaving the minutes into that year. An exact hit on 0
	    // keeps the incremented year, so MIN_DAY*366 gives 1 January of year 1.
	    if(min<0) min+=isLeapYear(--dt.year)?MIN_DAY*366:MIN_DAY*365; // im nachhinein schalten
	    
	    dt.mon=1;
	    for(;min>0;dt.mon++)
	    {
	    	min-=MIN_DAY*getDaysOfMonth(dt.year, dt.mon);
	    }
	        
	    // Same overshoot correction as for years, applied to months.
	    if(min < 0) min += MIN_DAY * getDaysOfMonth(dt.year, --dt.mon);
	    
	    dt.day=1;
	    for(;min>=MIN_DAY;dt.day++)
	    {
	    	min-=MIN_DAY;
	    }
	    
	    dt.hour=0;
	    for(;min>=MIN_HOUR;dt.hour++)
	    {
	    	min-=MIN_HOUR;
	    }
	    
	    dt.min=(char)min;
	    
		return dt;
	}

	// minuten seit 00:00 01.01.0
	public long getMinFromDateTime(DateTime dt)
	{
		// Inverse of getDateTime: sums the lengths of every year before dt.year and every month
		// before dt.mon, then adds day, hour and min.
		long min=0;
		
		for(int i=0;i<dt.year;i++)
		{
			if(isLeapYear(i)) min+=MIN_DAY*366; // schaltjahr
			else min+=MIN_DAY*365;
		}
		
        for(int i=1;i<dt.mon;i++)
        {
        	min+=MIN_DAY*getDaysOfMonth(dt.year, i);
        }
        
        // Both branches add (day-1) days, so day 0 or a negative day counts back from the first of
        // the month; day 0 is the last day of the previous month.
        if(dt.day>0)
        {
	        for(int i=1;i<dt.day;i++)
	    	{
	    		min+=MIN_DAY;
	    	}
        }
        else
        {
        	min+=(dt.day-1)*MIN_DAY;
        }
        
        // Likewise hour adds hour*60 minutes, negative hours included.
        if(dt.hour>0)
        {
	        for(int i=0;i<dt.hour;i++)
	        {
	        	min+=MIN_HOUR;
	        }
        }
        else
        {
        	min+=dt.hour*MIN_HOUR;
        }
        
        min+=dt.min;
        
		return min;
	}
	
	public int compDT(DateTime d1,DateTime d2)
	{
		return d1.compare(d2);
	}
	
	// year, mon, day ermitteln Kalenderwoche
	public int getCalenderWeek(int year,int mon,int day,int firstDay)
	{
		// With firstDay 1, offset is the number of days of 1 January's week that lie in the new
		// year: 7 for a Monday, 4 for a Thursday.
		int ret;
		// Donnerstag bezogen KW
		int offset=8-getDayOfWeek(year,1,1,firstDay);
		
		// kw=(6 + (tag im jahr) - offset) / 7
		ret=(6+getDayOfYear(year,mon,day)-offset)/7;
		
		// If 1 January is Monday to Thursday, its week is week 1, hence the increment. Otherwise
		// days before the first Monday get 0; e.g. with 1 January on a Friday, offset is 3 and
		// (6+1-3)/7 = 0.
		if(getDayOfWeek(year,1,1,firstDay)<=DateTimeTools.MONDAY+3) ret++; 
		
		// Tage vor der 1. KW gehoeren zur letzten KW des Vorjahres
		if(ret==0) return getCalenderWeek(year-1,12,31,firstDay);
		
		return ret;
	}
	
	/**
	 * Parses a time such as "8:05": leading digits are the hour, and the digits after the next
	 * character are the minute. It returns null if the string has no leading digit; missing minute
	 * digits leave min as new DateTime() set it.
	 */
	public DateTime getDateTime(String stime)
	{
		DateTime dt=new DateTime();
		int start,ende;
		
		for(ende=0;ende<stime.length() && stime.charAt(ende)>='0' && stime.charAt(ende)<='9';ende++);
		
		start=ende;
		ende=stime.length();
		
		if(start>0)
		{
			dt.hour=Integer.parseInt(stime.substring(0,start));
			
			// start++ skips exactly one separator character of any kind, so "8.05" parses the same
			// as "8:05".
			for(start++,ende=start;ende<stime.length() && stime.charAt(ende)>='0' && stime.charAt(ende)<='9';ende++);
			
			if(ende>start) dt.min=Integer.parseInt(stime.substring(start,ende));
		}
		else
		{
			return null;
		}
		
		return dt;	
	}
	
	// gauss (gregorianischen kalender)
	// achtung, nutzt die jahreszahl nach dem greg. kalender
	public int getEastern(int year)
	{
		int a,b,x,y,z,month,day;
		
		a=year%19;
		b=year%4;
		
		x=year/100-year/400+4;
		y=x-year/300+11;
		
		z=(19*a+y)%30;
		
		month=4;
		// day is an April date; a value of 0 or less is a March date, e.g. -4 becomes 27 March.
		day=(((2*b)+(4*year)+(6*z)+x)%7)+z-9;
		
		if(day<=0)
		{
			month--;
			day+=31;
		}
		else if(day==26 || (z==28 && day==25 && ((11*(year+1))%30)<19))
		{
			// Gauss's two exception cases move 26 April, and 25 April under the z==28 condition,
			// back one week.
			day-=7;
		}
		
		// Easter Sunday as a day of the year, which isPublicHoliday measures its offsets from.
		return getDayOfYear(year,month,day);
	}
    
	// ermittelt anhand des ordinalen tages, ob es sich bei diesem tag um einen feiertag
	// (tages-offset ab 01.01. bzw. 1. Tag im jahr ist 01.01.)
	public long isPublicHoliday(DateTime mdz,String landkreis)
	{
		// Movable feasts are found by day-of-year distance from Easter: Good Friday 2 days before,
		// Ascension 39, Whitsun 49/50 and Corpus Christi 60 days after. Checks run in fixed order
		// and the first match wins, so a Sunday on 3 October yields PH_SUNDAY. Regional checks
		// match landkreis exactly or by an "at_"/"ch_" prefix.
		int dayOfYear=getDayOfYear(mdz.year,mdz.mon,mdz.day);
		int eastern=getEastern(mdz.year);
		
		if((dayOfYear == 1)) return PH_NEUJAHR; // neujahr
		else if(((dayOfYear+2) == eastern)) return PH_KARFREITAG;
		else if((dayOfYear == eastern || (dayOfYear-1) == eastern)) return PH_EASTERN;
		else if((mdz.mon == 1 && mdz.day==6 && ((landkreis.equals("de_bw") || landkreis.equals("de_by") || landkreis.equals("de_st") || landkreis.startsWith("at_"))))) return PH_3KOENIGE; // 3 könige
		else if(mdz.mon == 5 && mdz.day == 1) return PH_1MAI;
		else if((dayOfYear-39) == eastern) return PH_HIMMELFAHRT;
		else if(((dayOfYear-49) == eastern || (dayOfYear-50) == eastern)) return PH_PFINGSTEN;
		else if(getDayOfWeek(mdz.year, mdz.mon, mdz.day, DateTimeTools.MONDAY) == 7) return PH_SUNDAY; // sonntag
		else if((dayOfYear-60) == eastern && (landkreis.equals("de_bw") || landkreis.equals("de_by") || landkreis.equals("de_he") || landkreis.equals("de_nw") || landkreis.equals("de_rp") || landkreis.equals("de_sl") || landkreis.equals("de_snk") || landkreis.equals("de_thk") || landkreis.startsWith("at_"))) return PH_FRONLEICHNAM; // fronleichnam
		else if(mdz.mon == 8 && mdz.day == 1 && landkreis.startsWith("ch_")) return PH_CH_NATIONAL;
		else if((mdz.mon == 8 && mdz.day == 15 && (landkreis.equals("de_byk") || landkreis.equals("de_sl") || landkreis.startsWith("at_")))) return PH_MARIAHIMMELFAHRT; // mariä himmelfahrt
		else if(mdz.mon == 10 && mdz.day == 3) return PH_EINHEIT; // tag der einheit
		else if(mdz.mon == 10 && mdz.day == 26 && landkreis.startsWith("at_")) return PH_AT_NATIONAL;
		else if(mdz.mon == 10 && (mdz.day==31 && (landkreis.equals("de_bb") || landkreis.equals("de_mv") || landkreis.equals("de_sn") || landkreis.equals("de_ste")))) return PH_REFORMATIONSTAG; // reformationstag
		else if(mdz.mon == 11 && (mdz.day == 1 && (landkreis.equals("de_bw") || landkreis.equals("de_by") || landkreis.equals("de_nw") || landkreis.equals("de_rp") || landkreis.equals("de_sl") || landkreis.equals("de_thk") || landkreis.startsWith("at_"))) ) return PH_ALLERHEILIGEN; // allerheiligen
		else if(mdz.mon == 11 && landkreis.equals("de_sn") && dayOfYear == getBussTag(mdz.year)) return PH_BUSSTAG;
		else if(mdz.mon == 12 && mdz.day == 8 && landkreis.startsWith("at_")) return PH_AT_EMPFAENGNIS;
		else if(mdz.mon == 12 && mdz.day == 25) return PH_WEIHNACHT1;
		else if(mdz.mon == 12 && mdz.day == 26) return PH_WEIHNACHT2;
		else if(mdz.mon == 12 && mdz.day == 31) return PH_SILVESTER;
		else return 0;
	}
    
	private int getBussTag(int year)
	{
		int dayOfWeek = getDayOfWeek(year,11,1,1);
		// Picks the Wednesday between 16 and 22 November; e.g. 1 November on a Thursday (4) gives
		// 25-4 = 21.
		int busstag = getDayOfYear(year, 11, dayOfWeek <= 2 ? 18 - dayOfWeek: 25 - dayOfWeek);
		
		return busstag;
	}
	
	public static long getTimeStamp()
	{
    	return getTimeStamp(new Date());
    }

    public static long getTimeStamp(Date d)
    {
        Calendar cal;

        if(d==null) return -1;

        cal=Calendar.getInstance();
        cal.setTime(d);

        // Calendar uses the default time zone, and its MONTH is zero-based, hence +1. Each field
        // lands in its own decimal digits, forming YYYYMMDDhhmmss as one long.
        return (cal.get(Calendar.YEAR)*10000000000L) +
               ((cal.get(Calendar.MONTH)+1)*100000000L) +
               (cal.get(Calendar.DAY_OF_MONTH)*1000000L) +
               (cal.get(Calendar.HOUR_OF_DAY)*10000L) +
               (cal.get(Calendar.MINUTE)*100L) +
                cal.get(Calendar.SECOND);
    }

}
