package com.dalvitro.sdk.utils;

/**
 * Kleine requisitenkiste für allgemein Methoden. (Utils )
 */
public final class Utils {

	/**
	 * Gibt true zurück wenn der String null oder leer ist, ansonsten false
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Invertiert den Inhalt eines Array von vom bis zum-1
	 */
	public static <V> void reverse(V[] arrays, int vom, int zum) {
		if (arrays == null)
			return;
		if (vom < 0)
			vom = 0;
		// Swaps in place from vom up to zum-1, with zum clamped to the length. For example,
		// {a,b,c,d} with 1,3 gives {a,c,b,d}.
		for (int i = Math.min(arrays.length, zum) - 1; i > vom; i--, vom++) {
			V tmp = arrays[i];
			arrays[i] = arrays[vom];
			arrays[vom] = tmp;
		}
	}

	/**
	 * Invertiert den Inhalt eines Array
	 */
	public static <V> void reverse(V[] arrays) {
		reverse(arrays, 0, arrays.length);
	}

	/**
	 * Verbindet die Elemente des Iteratable zu einem String
	 */
	public static <V> String join(Iterable<V> col, String joinstring) {
		StringBuilder ret = new StringBuilder();
		int i = 0;
		for (V v : col) {
			if (i++ > 0)
				ret.append(joinstring);
			// Null elements appear as "null".
			ret.append(String.valueOf(v));
		}
		return ret.toString();
	}

	/**
	 * Verbindet die Elemente des Arrays mit einem Joinstring
	 */
	public static String join(Object[] arr, String joinstring) {
		StringBuilder ret = new StringBuilder();
		int i = 0;
		for (Object v : arr) {
			if (i++ > 0)
				ret.append(joinstring);
			ret.append(String.valueOf(v));
		}
		return ret.toString();
	}

	/**
	 * Rundet die Nachkommastellen
	 */
	public static double roundAvoid(double value, int places) {
		// For example, 3.14159 with 2 places gives 314.159, which rounds to 314, so 3.14.
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}

	/**
	 * Warte milisekunden.
	 */
	public static void delay(long miliseconds) {
		try {
			// An interrupt ends the wait early and the thread's interrupt flag is set again.
			Thread.sleep(miliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
