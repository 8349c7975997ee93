/*
 * Writes a paper cut: mode "full" gives a full cut, and any other or missing value gives a partial
 * cut.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

public class CutNode extends EscPosNode {

	public EscPos.CutMode getCutMode() {
		String mode = getStringAttribute("mode", "part");
		if (mode.equals("full")) {
			return EscPos.CutMode.FULL;
		}
		return EscPos.CutMode.PART;
	}

	@Override
	public void writeTo(EscPos escPos) throws IOException {
		escPos.cut(getCutMode());
	}
}
