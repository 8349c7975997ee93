package com.dalvitro.sdk.escpos.barcode;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * PDF417: ESC a, then GS ( k functions 065 (columns), 066 (rows), 067 (module width), 068 (row
 * height), 069 (error correction level), 070 (standard or truncated), 080 (store the data) and
 * 081 (print).
 */
public class PDF417 implements ItBarCode {

	public enum PDF417ErrorLevel {
		_0(48), _1_Default(49), _2(50), _3(51), _4(52), _5(53), _6(54), _7(55), _8(56);
		public final int value;
		PDF417ErrorLevel(int value) {this.value = value;}
	}

	public enum PDF417Option {
		Standard_Default(0), Truncated(1);
		public final int value;
		PDF417Option(int value) {this.value = value;}
	}

	protected EscPos.Justification justification = EscPos.Justification.Left_Default;
	protected PDF417ErrorLevel errorLevel = PDF417ErrorLevel._1_Default;
	/** 0 lets the printer choose. */
	protected int numberOfColumns;
	protected int numberOfRows;
	/** Module width (2 to 8) and row height (2 to 8, times the module width), in dots. */
	protected int width = 3;
	protected int height = 3;
	protected PDF417Option option = PDF417Option.Standard_Default;

	public PDF417 setJustification(EscPos.Justification justification) { this.justification = justification; return this; }

	public PDF417 setErrorLevel(PDF417ErrorLevel errorLevel) { this.errorLevel = errorLevel; return this; }

	public PDF417 setNumberOfColumns(int numberOfColumns) { this.numberOfColumns = numberOfColumns; return this; }

	public PDF417 setNumberOfRows(int numberOfRows) { this.numberOfRows = numberOfRows; return this; }

	public PDF417 setWidth(int width) { this.width = width; return this; }

	public PDF417 setHeight(int height) { this.height = height; return this; }

	public PDF417 setOption(PDF417Option option) { this.option = option; return this; }

	@Override
	public byte[] getBytes(String data) {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		int len = bytes.length + 3;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(27); baos.write('a'); baos.write(justification.value);
		QRCode.write(baos, 29, '(', 'k', 3, 0, 48, 65, numberOfColumns);
		QRCode.write(baos, 29, '(', 'k', 3, 0, 48, 66, numberOfRows);
		QRCode.write(baos, 29, '(', 'k', 3, 0, 48, 67, width);
		QRCode.write(baos, 29, '(', 'k', 3, 0, 48, 68, height);
		QRCode.write(baos, 29, '(', 'k', 4, 0, 48, 69, 48, errorLevel.value);
		QRCode.write(baos, 29, '(', 'k', 3, 0, 48, 70, option.value);
		QRCode.write(baos, 29, '(', 'k', len & 0xFF, (len >> 8) & 0xFF, 48, 80, 48);
		baos.write(bytes, 0, bytes.length);
		QRCode.write(baos, 29, '(', 'k', 3, 0, 48, 81, 48);
		return baos.toByteArray();
	}
}
