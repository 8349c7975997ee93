/*
 * Renders one TSPL QRCODE line from a position and content, plus chainable settings for error
 * correction, cell width, mode, rotation, model and mask. Position and content are fixed at
 * construction. Each setter replaces one field and returns the same object. getTsplCommand reads
 * the current values on every call, so changes made after adding the element to a TsplLabel still
 * appear in later output.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * TSPL QrCode element
 */
public class TsplQrCode extends TsplElement {

    /**
     * Error correction level
     */
    public enum QRErrorCorrectionLevel {
        H("H"),
        Q("Q"),
        M("M"),
        L("L");

        public final String value;
        QRErrorCorrectionLevel(String value) { this.value = value; }
    }

    /**
     * QR code model
     */
    public enum QRCodeModel {
        _1("M1"),
        _2("M2");

        public String value;
        QRCodeModel(String value) {
            this.value = value;
        }
    }

    /**
     * Mask pattern of the QR code
     */
    public enum QRCodeMask {
        S0("S0"),
        S1("S1"),
        S2("S2"),
        S3("S3"),
        S4("S4"),
        S5("S5"),
        S6("S6"),
        S7("S7"),
        S8("S8");

        public String value;

        QRCodeMask(String value) {
            this.value = value;
        }
    }

    /**
     * QRCODE operating mode
     */
    public enum QRMode {
        AUTO("A"),
        MANUAL("M");

        public final String value;
        QRMode(String value) { this.value = value; }
    }

    /**
     * The defaults are level M, cell width 4, automatic mode, no rotation, model M2 and mask S7.
     */
    protected QRErrorCorrectionLevel errorCorrectionLevel = QRErrorCorrectionLevel.M;
    protected final int x;
    protected final int y;
    protected int cellWidth = 4;
    protected QRMode mode = QRMode.AUTO;
    protected Rotation rotation = Rotation._0;
    protected QRCodeModel model = QRCodeModel._2;
    protected QRCodeMask mask = QRCodeMask.S7;
    protected final String content;

    public TsplQrCode(int x, int y, String content) {
        this.x = x;
        this.y = y;
        this.content = content;
    }

    public QRErrorCorrectionLevel getErrorCorrectionLevel() {
        return errorCorrectionLevel;
    }

    public TsplQrCode setErrorCorrectionLevel(QRErrorCorrectionLevel errorCorrectionLevel) {
        this.errorCorrectionLevel = errorCorrectionLevel;

        return this;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public TsplQrCode setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;

        return this;
    }

    public QRMode getMode() {
        return mode;
    }

    public TsplQrCode setMode(QRMode mode) {
        this.mode = mode;

        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public TsplQrCode setRotation(Rotation rotation) {
        this.rotation = rotation;

        return this;
    }

    public QRCodeModel getModel() {
        return model;
    }

    public TsplQrCode setModel(QRCodeModel model) {
        this.model = model;

        return this;
    }

    public QRCodeMask getMask() {
        return mask;
    }

    public TsplQrCode setMask(QRCodeMask mask) {
        this.mask = mask;

        return this;
    }

    @Override
    public byte[] getTsplCommand() throws IOException {
        // Each enum contributes its value string, and arguments are separated by ", ". With the
        // defaults, new TsplQrCode(5, 6, "hi") gives QRCODE 5, 6, M, 4, A, 0, M2, S7, "hi".
        // Content passes through escape, which rewrites each double quote as \["] so it cannot
        // close the quoted argument. A null enum setting throws NullPointerException here.
        return ("QRCODE " + x + ", " + y +
                ", " + errorCorrectionLevel.value +
                ", " + cellWidth +
                ", " + mode.value +
                ", " + rotation.value +
                ", " + model.value +
                ", " + mask.value +
                ", \"" + escape(content) + "\"").getBytes(StandardCharsets.UTF_8);
    }
}
