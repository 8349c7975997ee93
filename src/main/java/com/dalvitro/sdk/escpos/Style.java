package com.dalvitro.sdk.escpos;

import java.io.ByteArrayOutputStream;

/**
 * Full text style: font (ESC M), size (GS !), underline (ESC -), bold (ESC E), double strike
 * (ESC G), white on black (GS B), justification (ESC a) and line spacing (ESC 2 or ESC 3 n).
 */
public class Style implements ItStyle {

	public enum FontName {
		Font_A_Default(48), Font_B(49), Font_C(50);
		public final int value;
		FontName(int value) {this.value = value;}
	}

	/** Character magnification 1 to 8, value is the GS ! nibble. */
	public enum FontSize {
		_1(0), _2(1), _3(2), _4(3), _5(4), _6(5), _7(6), _8(7);
		public final int value;
		FontSize(int value) {this.value = value;}
	}

	public enum Underline {
		None_Default(48), OneDotThick(49), TwoDotThick(50);
		public final int value;
		Underline(int value) {this.value = value;}
	}

	protected FontName fontName = FontName.Font_A_Default;
	protected FontSize fontWidth = FontSize._1;
	protected FontSize fontHeight = FontSize._1;
	protected Underline underline = Underline.None_Default;
	protected EscPos.Justification justification = EscPos.Justification.Left_Default;
	/** 0 keeps the printer's default line spacing. */
	protected int lineSpacing;
	protected boolean doubleStrike, bold, inverse;

	public Style setFontName(FontName fontName) { this.fontName = fontName; return this; }

	public Style setFontSize(FontSize fontWidth, FontSize fontHeight) {
		this.fontWidth = fontWidth;
		this.fontHeight = fontHeight;
		return this;
	}

	public Style setUnderline(Underline underline) { this.underline = underline; return this; }

	public Style setJustification(EscPos.Justification justification) { this.justification = justification; return this; }

	public Style setLineSpacing(int lineSpacing) { this.lineSpacing = lineSpacing; return this; }

	public Style setDoubleStrike(boolean doubleStrike) { this.doubleStrike = doubleStrike; return this; }

	public Style setBold(boolean bold) { this.bold = bold; return this; }

	public Style setInverse(boolean inverse) { this.inverse = inverse; return this; }

	@Override
	public byte[] getConfigBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(27); baos.write('M'); baos.write(fontName.value);
		baos.write(29); baos.write('!'); baos.write(fontWidth.value << 4 | fontHeight.value);
		baos.write(27); baos.write('-'); baos.write(underline.value);
		baos.write(27); baos.write('E'); baos.write(bold ? 1 : 0);
		baos.write(27); baos.write('G'); baos.write(doubleStrike ? 1 : 0);
		baos.write(29); baos.write('B'); baos.write(inverse ? 1 : 0);
		baos.write(27); baos.write('a'); baos.write(justification.value);
		if (lineSpacing > 0) {
			baos.write(27); baos.write('3'); baos.write(lineSpacing & 0xFF);
		} else {
			baos.write(27); baos.write('2');
		}
		return baos.toByteArray();
	}
}
