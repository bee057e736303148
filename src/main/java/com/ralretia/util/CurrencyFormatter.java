/*
 * Formats amounts as currency text using the given locale's currency pattern and the given
 * currency. The constructor builds one formatter, which both format overloads reuse.
 */
package com.ralretia.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyFormatter {
	private DecimalFormat format;
	
	public CurrencyFormatter (Currency currency, Locale locale)
	{
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		symbols.setCurrency(currency);
		
		format = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
	    if (format instanceof DecimalFormat) {
	       format.setCurrency(currency);
	       // The replacement symbols carry the given currency, so the symbol shown follows that
	       // currency and not the locale's default.
	       format.setDecimalFormatSymbols(symbols);
	    }
	}
	
	public String format (BigDecimal money)
	{
		// The amount is converted to a double before formatting.
		return format.format(money.doubleValue());
	}
	
	public String format (double amount)
	{
		return format.format(amount);
	}
}
