/*
 * Builds two Joda-Time period formatters whose unit words come from UIProperties keys prefixed
 * with the given locale, then prints each period with one of them. The first formatter covers
 * years, months and days, and the second covers hours, minutes and seconds. format picks the date
 * formatter whenever any calendar field is positive.
 */
package com.ralretia.util;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartPeriodFormatter {
	private final static Logger log = LoggerFactory.getLogger(SmartPeriodFormatter.class);
	
	private PeriodFormatter daysFormatter;
	private PeriodFormatter hoursFormatter;
	
	public SmartPeriodFormatter(UIProperties strings,String locale) {
		// With printZeroRarelyLast, zero fields are left out, but the last field (days) is still
		// printed when every field is zero. Each suffix pair uses the singular form for a value of
		// 1 and the plural form otherwise.
		daysFormatter = new PeriodFormatterBuilder()
			     .printZeroRarelyLast()
			     .appendYears()
			     .appendSuffix(" " + strings.get(locale+".smart_period.year"),
			                   " " + strings.get(locale+".smart_period.years"))
			     .appendSeparator(", ")
			     .appendMonths()
			     .appendSuffix(" " + strings.get(locale+".smart_period.month"),
			                   " " + strings.get(locale+".smart_period.months"))
			     .appendSeparator(" " + strings.get(locale+".smart_period.and")+" ")
			     .appendDays()
			     .appendSuffix(" " + strings.get(locale+".smart_period.day"),
			                   " " + strings.get(locale+".smart_period.days"))
			     .toFormatter();
 
		hoursFormatter = new PeriodFormatterBuilder()
		     .printZeroRarelyLast()
		     .appendHours()
		     .appendSuffix(" "+strings.get(locale+".smart_period.hour"),
		         " "+strings.get(locale +".smart_period.hours"))
		     .appendSeparator(", ")
		     .appendMinutes()
		     .appendSuffix(" "+strings.get(locale+".smart_period.minute"),
		         " "+strings.get(locale+".smart_period.minutes"))
		     .appendSeparator(" "+strings.get(locale+".smart_period.and")+" ")
		     .appendSeconds()
		     .appendSuffix(" "+strings.get(locale+".smart_period.second"),
		         " "+strings.get(locale +".smart_period.seconds"))
		     .toFormatter();
		 
	}
	
	/**
	 * Example: 2 hours 5 minutes has no positive year, month or day, so it uses hoursFormatter. 1
	 * day 3 hours uses daysFormatter, which prints only the day.
	 */
	public String format(Period p) {
		return p.getYears()>0 || p.getMonths()>0 || p.getDays()>0 ? daysFormatter.print(p) : hoursFormatter.print(p);
	}
	
	
}
