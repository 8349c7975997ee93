/*
 * Holds a text style made of font, bold, double width and height, underline and justification, set
 * through chainable setters. getConfigBytes turns the style into two ESC/POS commands: a
 * print-mode byte built from bit flags, then a justification byte.
 */
package com.dalvitro.sdk.escpos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PrintModeStyle implements ItStyle {

	/** Font name, can be A or B default A */
	public enum FontName {
		Font_A_Default(0), Font_B(1);
		public  int value;
		FontName(int value) {this.value = value;}
	}

	protected PrintModeStyle.FontName fontName;
	protected boolean bold, doubleHeight, doubleWidth, underline;
	protected EscPos.Justification justification;

	public PrintModeStyle() {
		reset();
	}

	/**
	 * Copies each field of s through the setters, so s must not be null.
	 */
	public PrintModeStyle(PrintModeStyle s) {
		setFontName(s.fontName);
		setBold(s.bold);
		setFontSize(s.doubleWidth, s.doubleHeight);
		setUnderline(s.underline);
		setJustification(s.justification);
	}

	/**
	 * Restores font A, no emphasis, normal size, no underline and left justification; the
	 * no-argument constructor relies on this for its starting state.
	 */
	public final void reset() {
		fontName = PrintModeStyle.FontName.Font_A_Default;
		setBold(false);
		setFontSize(false, false);
		setUnderline(false);
		justification = EscPos.Justification.Left_Default;
	}

	public final PrintModeStyle setFontName(PrintModeStyle.FontName fontName) { this.fontName = fontName; return this; }

	public final PrintModeStyle setBold(boolean bold) { this.bold = bold; return this; }

	public final PrintModeStyle setFontSize(boolean doubleWidth, boolean doubleHeight) {
		this.doubleWidth = doubleWidth;
		this.doubleHeight = doubleHeight;
		return this;
	}

	public final PrintModeStyle setUnderline(boolean underline) {	this.underline = underline; return this; }

	public final PrintModeStyle setJustification(EscPos.Justification justification) { this.justification = justification; return this; }

	@Override
	public byte[] getConfigBytes() throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The flags are ORed onto the font value: font B with bold and underline gives 1 | 0x08 |
		// 0x80 = 0x89.
		int mode = fontName.value;
		if (bold)         mode |= 0x08;  // emphasized
		if (doubleHeight) mode |= 0x10;  // double height
		if (doubleWidth)  mode |= 0x20;  // double width
		if (underline)    mode |= 0x80;  // underline
		baos.write(27);            // ▩ ESC ! n
		baos.write(33);
		baos.write(mode);
		baos.write(27);                   // ▩ ESC a n
		baos.write(97);
		// The setters accept null, but fontName and justification must be non-null here or reading
		// their value throws.
		baos.write(justification.value);
		return baos.toByteArray();
	}
}
