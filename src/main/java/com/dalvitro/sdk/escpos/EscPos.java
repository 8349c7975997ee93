package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.escpos.barcode.ItBarCode;
import com.dalvitro.sdk.escpos.image.ImageConfig;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes ESC/POS commands to a stream. Text is encoded with charsetName, the platform default
 * charset unless one is set.
 */
public class EscPos {

	/** Value written after ESC a. */
	public enum Justification {
		Left_Default(48), Center(49), Right(50);
		public final int value;
		Justification(int value) {this.value = value;}
	}

	/** Value written after GS V. */
	public enum CutMode {
		FULL(48), PART(49);
		public final int value;
		CutMode(int value) {this.value = value;}
	}

	protected final OutputStream outputStream;
	protected String charsetName;

	public EscPos(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	/**
	 * A null or empty name keeps the platform default charset.
	 */
	public EscPos setCharsetName(String charsetName) {
		this.charsetName = charsetName;
		return this;
	}

	public EscPos write(byte[] bytes) throws IOException {
		outputStream.write(bytes);
		return this;
	}

	public EscPos write(int oneByte) throws IOException {
		outputStream.write(oneByte);
		return this;
	}

	/** ESC @ */
	public EscPos init() throws IOException {
		return write(new byte[]{27, '@'});
	}

	/** GS L nL nH, in dots. */
	public EscPos setLeftMargin(int dots) throws IOException {
		return write(new byte[]{29, 'L', (byte) (dots & 0xFF), (byte) ((dots >> 8) & 0xFF)});
	}

	/** GS W nL nH, in dots. */
	public EscPos setPrintableWidth(int dots) throws IOException {
		return write(new byte[]{29, 'W', (byte) (dots & 0xFF), (byte) ((dots >> 8) & 0xFF)});
	}

	/** ESC d n, in steps of at most 255 lines. */
	public EscPos feed(int lines) throws IOException {
		while (lines > 0) {
			int n = Math.min(lines, 255);
			write(new byte[]{27, 'd', (byte) n});
			lines -= n;
		}
		return this;
	}

	/** GS V m */
	public EscPos cut(CutMode mode) throws IOException {
		return write(new byte[]{29, 'V', (byte) mode.value});
	}

	public EscPos write(String text, ItStyle style) throws IOException {
		write(style.getConfigBytes());
		return write(charsetName == null || charsetName.isEmpty() ? text.getBytes(Charset.defaultCharset()) : text.getBytes(charsetName));
	}

	public EscPos writeLF(String text, ItStyle style) throws IOException {
		write(text, style);
		return write('\n');
	}

	public EscPos write(String data, ItBarCode barCode) throws IOException {
		return write(barCode.getBytes(data));
	}

	public EscPos write(PixelImage image, ImageConfig config) throws IOException {
		return write(config.getBytes(image));
	}
}
