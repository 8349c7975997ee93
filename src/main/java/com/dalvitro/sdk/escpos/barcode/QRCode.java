package com.dalvitro.sdk.escpos.barcode;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * QR code: ESC a, then GS ( k functions 165 (model), 167 (module size), 169 (error correction),
 * 180 (store the UTF-8 data) and 181 (print).
 */
public class QRCode implements ItBarCode {

	public enum QRModel {
		_1_Default(49), _2(50);
		public final int value;
		QRModel(int value) {this.value = value;}
	}

	public enum QRErrorCorrectionLevel {
		QR_ECLEVEL_L(48), QR_ECLEVEL_M_Default(49), QR_ECLEVEL_Q(50), QR_ECLEVEL_H(51);
		public final int value;
		QRErrorCorrectionLevel(int value) {this.value = value;}
	}

	protected EscPos.Justification justification = EscPos.Justification.Left_Default;
	protected QRModel model = QRModel._1_Default;
	protected QRErrorCorrectionLevel errorCorrectionLevel = QRErrorCorrectionLevel.QR_ECLEVEL_M_Default;
	/** Module size in dots, 1 to 16. */
	protected int size = 3;

	public QRCode setJustification(EscPos.Justification justification) { this.justification = justification; return this; }

	public QRCode setModel(QRModel model) { this.model = model; return this; }

	public QRCode setErrorCorrectionLevel(QRErrorCorrectionLevel errorCorrectionLevel) { this.errorCorrectionLevel = errorCorrectionLevel; return this; }

	public QRCode setSize(int size) { this.size = size; return this; }

	@Override
	public byte[] getBytes(String data) {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		int len = bytes.length + 3;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(27); baos.write('a'); baos.write(justification.value);
		write(baos, 29, '(', 'k', 4, 0, 49, 65, model.value, 0);
		write(baos, 29, '(', 'k', 3, 0, 49, 67, size);
		write(baos, 29, '(', 'k', 3, 0, 49, 69, errorCorrectionLevel.value);
		write(baos, 29, '(', 'k', len & 0xFF, (len >> 8) & 0xFF, 49, 80, 48);
		baos.write(bytes, 0, bytes.length);
		write(baos, 29, '(', 'k', 3, 0, 49, 81, 48);
		return baos.toByteArray();
	}

	static void write(ByteArrayOutputStream baos, int... bytes) {
		for (int b : bytes) baos.write(b);
	}
}
