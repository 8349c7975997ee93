/*
 * Converts lengths between printer dots and millimetres or inches at a given dpi, with millimetres
 * going through inches at 25.4 per inch.
 */
package com.dalvitro.sdk;

public enum Unit {
	/**
	 * At 203 dpi, 10 mm gives 10 / 25.4 * 203 ≈ 79.9, which rounds to 80 dots.
	 */
	MM {@Override public float fromDots(int dots, int dpi) {return ((float)dots) / ((float)dpi) * 25.4f;} @Override public int	toDots(float mm, int dpi) {return Math.round(mm / 25.4f * (float)dpi);}},
	INCH {@Override public float fromDots(int dots, int dpi) {return (float)dots / (float)dpi;} @Override public int	toDots(float inch, int dpi) {return Math.round(inch * (float)dpi);}};

	abstract public int   toDots(float value, int dpi);
	abstract public float fromDots(int dots, int dpi);
}
