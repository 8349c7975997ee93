package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.tspl.TsplLabel;
import com.dalvitro.sdk.tspl.elements.TsplBarCode;
import com.dalvitro.sdk.tspl.elements.TsplText;
import com.dalvitro.sdk.zpl.element.ZplBarcode128;
import com.dalvitro.sdk.zpl.element.ZplElement;
import com.dalvitro.sdk.zpl.element.ZplFont;
import com.dalvitro.sdk.zpl.element.ZplQrCode;
import com.dalvitro.sdk.zpl.element.ZplText;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** Job 25: ZPL and TSPL labels built with the SDK's label classes, and RESIZE scaling. */
public class ZplTsplLabelTest {

    @Test
    public void zplLabel() throws Exception {
        ZplLabel label = new ZplLabel(50, 25, 203, Unit.MM)
                .add(new ZplText(10, 20, "A^B").setFont(ZplFont.Type._0, 30, 20))
                .add(new ZplBarcode128(10, 60, "123"))
                .add(new ZplQrCode(200, 20, "hi"))
                .setCopys(2);
        assertEquals("^XA\r\n^PW400\r\n^LL200\r\n"
                + "^FO10,20^A0N,30,20^FH\\^FDA\\5EB^FS\r\n"
                + "^FO10,60^BY2^BCN,40,Y,N,N^FH\\^FD123^FS\r\n"
                + "^FO200,20^BQN,2,4^FH\\^FDMA,hi^FS\r\n"
                + "^PQ2,0,1,Y\r\n^XZ\r\n", label.getZplCode());
        // letters pass unescaped and go out as UTF-8, as ^CI28 reads them
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZplElement text = new ZplText(0, 0, "Año").utf8();
        text.writeTo(out);
        ZplLabel withText = new ZplLabel(50, 25, 203, Unit.MM).add(text);
        withText.writeTo(out);
        assertEquals(text.getZplCode() + withText.getZplCode(), out.toString("UTF-8"));
    }

    @Test
    public void resizeScalesPositionsFontsAndSizes() throws Exception {
        String out = new ZplResize(2f).scale("^XA^PW400^FO10,20^A0N,30,20^FDx^FS^XZ");
        // values are written with one decimal ("20.0")
        assertEquals("^XA^PW800^FO20,40^A0N,60,40^FDx^FS^XZ", out.replace(".0", ""));
    }

    @Test
    public void tsplLabel() throws Exception {
        TsplLabel label = new TsplLabel(50, 30, Unit.MM)
                .add(new TsplText(40, 82, "say \"hi\"").setFont("4", 1, 1))
                .add(new TsplBarCode(10, 20, "123"))
                .setQuantity(2);
        assertEquals("CLS\r\nSIZE 50.0 mm, 30.0 mm\r\n"
                + "TEXT 40, 82, \"4\", 0, 1, 1, \"say \\[\"]hi\\[\"]\"\r\n"
                + "BARCODE 10,20 ,\"128M\" ,36 ,2 ,0 ,2 ,4 ,\"123\"\r\n"
                + "PRINT 2, 1\r\n", new String(label.getTsplCode(), StandardCharsets.UTF_8));
    }
}
