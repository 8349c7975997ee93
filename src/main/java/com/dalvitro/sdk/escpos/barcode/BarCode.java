package com.dalvitro.sdk.escpos.barcode;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 1D barcode: ESC a, GS H, GS f, GS w, GS h, then GS k. The _A systems use GS k function A (data
 * ended by NUL), the others function B (data preceded by its length).
 */
public class BarCode implements ItBarCode {

	public enum BarCodeSystem {
		UPCA(0), UPCA_B(65), UPCE_A(1), UPCE_B(66), JAN13_A(2), JAN13_B(67), JAN8_A(3), JAN8_B(68),
		CODE39_A(4), CODE39_B(69), ITF_A(5), ITF_B(70), CODABAR_A(6), CODABAR_B(71), CODE93_Default(72), CODE128(73);
		public final int value;
		BarCodeSystem(int value) {this.value = value;}
	}

	public enum BarCodeHRIPosition {
		NotPrinted_Default(48), AboveBarCode(49), BelowBarCode(50), AboveAndBelowBarCode(51);
		public final int value;
		BarCodeHRIPosition(int value) {this.value = value;}
	}

	public enum BarCodeHRIFont {
		Font_A_Default(48), Font_B(49), Font_C(50);
		public final int value;
		BarCodeHRIFont(int value) {this.value = value;}
	}

	protected EscPos.Justification justification = EscPos.Justification.Left_Default;
	protected BarCodeSystem system = BarCodeSystem.CODE93_Default;
	protected int width = 2;
	protected int height = 162;
	protected BarCodeHRIPosition hriPosition = BarCodeHRIPosition.NotPrinted_Default;
	protected BarCodeHRIFont hriFont = BarCodeHRIFont.Font_A_Default;

	public BarCode setJustification(EscPos.Justification justification) { this.justification = justification; return this; }

	public BarCode setSystem(BarCodeSystem system) { this.system = system; return this; }

	/**
	 * @param width module width in dots (2 to 6)
	 * @param height bar height in dots (1 to 255)
	 */
	public BarCode setBarCodeSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public BarCode setHRIPosition(BarCodeHRIPosition hriPosition) { this.hriPosition = hriPosition; return this; }

	public BarCode setHRIFont(BarCodeHRIFont hriFont) { this.hriFont = hriFont; return this; }

	@Override
	public byte[] getBytes(String data) {
		// CODE128 data starts with its code set; "{B" (printable ASCII) is used when none is given.
		if (system == BarCodeSystem.CODE128 && !data.startsWith("{")) data = "{B" + data;
		byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(27); baos.write('a'); baos.write(justification.value);
		baos.write(29); baos.write('H'); baos.write(hriPosition.value);
		baos.write(29); baos.write('f'); baos.write(hriFont.value);
		baos.write(29); baos.write('w'); baos.write(width);
		baos.write(29); baos.write('h'); baos.write(height);
		baos.write(29); baos.write('k'); baos.write(system.value);
		if (system.value < 65) {
			baos.write(bytes, 0, bytes.length);
			baos.write(0);
		} else {
			baos.write(bytes.length);
			baos.write(bytes, 0, bytes.length);
		}
		return baos.toByteArray();
	}
}
