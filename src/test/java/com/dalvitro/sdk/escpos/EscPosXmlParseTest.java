package com.dalvitro.sdk.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 24: ESC/POS XML (text, feed, barcode, QR, image, cut) to the bytes the ESC/POS manual gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EscPosXmlParseTest {

    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    /** 8x2 PNG: row 0 black/white alternating (0xAA), row 1 all black (0xFF). */
    static String png8x2() {
        Bitmap bmp = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            bmp.setPixel(x, 0, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            bmp.setPixel(x, 1, Color.BLACK);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    @Test
    public void xmlBlocksBecomePrinterBytes() throws Exception {
        String text = "Tk:<EscPos><Init/><Text bold=\"true\" lf=\"false\">Ñ</Text><Feed lines=\"2\"/>"
                + "<BarCode type=\"code128\" hriPosition=\"not-printed\">AB</BarCode>"
                + "<QrCode size=\"4\">hi</QrCode>"
                + "<Image base64=\"" + png8x2() + "\" width=\"8\" filter=\"none\"/>"
                + "<Cut mode=\"full\"/></EscPos>";

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write("Tk:".getBytes());
        want.write(b(0x1B, '@'));
        // style: font A, size 1x1, no underline, bold, no double strike, no inverse, left, default spacing
        want.write(b(0x1B, 'M', 48, 0x1D, '!', 0, 0x1B, '-', 48, 0x1B, 'E', 1, 0x1B, 'G', 0, 0x1D, 'B', 0, 0x1B, 'a', 48, 0x1B, '2'));
        want.write(0xA5); // Ñ in code page 437
        want.write(b(0x1B, 'd', 2));
        want.write(b(0x1B, 'a', 48, 0x1D, 'H', 48, 0x1D, 'f', 48, 0x1D, 'w', 2, 0x1D, 'h', 40, 0x1D, 'k', 73, 4, '{', 'B', 'A', 'B'));
        want.write(b(0x1B, 'a', 48,
                0x1D, '(', 'k', 4, 0, 49, 65, 49, 0,
                0x1D, '(', 'k', 3, 0, 49, 67, 4,
                0x1D, '(', 'k', 3, 0, 49, 69, 49,
                0x1D, '(', 'k', 5, 0, 49, 80, 48, 'h', 'i',
                0x1D, '(', 'k', 3, 0, 49, 81, 48));
        want.write(b(0x1B, 'a', 48, 0x1D, 'v', '0', 0, 1, 0, 2, 0, 0xAA, 0xFF));
        want.write(b(0x1D, 'V', 48));

        String chars = EscPosXmlParse.parseXml(text, false).convertToEscPosCommands("CP437");
        assertArrayEquals(want.toByteArray(), chars.getBytes(StandardCharsets.ISO_8859_1));

        // Base64 form: each block replaced by the Base64 of its bytes, text outside kept
        String b64 = EscPosXmlParse.parseXml(text, false).convertToEscPosBase64();
        assertEquals("Tk:", b64.substring(0, 3));
        byte[] block = Base64.getDecoder().decode(b64.substring(3));
        assertArrayEquals(b(0x1B, '@'), java.util.Arrays.copyOf(block, 2));
        assertArrayEquals(b(0x1D, 'V', 48), java.util.Arrays.copyOfRange(block, block.length - 3, block.length));
    }
}
