package com.dalvitro.sdk.graphics;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.tspl.elements.TsplImage;
import com.dalvitro.sdk.zpl.ZplResize;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplLibImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.InflaterInputStream;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 26: images loaded, filtered, and turned into ZPL (hex, compressed, Z64) and TSPL bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelImageTest {
    static final int B = 0xFF000000, W = 0xFFFFFFFF;

    /** 10x3: row 0 alternating, row 1 black, row 2 white (10 is not a multiple of 8). */
    static int[][] pattern() {
        int[][] m = new int[3][10];
        for (int x = 0; x < 10; x++) {
            m[0][x] = x % 2 == 0 ? B : W;
            m[1][x] = B;
            m[2][x] = W;
        }
        return m;
    }

    static byte[] raster() { // the same, MSB first, 1 = black, rows padded to 2 bytes
        return new byte[]{(byte) 0xAA, (byte) 0x80, (byte) 0xFF, (byte) 0xC0, 0, 0};
    }

    @Test
    public void imageToZplHexAndBack() throws Exception {
        PixelImage img = PixelImageFactory.fromMatrix(pattern());
        assertArrayEquals(raster(), img.getRasterBytes(127));
        String code = new ZplHexImage(5, 7, img).getZplCode();
        assertTrue(code, code.startsWith("^FO5,7^GFA,6,6,2,"));
        PixelImage back = ZplResize.zplToImage(6, 2, code.substring("^FO5,7^GFA,6,6,2,".length()));
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 10; x++)
                assertEquals("pixel " + x + "," + y, pattern()[y][x], back.getRow(y)[x]);
    }

    @Test
    public void imageToZplZ64() throws Exception {
        String code = new ZplLibImage(0, 0, PixelImageFactory.fromMatrix(pattern())).getZplCode();
        String[] p = code.split(":");
        assertEquals("^FO0,0^GFA,6,6,2,", p[0]);
        assertEquals("Z64", p[1]);
        assertTrue(p[3], p[3].matches("[0-9a-fA-F]{4}"));
        byte[] inflated = new InflaterInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(p[2]))).readAllBytes();
        assertArrayEquals(raster(), inflated);
    }

    @Test
    public void tsplBitmap() {
        byte[] cmd = new TsplImage(10, 20, PixelImageFactory.fromMatrix(pattern())).getTsplCommand();
        byte[] head = "BITMAP 10,20,2,3,0,".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(head, Arrays.copyOf(cmd, head.length));
        assertEquals(head.length + 6, cmd.length);
    }

    @Test
    public void loadFromUriFileAndBase64() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        PixelImageFactory.fromMatrix(pattern()).saveImage(png);
        File f = File.createTempFile("img", ".png");
        try (OutputStream os = new FileOutputStream(f)) { os.write(png.toByteArray()); }
        String b64 = Base64.getEncoder().encodeToString(png.toByteArray());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/i.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        http.start();
        try {
            for (PixelImage img : new PixelImage[]{PixelImageFactory.fromURI("file://" + f.getAbsolutePath()),
                    PixelImageFactory.fromURI("data:image/png;base64," + b64),
                    PixelImageFactory.fromURI("http://127.0.0.1:" + http.getAddress().getPort() + "/i.png")}) {
                assertArrayEquals(raster(), img.getRasterBytes(127));
            }
        } finally {
            http.stop(0);
            f.delete();
        }
    }

    @Test
    public void filtersResizeRotateAndUnits() {
        int[][] gray = new int[8][8];
        for (int[] row : gray) Arrays.fill(row, 0xFF808080);
        PixelImage g = PixelImageFactory.fromMatrix(gray);
        g.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        int black = 0;
        for (byte b : g.getRasterBytes(127)) black += Integer.bitCount(b & 0xFF);
        assertTrue("dithered 50% gray: " + black + " of 64 black", black >= 24 && black <= 40);

        PixelImage two = PixelImageFactory.fromMatrix(new int[][]{{0xFF202020, 0xFF202020, 0xFFE0E0E0, 0xFFE0E0E0}});
        int otsu = PixelImage.calculateOtsuThreshold(two);
        assertTrue("otsu " + otsu, otsu >= 0x20 && otsu < 0xE0);
        two.apply(new MonochromeFilter(0x80));
        assertArrayEquals(new int[]{B, B, W, W}, two.getRow(0));

        int[] px = {0x00000000, 0xFFFF0000};
        PixelImage t = PixelImageFactory.fromMatrix(new int[][]{px});
        t.apply(GrayScale.DEFAULT);
        int red = t.getRow(0)[1];
        assertEquals(W, t.getRow(0)[0]); // transparent becomes white
        assertTrue(Pixel.red(red) == Pixel.green(red) && Pixel.green(red) == Pixel.blue(red));

        PixelImage wide = PixelImageFactory.fromMatrix(new int[20][40]);
        PixelImage r = wide.createResized(20, 100);
        assertEquals(20, r.getWidth());
        assertEquals(10, r.getHeight());
        PixelImage rot = wide.rotate(90);
        assertEquals(20, rot.getWidth());
        assertEquals(40, rot.getHeight());

        assertEquals(203, Unit.MM.toDots(25.4f, 203));
        assertEquals(600, Unit.INCH.toDots(2, 300));
        assertEquals(25.4f, Unit.MM.fromDots(203, 203), 0.01f);
    }
}
