/*
 * Tests UIProperties read from a UTF-8 stream: include lines, macros filled in by usemacro,
 * fallback lookups through default keys, escapes and comma lists. SmartPeriodFormatter then takes
 * its words from loaded strings, and CurrencyFormatter is checked for two locales.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Currency;
import java.util.Locale;

import org.joda.time.Period;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesTest {
	private static UIProperties load(String text) throws IOException {
		return new UIProperties(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8");
	}

	@Test
	void includesMacrosDefaultsAndEscapes(@TempDir Path dir) throws Exception {
		Path included = dir.resolve("sizes.properties");
		Files.writeString(included, "# sizes\nbutton.width = 120\n");
		// The include of a missing file does not fail the load; the remaining assertions still
		// pass. The macro body uses %1$s and %2$s, which usemacro fills with "name" and "Your
		// name".
		UIProperties props = load(String.join("\n",
				"include \"" + included + "\"",
				"include \"" + dir.resolve("missing.properties") + "\"",
				"macro \"field\"",
				"%1$s.label=%2$s",
				"%1$s.visible=yes",
				"endmacro",
				"usemacro \"field, name, Your name\"",
				"default.button.height=30",
				"ok.height=20",
				"ratio=0.5",
				"list=a, b,c",
				"tab=a\\tb",
				"accent=caf\\u00e9",
				"! a comment=no",
				"includeHidden=true",
				"dir=/tmp/\\"));
		// A key that merely starts with "include" is read as an ordinary property, not as a
		// directive.
		assertTrue(props.getBoolean("includeHidden"));
		assertEquals("/tmp/\\", props.getString("dir"));
		assertEquals(120, props.getInt("button.width", 0));
		assertEquals("Your name", props.getString("name.label"));
		assertTrue(props.getBoolean("name.visible"));
		// Only the expanded keys are stored, not the template lines of the macro.
		assertFalse(props.containsKey("%1$s.label"));
		// Lookup order, traced: ok.height gives 20; cancel has no own key, so
		// default.button.height gives 30; for category label neither exists, so the given default
		// 7 is returned.
		assertEquals(20, props.getInt("height", "ok", "button", 0));
		assertEquals(30, props.getInt("height", "cancel", "button", 0));
		assertEquals(7, props.getInt("height", "cancel", "label", 7));
		assertEquals(0.5f, props.getFloat("ratio", 0f));
		assertEquals(30.0, props.getDouble("height", "cancel", "button", 0.0));
		assertTrue(props.getBoolean("visible", "name", "field", false));
		// Values are split on commas and trimmed: "a, b,c" becomes three items. A missing key
		// yields an empty array rather than null.
		assertArrayEquals(new String[] {"a", "b", "c"}, props.getStrings("list"));
		assertEquals(0, props.getStrings("none").length);
		assertEquals("a\tb", props.getString("tab"));
		assertEquals("caf\u00e9", props.getString("accent"));
		// A line starting with "!" is a comment, like "#".
		assertNull(props.getString("! a comment"));

		assertThrows(IllegalArgumentException.class, () -> load("usemacro \"nothing, x\""));
		assertThrows(IllegalArgumentException.class, () -> load("bad=\\u00zz"));
		assertThrows(IllegalArgumentException.class, () -> load("bad=\\u00"));
	}

	@Test
	void periodsWordedFromLoadedStrings() throws Exception {
		UIProperties strings = load(String.join("\n",
				"fr.smart_period.year=an", "fr.smart_period.years=ans",
				"fr.smart_period.month=mois", "fr.smart_period.months=mois",
				"fr.smart_period.day=jour", "fr.smart_period.days=jours",
				"fr.smart_period.hour=heure", "fr.smart_period.hours=heures",
				"fr.smart_period.minute=minute", "fr.smart_period.minutes=minutes",
				"fr.smart_period.second=seconde", "fr.smart_period.seconds=secondes",
				"fr.smart_period.and=et"));
		SmartPeriodFormatter formatter = new SmartPeriodFormatter(strings, "fr");
		// With months present the hours are left out, while a period of hours, minutes and seconds
		// shows all three. The last two parts are joined by the "and" word and earlier parts by
		// commas. An empty period reads as zero in the plural word for seconds.
		assertEquals("1 mois et 2 jours", formatter.format(new Period().withMonths(1).withDays(2).withHours(5)));
		assertEquals("1 heure, 30 minutes et 5 secondes", formatter.format(new Period().withHours(1).withMinutes(30).withSeconds(5)));
		assertEquals("0 secondes", formatter.format(new Period()));
		assertEquals("2 mois", formatter.format(new Period().withMonths(2).withHours(3)));
	}

	@Test
	void currency() {
		assertEquals("$1,234.50", new CurrencyFormatter(Currency.getInstance("USD"), Locale.US).format(1234.5));
		String euros = new CurrencyFormatter(Currency.getInstance("EUR"), Locale.GERMANY).format(new BigDecimal("1234.5"));
		// Only the start and the end are checked, leaving open what separates the amount from the
		// euro sign.
		assertTrue(euros.startsWith("1.234,50") && euros.endsWith("\u20ac"), euros);
	}
}
