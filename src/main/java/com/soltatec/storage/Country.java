package com.soltatec.storage;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * International calling codes (ITU-T E.164): 1 and 7 have one digit, those listed here two, all
 * others three.
 */
public final class Country {

	private static final List<String> CODES_2 = Arrays.asList(
			"20", "27", "30", "31", "32", "33", "34", "36", "39", "40", "41", "43", "44", "45", "46",
			"47", "48", "49", "51", "52", "53", "54", "55", "56", "57", "58", "60", "61", "62", "63",
			"64", "65", "66", "81", "82", "84", "86", "90", "91", "92", "93", "94", "95", "98");

	private static final Pattern INTERNATIONAL = Pattern.compile("^\\s*\\+(\\d{1,3})");

	/**
	 * The calling code a number written in international form starts with, e.g. "+52" for
	 * "+52 55 1234 5678"; null for a number without its "+" code.
	 */
	public static String findPhoneCodeByNumber(String number) {
		if (number == null) return null;
		Matcher m = INTERNATIONAL.matcher(number);
		if (!m.find()) return null;
		String digits = m.group(1);
		if (digits.startsWith("1") || digits.startsWith("7")) return "+" + digits.charAt(0);
		if (digits.length() >= 2 && CODES_2.contains(digits.substring(0, 2))) return "+" + digits.substring(0, 2);
		return digits.length() == 3 ? "+" + digits : null;
	}
}
