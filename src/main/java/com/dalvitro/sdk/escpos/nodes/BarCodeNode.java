/*
 * Turns a barcode element's attributes into a BarCode setup and writes the element's text with it
 * through EscPos. Each getter reads one attribute and maps a missing or unrecognised value to a
 * default, so bad values fall back rather than fail.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.barcode.BarCode;

import java.io.IOException;

public class BarCodeNode extends EscPosNode {

	public BarCode.BarCodeSystem getType() {
		// Matching is exact and case-sensitive, so "UPCA" or any unlisted name falls through to
		// CODE128.
		String type = getStringAttribute("type", "code128");
		switch (type) {
			case "upca": return BarCode.BarCodeSystem.UPCA;
			case "upca_b": return BarCode.BarCodeSystem.UPCA_B;
			case "upce_a": return BarCode.BarCodeSystem.UPCE_A;
			case "upce_b": return BarCode.BarCodeSystem.UPCE_B;
			case "jan13_a": return BarCode.BarCodeSystem.JAN13_A;
			case "jan13_b": return BarCode.BarCodeSystem.JAN13_B;
			case "jan8_a": return BarCode.BarCodeSystem.JAN8_A;
			case "jan8_b": return BarCode.BarCodeSystem.JAN8_B;
			case "code39_a": return BarCode.BarCodeSystem.CODE39_A;
			case "code39_b": return BarCode.BarCodeSystem.CODE39_B;
			case "itf_a": return BarCode.BarCodeSystem.ITF_A;
			case "itf_b": return BarCode.BarCodeSystem.ITF_B;
			case "codabar_a": return BarCode.BarCodeSystem.CODABAR_A;
			case "codabar_b": return BarCode.BarCodeSystem.CODABAR_B;
			case "code93_default": return BarCode.BarCodeSystem.CODE93_Default;
			case "code128":
			default : return BarCode.BarCodeSystem.CODE128;
		}
	}

	public int getWidth() {
		// A missing or non-numeric width such as "2px" falls back to 2; the same rule gives height
		// 40.
		return getIntAttribute("width", 2);
	}

	public int getHeight() {
		return getIntAttribute("height", 40);
	}

	public BarCode.BarCodeHRIPosition getHRIPosition() {
		// A missing hriPosition means below the code, but any unrecognised value, such as "below",
		// gives NotPrinted_Default.
		String hriPosition = getStringAttribute("hriPosition", "below-bar-code");
		switch (hriPosition) {
			case "below-bar-code": return BarCode.BarCodeHRIPosition.BelowBarCode;
			case "above-bar-code": return BarCode.BarCodeHRIPosition.AboveBarCode;
			case "above-and-below-bar-code": return BarCode.BarCodeHRIPosition.AboveAndBelowBarCode;
			case "not-printed":
			default: return BarCode.BarCodeHRIPosition.NotPrinted_Default;
		}
	}

	public BarCode.BarCodeHRIFont getBarCodeHRIFont() {
		// Only uppercase A, B and C are matched, so "b" yields font A.
		String hriFont = getStringAttribute("hriFont", "A");
		switch (hriFont) {
			case "A": return BarCode.BarCodeHRIFont.Font_A_Default;
			case "B": return BarCode.BarCodeHRIFont.Font_B;
			case "C": return BarCode.BarCodeHRIFont.Font_C;
			default: return BarCode.BarCodeHRIFont.Font_A_Default;
		}
	}

	public BarCode getBarCode() {
		// Reads all five attributes afresh on each call, so attribute changes made after parsing
		// take effect on the next write.
		return new BarCode().setJustification(getJustificationAttribute()).setSystem(getType()).setBarCodeSize(getWidth(), getHeight()).setHRIPosition(getHRIPosition()).setHRIFont(getBarCodeHRIFont());
	}

	@Override
	public void writeTo(EscPos escPos) throws IOException {
		// The text is trimmed unless the element sets trim="false".
		escPos.write(getContent(), getBarCode());
	}
}
