/*
 * Prints the element's text as a QR code. Each write builds a QRCode config from the size,
 * errorCorrectionLevel, model and justification attributes.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.barcode.QRCode;
import com.dalvitro.sdk.escpos.barcode.QRCode.QRErrorCorrectionLevel;
import com.dalvitro.sdk.escpos.barcode.QRCode.QRModel;

import java.io.IOException;

public class QrCodeNode extends EscPosNode {

    public int getSize() {
        // Size defaults to 3 and is passed on with no range check here.
        return getIntAttribute("size", 3);
    }

    public QRErrorCorrectionLevel getErrorCorrectionLevel() {
        final String level = getStringAttribute("errorCorrectionLevel", "M");
        // Only upper-case L, M, Q and H match; lower case or any other string gives M, the
        // default.
        switch (level) {
            case "L":
                return QRErrorCorrectionLevel.QR_ECLEVEL_L;
            case "M":
                return QRErrorCorrectionLevel.QR_ECLEVEL_M_Default;
            case "Q":
                return QRErrorCorrectionLevel.QR_ECLEVEL_Q;
            case "H":
                return QRErrorCorrectionLevel.QR_ECLEVEL_H;
            default:
                return QRErrorCorrectionLevel.QR_ECLEVEL_M_Default;
        }
    }

    public QRModel getModel() {
        final int model = getIntAttribute("model", 1);
        // Model 2 must be asked for explicitly; 1, a missing attribute or any other number, e.g.
        // 3, yields model 1.
        switch (model) {
            case 1:
                return QRModel._1_Default;
            case 2:
                return QRModel._2;
            default:
                return QRModel._1_Default;
        }
    }

    public QRCode getQRCode() {
        return new QRCode()
                .setJustification(getJustificationAttribute())
                .setErrorCorrectionLevel(getErrorCorrectionLevel())
                .setSize(getSize())
                .setModel(getModel());
    }

    @Override
    public void writeTo(EscPos pos) throws IOException {
        pos.write(getContent(), getQRCode());
    }
}
