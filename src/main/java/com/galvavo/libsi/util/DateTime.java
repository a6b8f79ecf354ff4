/*
 * Holds a calendar date and time as six public int fields, with months 1-based, and converts it to
 * and from several forms. These forms are 14-digit YYYYMMDDhhmmss strings and numbers, a
 * digit-complemented string, German dotted strings, epoch milliseconds, day numbers and minute
 * counts. Constructors and the static parse methods fill the fields, and toString, get9Compl,
 * getDayNum, getMinFromDateTime and getTimeMillies turn them back. nextDay, nextMonth, prevDay,
 * prevMonth and getGMTDateTime work on clones and return new objects, while addMinutes changes
 * this object in place. Month lengths come from daysInMonth, which reads the instance's own year,
 * so code that rebuilds a date must set year before asking for month lengths.
 */
package com.galvavo.libsi.util;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * The DateTime class contains all methods for handling date and time formats.
 * it also contains some parse methods to change date and time String into the 
 * internal format.
 */
public class DateTime {
	
	/**
	 * Minutes per day and per hour; addMinutes and getMinFromDateTime count time in these units.
	 */
	public static final int MIN_DAY = 1440;
	public static final int MIN_HOUR = 60;
	
	/** NINER Compl. **/
        public static final int FMT_NINER = 0;
        /** Plain YYYYMMDDHHSS **/
        public static final int FMT_PLAIN = 1;
        /** German formated with hour and minutes **/
        public static final int FMT_GER_DATETIME = 2;
        /** German formated without hour and minutes **/
        public static final int FMT_GER_DATE = 3;
        /** Gernam DDMMYYHHMMSSCD **/
        public static final int FMT_GER_DDMMYYHHMMSSWD = 4;
        /** Gernam DDMMYYHHMMCD **/
        public static final int FMT_GER_DDMMYYHHMMWD = 5;
        /** Plain Only the hours and minutes **/
        public static final int FMT_GER_HHMM = 6;
        /** Timestamp YYYYMMDDhhmmss */
        public static final int FMT_YYYYMMDDHHMMSS = 7;
        /** Timestamp YYYYMMDD */
        public static final int FMT_YYYYMMDD = 8;
        /** ICAL Caledar format */
        public static final int FMT_ICALENDAR = 9;
        
        /**
         * Sentinel for the int constructor asking for the current local time; being negative, it
         * lies outside the day numbers that constructor accepts, which start at 730486.
         */
        public static final int NOW = -12;
        
        public static final int FORMAT_ERROR = -97;
        
        private static final Logger LOGGER = Logger.getLogger(DateTime.class.getName());
        
        /**
         * Milliseconds per day, 86,400,000; getTimeMillies multiplies it by day counts as a long.
         */
        public static final long MILLIS_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Month is 1-based (1 = January), unlike java.util.Calendar; all fields zero mark an empty or
	 * unparsable date.
	 */
	public int year, mon, day, hour, min, sec;
	
	/**
	 * Format used by toString() without an argument, set per instance through setDefaultFormat.
	 */
	private int defaultFormat = FMT_GER_DDMMYYHHMMSSWD;

	public DateTime() {
		year = mon = day = hour = min = sec = 0;
	}
	
	/**
	 * Inverts getDayNum for day numbers from 730486 on: it removes whole years from 2000 on, then
	 * whole months, and the rest is the 1-based day at midnight. For example 730487 becomes year
	 * 2000, month 1, day 1. Any other value except NOW throws.
	 */
	public DateTime(int date) {
		if (date == NOW) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			mon = cal.get(Calendar.MONTH) + 1; // Calendar months start at 0 (jan=0) 
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			min = cal.get(Calendar.MINUTE);
			sec = cal.get(Calendar.SECOND);
		}
		else {
			if (date >= 730486) {
				date -= 730486;
				year = 2000;
				// The strict > keeps the last day of a year in that year: 366 days left in leap
				// year 2000 stay in 2000 as its last day.
				while ((!isLeap(year) && ((date - 365) > 0)) || (isLeap(year) && ((date - 366) > 0))) {
					date -= 365;
					if (isLeap(year)) date--;
					year++;
				}
				// year is final at this point, so daysInMonth, which reads it, gives the right
				// February length.
				mon = 1;
				while (date > daysInMonth(mon)) {
					date -= daysInMonth(mon);
					mon++;
				}
				day = date;
				hour = 0;
				min = 0;
				sec = 0;
			} else throw new RuntimeException("Faunction for this parameter not implemented");
		}
	}
	
	@Override
	public DateTime clone() {
		DateTime dt = new DateTime();
		dt.year = year;
		dt.mon = mon;
		dt.day = day;
		dt.hour = hour;
		dt.min = min;
		dt.sec = sec;
		
		return dt;
	}
	
	/**
	 * Returns a copy one day later with the time unchanged; passing the month's last day goes
	 * through nextMonth, which also wraps December into January of the next year.
	 */
	public DateTime nextDay() {
		DateTime tmp = clone();
		tmp.day++;
		
		if (tmp.day > tmp.daysInMonth(tmp.mon)) {
			tmp.day = 1;
			tmp = tmp.nextMonth();
		}
		
		return tmp;
	}
	
	public DateTime nextMonth() {
		DateTime tmp = clone();
		tmp.mon += 1;
		
		if (tmp.mon > 12) {
			tmp.mon = 1;
			tmp.year++; 
		}
		return tmp;
	}
	
	public DateTime prevDay() {
		DateTime tmp = clone();
		tmp.day--;
		
		if (tmp.day <= 0) {
			// prevMonth runs before the day is set so that daysInMonth sees the new month and
			// year; day 1 of March becomes day 29 of February in a leap year.
			tmp = tmp.prevMonth();
			tmp.day = tmp.daysInMonth(tmp.mon);
		}
		
		return tmp;
	}
	
	public DateTime prevMonth() {
		DateTime tmp = clone();
		tmp.mon--;
		
		if (tmp.mon <= 0) {
			tmp.mon = 12;
			tmp.year--;
		}
		return tmp;
	}
	
	public Date getDate() {
		// GregorianCalendar counts months from 0, hence mon - 1.
		return new java.util.GregorianCalendar(year, mon - 1, day, hour, min, sec).getTime(); // in the local time zone
	}
	
	public DateTime(DateTime copyFrom) {
		year = copyFrom.year;
		mon = copyFrom.mon;
		day = copyFrom.day;
		hour = copyFrom.hour;
		min = copyFrom.min;
		sec = copyFrom.sec;
	}
	
	/**
	 * Splits epoch milliseconds into fields by removing whole years from 1970 on, then whole
	 * months; no time zone is applied apart from one hour added when isSummerTime holds.
	 */
	public DateTime(long timeMilles) {
		int dayToSubs;
		year = 1970;
		while (((!isLeap(year)) && ((timeMilles - 60 * 60 * 24 * 365L * 1000) >= 0)) || 
				 ((isLeap(year)) && ((timeMilles - (60 * 60 * 24 * 366L * 1000)) >= 0))) {
			timeMilles -= 60 * 60 * 24 * 365L * 1000;
			if (isLeap(year)) timeMilles -= (60 * 60 * 24 * 1000);
			year++;
		}
		
		mon = 1;
		// Whole days left in the year, 0-based: 31 remaining days remove January and end as month
		// 2, day 1.
		dayToSubs = (int)(timeMilles / (60 * 60 * 24 * 1000));
		while (dayToSubs >= daysInMonth(mon)) {
			dayToSubs -= daysInMonth(mon);
			mon++;
		}
		
		day = dayToSubs + 1;
		
		timeMilles %= (1000 * 60 * 60 * 24);
		
		// summer time is checked before the hour field is set
		hour = (int)(timeMilles / (1000 * 60 * 60)) + (isSummerTime() ? 1 : 0);
		
		timeMilles %= (1000 * 60 * 60);
		
		min = (int)(timeMilles / (1000 * 60));
		
		timeMilles %= (1000* 60);
		
		sec = (int)(timeMilles / (1000 ));
		
	}
	
	public DateTime(int year, int mon, int day, int hour, int min) {
		this.year = year;
		this.mon = mon;
		this.day = day;
		this.hour = hour;
		this.min = min;
		this.sec = 0;
	}

	/**
	 * format is not read: code is split two decimal digits at a time from the right, seconds
	 * first, and whatever is left above the month becomes the year, as in a YYYYMMDDhhmmss number.
	 */
	public DateTime(long code, int format) {
		sec = (int)(code % 100);
		code /= 100;
		min = (int)(code % 100);
		code /= 100;
		hour = (int)(code % 100);
		code /= 100;
		day = (int)(code % 100);
		code /= 100;
		mon = (int)(code % 100);
		code /= 100;
		year = (int)(code);
	}

	/**
	 * Either part may be null or empty, which leaves its fields zero; seconds stay 0 because
	 * parseTime never sets them.
	 */
	public DateTime(String date, String time) {
		this();
		if ((date != null) && (date.length() > 0)) {
			DateTime dat = parseDate(date);
			year = dat.year;
			mon = dat.mon;
			day = dat.day;
		}
		if ((time != null) && (time.length() > 0)) {
			DateTime dat = parseTime(time);
			hour = dat.hour;
			min = dat.min;
			sec = dat.sec;
		}
	}

	/**
	 * FMT_NINER, FMT_PLAIN and FMT_YYYYMMDDHHMMSS need the 14 digits YYYYMMDDhhmmss, and
	 * FMT_YYYYMMDD needs 8. Any other format leaves all fields zero. So does any exception, which
	 * is logged through LOGGER.throwing.
	 */
	public DateTime(String value, int format) {
		int prev;
		byte[] str;
		
		try {
			// A German date shorter than 11 characters has no time part, so 23:59 is appended and
			// a bare date means the end of that day.
			if ((format == FMT_GER_DATETIME) && (value.length() < 11)) value = value + " 23:59";
			
			switch(format) {
				case FMT_NINER:
				case FMT_PLAIN:
					str = value.getBytes();
					
					if (format == FMT_NINER) {
						// Each digit character c becomes '9' - (c - '0') because '0' + '9' is 105:
						// '0' turns into '9' and '7' into '2'. get9Compl writes this form with the
						// same map.
						for (int i = 0; i < str.length; i++) str[i] = (byte)(105 - str[i]);
						value = new String(str);
					}
			
					year = Integer.parseInt(value.substring(0, 4));
					mon = Integer.parseInt(value.substring(4, 6));
					day = Integer.parseInt(value.substring(6, 8));
			
					hour = Integer.parseInt(value.substring(8, 10));
					min = Integer.parseInt(value.substring(10, 12));
					sec = Integer.parseInt(value.substring(12, 14));
					
					break;
			
				case FMT_GER_DATETIME:
					str = value.getBytes();
					int pos = 0, count = 0;

					// Splits on '.' or ' ': the first three fields are day, month and year, and a
					// year below 100 gets 2000 added. The loop stops after the third field. For
					// 1.2.03 7:05 this gives day 1, month 2, year 2003, with prev pointing at the
					// 7.
					for (prev = 0, pos = 0; pos < str.length; pos ++) {
						if ((str[pos] == '.') || (str[pos] == ' ')) {
							switch (count) {
								case 0: day = Integer.parseInt(value.substring(prev, pos)); break;
								case 1: mon = Integer.parseInt(value.substring(prev, pos)); break;
								case 2: year = Integer.parseInt(value.substring(prev, pos)); if (year < 100) year += 2000; break;
						}
						prev = pos + 1;
						if ((++count) == 3) break;
						}
					}
						
						int timeStart = prev;
						// In the time part each ':' or '.' ends the hour. The remaining text is
						// the minute if a separator was seen, and otherwise the hour, so 7:05
						// gives 7 and 5 while a lone 7 gives hour 7.
						while (pos < str.length) {
							if ((str[pos] == ':') || (str[pos] == '.')) {
								hour = Integer.parseInt(value.substring(prev, pos));
								prev = pos + 1;
							}
							pos++;
						}
						if (prev < str.length) {
							if (prev == timeStart) hour = Integer.parseInt(value.substring(prev, str.length));
							else min = Integer.parseInt(value.substring(prev, str.length));
						}
					
					break;

				case FMT_YYYYMMDDHHMMSS:
					year = Integer.parseInt(value.substring(0, 4));
					mon = Integer.parseInt(value.substring(4, 6));
					day = Integer.parseInt(value.substring(6, 8));
					hour = Integer.parseInt(value.substring(8, 10));
					min = Integer.parseInt(value.substring(10, 12));
					sec = Integer.parseInt(value.substring(12, 14));
					
					break;
				case FMT_YYYYMMDD:	
					// Any other length leaves the fields zero without an exception.
					if (value.length() != 8) break;
					year = Integer.parseInt(value.substring(0, 4));;
					mon = Integer.parseInt(value.substring(4, 6));
					day = Integer.parseInt(value.substring(6, 8));
					
					break;
			}
			
		} catch (Exception e) {
                    year = 0;
                    mon = 0;
                    day = 0;
                    hour = 0;
                    min = 0;
                    sec = 0;
                    LOGGER.throwing(DateTime.class.getName(), "DateTime(..)", e);
		}
	}

	/**
	 * Reads three digit runs as day, month and year, each ended by a single non-digit; the
	 * appended '.' ends the last run. A two-digit year gets 2000 added, so 5.3.24 gives day 5,
	 * month 3, year 2024.
	 */
	public static DateTime parseDate(String value) {
		int pos = 0, length;
		
		value += ".";
		length = value.length();
		
		DateTime result = new DateTime();
		try {
			while ((pos < length) && (value.charAt(pos) >= '0') && (value.charAt(pos) <= '9')) pos++;
			result.day = Integer.parseInt(value.substring(0, pos));
			pos++;
			int prev = pos;
			while ((pos < value.length()) && (value.charAt(pos) >= '0') && (value.charAt(pos) <= '9')) pos++;
			result.mon = Integer.parseInt(value.substring(prev, pos));
			pos++;
			prev = pos;
			while ((pos < value.length()) && (value.charAt(pos) >= '0') && (value.charAt(pos) <= '9')) pos++;
			result.year = Integer.parseInt(value.substring(prev, pos));
		} catch (NumberFormatException e) {
			// On a bad number the fields read so far are returned without the year adjustment; an
			// empty string yields all zeros.
			return result;
		}
		
		if (result.year < 100) result.year += 2000;
		
		return result;
	}
	
	/**
	 * Starts from the current local date and time, so missing parts keep today's values: 15 alone
	 * sets day 15 of the current month and year. Tokens after the third are ignored, and a
	 * non-numeric token returns null.
	 */
	public static DateTime parseDateEx(String value) {
		StringTokenizer st = new StringTokenizer(value, ".");
		DateTime res = new DateTime(NOW);
		try {
			int num = 1;
			while (st.hasMoreTokens()) {
				value = st.nextToken();
				switch (num++) {
					case 1: res.day = Integer.parseInt(value); break;
					case 2: res.mon = Integer.parseInt(value); break;
					case 3: res.year = Integer.parseInt(value); if (res.year < 100) res.year += 2000; break;
				
				}
			}
		} catch (NumberFormatException e) {
			res = null;
		}
		
		return res;
	}

	/**
	 * Reads leading digits as the hour, skips one separator and reads the following digits as the
	 * minute, so 9:5 gives hour 9, minute 5; a value not starting with a digit yields all zeros.
	 */
	public static DateTime parseTime(String value) {
		int pos = 0, length;
		int prev;

		length = value.length();

		DateTime result = new DateTime();
		
		while ((pos < length) && (value.charAt(pos) >= '0') && (value.charAt(pos) <= '9')) pos++;
		if (pos > 0) {
			result.hour = Integer.parseInt(value.substring(0, pos));
			pos++;
			prev = pos;
			while ((pos < value.length()) && (value.charAt(pos) >= '0') && (value.charAt(pos) <= '9')) pos++;
			if (pos > prev) result.min = Integer.parseInt(value.substring(prev, pos));
		
		}
		return result;
	}

	/**
	 * April to August always count as summer time, September too from 1996 on, and January,
	 * February, November and December never. In March, September and October the tables give a
	 * switch day d, and lastSundayOf gives it for March and October after 2019. March counts after
	 * d, or on d from hour 2. The later months count before d, or on d before hour 3. Without a
	 * known d the result is false.
	 */
	public boolean isSummerTime() {
		if ((year == 1980) && (mon == 4) && (day >= 6)) return true;
		
		if (((mon > 3) && (mon < 9)) || ((mon == 9) && (year >= 1996))) {
			 return true;
		} else if ((mon < 3) || (mon > 10)) {
			return false;
		} else {
			if (year >= 2019) System.err.println("[DateTime.isSummerTime()] Near 'out of range' error!");
			// determine the day where switching from/to summertime is done
			int d = 0;
			
			if (mon == 3) {
				switch (year) {
					case 1995: d = 24; break;

					case 1981:
					case 1987:
					case 2000:
					case 2006: 
					case 2015: d = 29; break;

					case 1982: 
					case 2001:
					case 2012: 
					case 2007: d = 28; break;

					case 1983: 
					case 1988: 
					case 1992:
					case 1996: 
					case 2002:
					case 2016: d = 27; break;

					case 2003: 
					case 2008:
					case 2017:
					case 1997:
					case 1993: 
					case 1989: d = 26; break;

					case 1984: 
					case 1990:
					case 1994: 
					case 1998: 
					case 2009: 
					case 2018:  d = 25; break;

					case 1985:
					case 1991:
					case 1999:
					case 2004: 
					case 2010: 
					case 2013: 
					case 2019: d = 31; break;

					case 1986: 
					case 2005: 
					case 2011:
					case 2014: d = 30; break;
				}
			}

			if (mon == 9) {
				switch (year) {
					case 1980:
					case 1986: d = 28; break;
					case 1981:
					case 1987:
					case 1992: d = 27; break;
					case 1982:
					case 1993: d = 26; break;
					case 1983:
					case 1988:
					case 1994: d = 25; break;
					case 1984:
					case 1990: d = 30; break;
					case 1985:
					case 1991: d = 29; break;
					case 1989:
					case 1995: d = 24; break;
				}
			}
			
			if (mon == 10) {
				switch (year) {
					case 1996:
					case 2002:
					case 2013: 
					case 2019: d = 27; break;

					case 1997:
					case 2003: 
					case 2008: 
					case 2014: d = 26; break;

					case 1998:
					case 2009:
					case 2015: d = 25; break;

					case 1999:
					case 2004:
					case 2010: d = 31;break;

					case 2000:
					case 2006: 
					case 2017: d = 29; break;

					case 2001:
					case 2007: 
					case 2012:
					case 2018: d = 28; break;
					
					case 2005:
					case 2011:
					case 2016: d = 30; break;
				}
			}

			if ((d == 0) && (year > 2019) && ((mon == 3) || (mon == 10))) d = lastSundayOf(mon);

			if (d > 0) {
				if (mon < 6) {
					if (day > d) return true;
					else if ((day == d) && (hour >= 2)) return true;
				} else {
					if (day < d) return true;
					else if ((day == d) && (hour < 3)) return true;
				}
			}
		}
		return false;
	}

	/** Last sunday of a month with 31 days (march, october) in the current year. */
	private int lastSundayOf(int m) {
		// Steps back from day 31 by the weekday distance to Sunday: if the 31st is a Tuesday
		// (DAY_OF_WEEK 3, SUNDAY 1) the result is 29.
		Calendar cal = new java.util.GregorianCalendar(year, m - 1, 31);
		return 31 - (cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
	}

	/**
	 * Returns this same object for an all-zero date. Otherwise it returns a clone moved back two
	 * hours in summer time and one hour outside it, judged from the local fields.
	 */
	public DateTime getGMTDateTime() {
		if ((year == 0) && (mon == 0) && (day == 0)) return this;
		
		DateTime gmt = clone();
		if (gmt.isSummerTime()) gmt.addMinutes(-120);
		else gmt.addMinutes(-60);
		return gmt;		
	}

	/**
	 * Adds inmin, which may be negative, by turning the fields into minutes since year 0 and
	 * rebuilding them. Each loop removes whole years, then months, until the rest is zero or
	 * below. A negative rest is undone by stepping back one unit and adding it again. Seconds are
	 * left as they were.
	 */
	public void addMinutes(int inmin) {
		long minDiff = getMinFromDateTime();
		
		minDiff += inmin;
		
		year = 0;
		while (minDiff > 0) {
			minDiff -= (isLeap(year++) ? 366 * MIN_DAY : 365 * MIN_DAY);
		}
		
		if (minDiff < 0) minDiff += (isLeap(--year) ? 366 * MIN_DAY : 365 * MIN_DAY);
		
		mon = 1;
		// For example, 23:30 on 31 January plus 60 leaves 44670 minutes in the year. January's
		// 44640 leaves 30, February overshoots and is added back, and the result is 1 February at
		// 00:30.
		while (minDiff > 0) {
			minDiff -= daysInMonth(mon++) * MIN_DAY;
		}
		if (minDiff < 0) minDiff += daysInMonth(--mon) * MIN_DAY;
		
		day = 1;
		while (minDiff >= MIN_DAY) {
			minDiff -= MIN_DAY;
			day++;
		}
			
		hour = 0;
		while(minDiff >= MIN_HOUR) {
			minDiff -= MIN_HOUR;
			hour++;
		}
		min = (char)minDiff;
		
	}

	public boolean isSameDay(DateTime cmp) {
		if ((cmp.day == day) && (cmp.mon == mon) && (cmp.year == year)) return true;
		return false;
	}
	
	/**
	 * Orders by year, month, day, hour and minute, returning the difference of the first field
	 * that differs; seconds are not compared and a null argument counts as equal.
	 */
	public int compare(DateTime cmp) {
		DateTime compTo = cmp;
		
		if (compTo == null) return 0;
		
		if (year != compTo.year) {
			return year - compTo.year;
		}
		
		if (mon != compTo.mon) {
			return mon - compTo.mon;
		}
		
		if (day != compTo.day) {
			return day - compTo.day;
		}
		
		if (hour != compTo.hour) {
			return hour - compTo.hour;
		}
		
		if (min != compTo.min) {
			return min - compTo.min;
		}
		
		return 0;
	}
	
	/**
	 * Returns the current time in the internal Timestamp format YYYYMMDDHHMMSS
	 * 
	 * @return timestamp
	 */
	public static String getTimestamp() {
		DateTime now = new DateTime(NOW);
		return now.toString(FMT_YYYYMMDDHHMMSS);
	}
	
	/**
	 * Reads ts as a YYYYMMDDhhmmss number and counts milliseconds from the start of 1970 with no
	 * time zone or summer time, so 19700102000000 gives 86,400,000.
	 */
	public static long getTimeMillies(String ts) {
		long ming=0;
		int f = 1970;
		long c = Long.parseLong(ts);
		long year = c / 10000000000L;
		c -= year * 10000000000L;
		long mon = c / 100000000;
		c -= mon * 100000000;
		long day = c / 1000000;
		c -= day * 1000000;
		long hour = c / 10000;
		c -= hour * 10000;
		long min = c / 100;
		c -= min * 100;
		long sec = c;
		
		while (f < year) {
			if (isLeap(f)) ming += 366 * MILLIS_DAY;
			else ming += 365 * MILLIS_DAY;
			f++;
		}
		
		for (f = 1; f < mon; f++) {
			switch (f) {
				case 1:
				case 3:
				case 5: 
				case 7:
				case 8:
				case 10: 
				case 12: ming += 31 * MILLIS_DAY; break;
				// February uses the leap status of the parsed year, not of the loop counter.
				case 2: ming += (isLeap((int)year) ? 29 : 28) * MILLIS_DAY; break; 
				case 4:
				case 6: 
				case 9: 
				case 11: ming += 30 * MILLIS_DAY;
			}
		}
		
		// Day is 1-based, so day 1 adds no full day.
		if (day > 0) ming += (day - 1) * MILLIS_DAY;
		if (hour > 0) ming += hour * 60 * 60 * 1000;
		if (min > 0) ming += min * 60 * 1000;
		
		ming += sec * 1000;
		
		return ming;
	}
	
	public String getAsTimestamp() {
		return toString(FMT_YYYYMMDDHHMMSS);
	}
	
	public static String getAsTimestamp(DateTime cal) {
		return cal.toString(FMT_YYYYMMDDHHMMSS);
	}

	@Override
	public String toString() {
		return toString(defaultFormat);
	}
	
	public void setDefaultFormat(int fmt) {
		defaultFormat = fmt;
	}
	
	/**
	 * Builds text with zero-padded two-digit fields. FMT_PLAIN, FMT_NINER, FMT_YYYYMMDD and
	 * unknown formats return an empty string. FMT_ICALENDAR writes YYYYMMDDThhmmssZ from the
	 * fields as they are, without converting the time.
	 */
	public String toString(int format) {
		String res="";
		int tmpY = year, tmpM = mon, tmpD = day, tmpH = hour, tmpMin = min, tmpSec = sec;
		
		switch (format) {
			case FMT_GER_DATETIME:
			case FMT_GER_DATE:
			case FMT_GER_DDMMYYHHMMSSWD:
			case FMT_GER_DDMMYYHHMMWD:
				DateTimeTools dtt = new DateTimeTools();
				String day = "MoDiMiDoFrSaSo";
				// The index from DateTimeTools minus one picks the two-letter German weekday at
				// offset num*2 in the string above; a negative index prints XX instead.
				int num = dtt.getDayOfWeek(tmpY, tmpM, tmpD, 1) - 1;
				// DD.MM.YYYY HH:MM
				res = (tmpD > 9 ? ""+tmpD : ("0" + tmpD)) + 
					"." + 
					(tmpM > 9 ? ""+tmpM : ("0" + tmpM)) +
					"." +
					(tmpY > 9 ? ""+tmpY : ("000" + tmpY));
				// FMT_GER_DATE ends after DD.MM.YYYY, and FMT_GER_DATETIME adds HH:MM.
				// FMT_GER_DDMMYYHHMMWD adds HH:MM and the weekday, and FMT_GER_DDMMYYHHMMSSWD adds
				// HH:MM:SS and the weekday.
				if (format == FMT_GER_DATE) break;
				res += 
					" " +
					(tmpH > 9 ? ""+tmpH : "0" + tmpH) +
					":" +
					(tmpMin > 9 ? ""+tmpMin : "0" + tmpMin);
				
				if (format == FMT_GER_DDMMYYHHMMSSWD) res += 
					":" +
					(tmpSec > 9 ? ""+tmpSec : "0" + tmpSec);
				if (format != FMT_GER_DATETIME) {
					if (num >= 0) res += 
						" "+day.substring(num << 1, (num << 1) + 2);
					else res += " XX";
				}
				break;
			case FMT_GER_HHMM:
				res = (tmpH > 9 ? ""+tmpH : "0" + tmpH) +
				":" +
				(tmpMin > 9 ? ""+tmpMin : "0" + tmpMin);			
				break;
			case FMT_YYYYMMDDHHMMSS:
				res = (tmpY > 9 ? ""+tmpY : "000" + tmpY) +
				(tmpM > 9 ? ""+tmpM : "0" + tmpM) +
				(tmpD > 9 ? ""+tmpD : "0" + tmpD) +
				(tmpH > 9 ? ""+tmpH : "0" + tmpH) +
				(tmpMin > 9 ? ""+tmpMin : "0" + tmpMin) +
				(tmpSec > 9 ? ""+tmpSec : "0" + tmpSec);
				break;
			case FMT_ICALENDAR:
				res = (tmpY > 9 ? ""+tmpY : "000" + tmpY) +
				(tmpM > 9 ? ""+tmpM : "0" + tmpM) +
				(tmpD > 9 ? ""+tmpD : "0" + tmpD) +
			        'T' +
				(tmpH > 9 ? ""+tmpH : "0" + tmpH) +
				(tmpMin > 9 ? ""+tmpMin : "0" + tmpMin) +
				(tmpSec > 9 ? ""+tmpSec : "0" + tmpSec) + 
				'Z';
				break;
		}
		
		return res;
	}

	/**
	 * Writes YYYYMMDDhhmmss with the year unpadded and maps each digit d to 9 - d, the form
	 * FMT_NINER reads back; month 03 becomes 96.
	 */
	public String get9Compl() {
		byte[] a9 = ((year + (mon > 9 ? "" + mon : "0" + mon) + 
		  (day > 9 ? "" + day : "0" + day) + 
			(hour > 9 ? "" + hour : "0" + hour) + 
			(min > 9 ? "" + min : "0" + min) +
			(sec > 9 ? "" + sec : "0" + sec))).getBytes();
		
		for (int i = 0; i < a9.length; i++) a9[i] = (byte)(105 - a9[i]);
		
		return new String(a9);
	}

	public boolean isLeapYear() {
		return isLeap(year);
	}
	
	/**
	 * Counts days including the current one, from 730486 at the start of 2000 for later years and
	 * from year 0 otherwise. 1 January 2000 gives 730487, which the int constructor maps back.
	 */
	public int getDayNum() {
		int res = 0;
		int pos = 0;
		if (year >= 2000) {
			pos = 2000;
			res = 730486; // day offset used for dates from the year 2000 on
		}
		
		for(int i = pos; i < year; i++) res += isLeap(i) ? 366 : 365;
		for(int i = 1; i < mon; i++) res += daysInMonth(i);
		
		return (res += day);
	}
	
	/**
	 * Adds every earlier month's length to the day, so 1 March of a leap year is 1 + 29 + 31 = 61.
	 */
	public int getDayOfYear() {
		int day = this.day;
		int i = mon;
		
		while (--i > 0) day += daysInMonth(i);
		
		return day;
	}	
	
	public int getDaysOfMonth() {
		return daysInMonth(mon);
	}

	/**
	 * Index 0 is padding so months 1 to 12 index directly. The leap flag comes from this.year
	 * rather than a parameter, so year must be set first.
	 */
	private int daysInMonth(int m) {
		int [] []monthDays = {{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}, {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};
		return monthDays[isLeapYear() ? 1 : 0][m];
	}

	/**
	 * Gregorian rule: every fourth year, except centuries not divisible by 400; 1900 is not a leap
	 * year, 2000 is.
	 */
	private static boolean isLeap(int y) {
		if ((y % 4) == 0) {
			if ((y % 100) != 0) return true;
			if ((y % 400) == 0) return true;
		}  
		return false;
	}
	
	/**
	 * Minutes from the start of year 0 to this date and time, ignoring seconds; year 0 counts as
	 * leap. A day of zero or below adds (day - 1) days, and a negative hour subtracts its minutes.
	 */
	public long getMinFromDateTime() {
		long res = 0;
		for (int f = 0; f < year; f++) {
			res += isLeap(f) ? 366 * MIN_DAY : 365 * MIN_DAY;
		}

		for (int f = 1; f < mon; f++) res += (daysInMonth(f) * MIN_DAY);
		
		if (day > 0) for (int f = 1; f < day; f++) res += MIN_DAY;
		else res += (day - 1) * MIN_DAY;
		
		if (hour > 0) for (int f = 0; f < hour; f++) res += MIN_HOUR;
		else res += hour * MIN_HOUR;
		
		res += min;
		return res;
	}
}
