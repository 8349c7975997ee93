/*
 * Builds print jobs from one template and sends them to a list of printer sockets. Input can be
 * raw text or ZPL, a single bitmap, or PDF pages, read from a file, a content URI or a stream. Raw
 * text gets a label-setup header, the prefix and suffix, placeholder replacement and form inputs,
 * then extraction, scaling and ESC/POS escape substitution, and is sent as one string. Images are
 * rendered page by page into one byte buffer. printerMode decides the image encoding and whether
 * setup headers are written: 1 gives ZPL and 2 gives ESC/POS bytes. The printers, replacements and
 * zplResize fields are mutable state shared by the print calls.
 */
package com.soltatec.utils.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.dalvitro.sdk.printer.BytesContent;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.StringContent;
import com.soltatec.model.T2bReplacement;
import com.soltatec.model.T2bTemplate;
import com.soltatec.utils.Utils;
import com.soltatec.utils.file.Archivo;
import com.soltatec.utils.graphics.ItImage;
import com.soltatec.utils.graphics.PdfImage;
import com.soltatec.utils.graphics.SingleImage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import juno.io.IOUtils;
import juno.util.Strings;

public class PrintRequest {

  public final T2bTemplate template;
  /**
   * Printer sockets that receive the job; each print call also appends the template's own printer
   * when it has a name.
   */
  public List<PrinterSocket> printers;
  public List<T2bReplacement> replacements;
  public ZplResize zplResize;

  public PrintRequest(T2bTemplate template) {
    printers = new ArrayList<>();
    replacements = new ArrayList<>();
    zplResize = new ZplResize();
    this.template = template;
  }

  public String generateLabelSetupCommand(int w_pixel, int h_pixel, boolean set_posAlt, boolean add_xa_xz) {
    Log.d("PrintRequest", "generateLabelSetupCommand: w_pixel:" + w_pixel + " h_pixel:" + h_pixel);
    StringBuilder sb = new StringBuilder();
    if (add_xa_xz) sb.append("^XA\n");
    if (w_pixel > 0) sb.append("^PW").append(w_pixel).append("\n");
    if (h_pixel > 0) sb.append("^LL").append(h_pixel).append("\n");
    sb.append("^MN");
    if (template.is_gap()) {
      int gap_dots = PrintUtils.mmToPx(template.gap, template.dpi);
      sb.append("Y,").append(gap_dots).append("\n");
    } else {
      sb.append("N\n");
    }
    sb.append("^PO").append(set_posAlt ? 'I' : 'N').append("\n");
    if (add_xa_xz) sb.append("^XZ\n");
    return sb.toString();
  }

  /**
   * In mode 1 the template's setup header goes just after the first ^XA, so the template size
   * follows the label's start. Without any ^XA, the header is sent as its own ^XA..^XZ format
   * before the content.
   */
  public String generateLabelContent(String zpl) {
    StringBuilder result = new StringBuilder();
    if (template.printerMode == 1) {
      String resized = T2bReplacement.replaceSizeCommands(zpl);
      int w_pixel = PrintUtils.mmToPx(template.w, template.dpi);
      int h_pixel = PrintUtils.mmToPx(template.h, template.dpi);
      String zpl_header_content = generateLabelSetupCommand(w_pixel, h_pixel, false, false);
      if (resized.contains("^XA")) {
        // Pattern.quote is needed because a bare ^ in a regex is an anchor and would match the
        // start of the string instead of the command.
        zpl = resized.replaceFirst(Pattern.quote("^XA"), "^XA\n" + zpl_header_content.trim());
      } else {
        zpl = "^XA\n" + zpl_header_content.trim() + "^XZ\n" + resized;
      }
    }
    if (Strings.isNotEmpty(template.prefix)) result.append(template.prefix);
    result.append(zpl);
    if (Strings.isNotEmpty(template.suffix)) result.append(template.suffix);
    return result.toString();
  }

  /**
   * Text containing the marker "xDivider" is split. Each piece is printed as a separate job
   * through a copy of this request that starts with the same printers, replacements and ZplResize
   * object. The copy appends the template printer to its own list, so this request's list stays
   * unchanged.
   */
  public void printRawWithEncoding(String zpl, String encoding) throws Exception {
    Log.d("PrintRequest", "printRawWithEncoding: len:" + zpl.length() + " codepage:" + encoding);
    if (zpl.contains("xDivider")) {
      var arr = zpl.split("xDivider");
      for (var item : arr) {
        var clon = new PrintRequest(template);
        clon.printers.addAll(printers);
        clon.replacements.addAll(replacements);
        clon.zplResize = zplResize;
        clon.printRawWithEncoding(item, encoding);
      }
      return;
    }
    if (Strings.isNotEmpty(template.printername())) {
      printers.add(getPrinter(template));
    }
    // The steps run in a fixed order: header/prefix/suffix wrapping, then template and request
    // replacements, then form inputs. Replacements can therefore reach text that comes from the
    // prefix and suffix.
    zpl = Input.handleContentFormInputs(T2bReplacement.replaceAll(generateLabelContent(zpl), template.replacements(), replacements), template.extraInputs);
    // Extraction is given the printer list and the ZplResize object that the next line scales
    // with, so it must run before scaling and before the content is sent.
    zpl = T2bReplacement.extract(zpl, printers, zplResize);
    zpl = XEscPos.replaceEscPos(zplResize.scale(zpl));
    PrintUtils.execIn(new StringContent(zpl, encoding), printers);
  }

  public void printRaw(String zpl) throws Exception {
    Log.d("PrintRequest", "printRaw: len:" + zpl.length());
    printRawWithEncoding(zpl, template.encoding);
  }

  public void printImages(ItImage it) throws Exception {
    Log.d("PrintRequest", "printImages " + it.getPageCount());
    if (Strings.isNotEmpty(template.printername())) {
      printers.add(getPrinter(template));
    }
    String headerString = template.prefix;
    // The prefix is extracted with a new ZplResize, so the header cannot change the scale of this
    // request.
    if (Strings.isNotEmpty(headerString)) headerString = T2bReplacement.extract(template.prefix, printers, new ZplResize());
    try (var outBuf = IOUtils.arrayOutputStream()) {
      var outData = new DataOutputStream(outBuf);
      try (var images = it) {
        while (images.hasMoreElements()) {
          var bmp = images.nextElement();
          // Width comes from the template in dots, or from the bitmap when w is 0. Height keeps
          // the aspect ratio when h is 0 or in ESC/POS mode. For example, an 800x1200 page at w=50
          // mm and 203 dpi gives bmpW 399 and bmpH 399*1200/800 = 598.
          int bmpW = template.w == 0 ? bmp.getWidth() : PrintUtils.mmToPx(template.w, template.dpi);
          int bmpH = template.h == 0 || template.printerMode == 2 ? bmpW * bmp.getHeight() / bmp.getWidth() : PrintUtils.mmToPx(template.h, template.dpi);
          // In ZPL mode each page gets its own complete ^XA..^XZ setup format with ^POI before its
          // image.
          if (template.printerMode == 1) outData.writeBytes(generateLabelSetupCommand(bmpW, bmpH, true, true));
          if (Strings.isNotEmpty(headerString)) outData.writeBytes(headerString);
          var imgData = createImageContent(bmp, bmpW, bmpH);
          outData.write(imgData, 0, imgData.length);
          if (Strings.isNotEmpty(template.suffix)) outData.writeBytes(template.suffix);
        }
      }
      // ESC/POS output is sent as raw bytes. Any other mode sends the buffer as string content in
      // the template encoding.
      if (template.printerMode == 2) {
        var bytes = new BytesContent(outBuf.toByteArray());
        PrintUtils.execIn(bytes, printers);
      } else {
        var zpl = outBuf.toByteArray();
        PrintUtils.execIn(new StringContent(zpl, template.encoding), printers);
      }
    }
  }

  public void printInputAsRaw(InputStream is) throws Exception {
    try (is) {
      printRaw(Archivo.read(is));
    }
  }

  /**
   * The stream is closed in finally, even when decoding or printing throws.
   */
  public void printInputAsImg(InputStream is) throws Exception {
    try {
      var bmp = BitmapFactory.decodeStream(is);
      printImages(new SingleImage(bmp));
    } finally {
      is.close();
    }
  }

  /**
   * The PDF check comes first, and any type that is not PDF, image, text or raw is rejected with
   * an exception.
   */
  public void printFile(File file, String type) throws Exception {
    if (Utils.typeIsPdf(type)) {
      printImages(new PdfImage(file));
    } else if (Utils.typeIsImage(type)) {
      printInputAsImg(new FileInputStream(file));
    } else if (Utils.typeIsText(type) || Utils.typeIsRaw(type)) {
      printInputAsRaw(new FileInputStream(file));
    } else {
      throw new Exception("Format " + type + " is invalid");
    }
  }

  public void printUri(Context ctx, Uri uri, String type) throws Exception {
    if (Utils.typeIsPdf(type)) {
      printImages(new PdfImage(uri));
    } else if (Utils.typeIsImage(type)) {
      printInputAsImg(ctx.getContentResolver().openInputStream(uri));
    } else if (Utils.typeIsText(type) || Utils.typeIsRaw(type)) {
      printInputAsRaw(ctx.getContentResolver().openInputStream(uri));
    } else {
      throw new Exception("Format " + type + " is invalid");
    }
  }

  // ================================== INTERNAL/UTIL ================================================================

  private byte[] createImageContent(Bitmap bmp, int bmpW, int bmpH) throws Exception {
    // Only modes 1 and 2 can print images. imageFilterType 1 turns on the filter flag of the
    // encoder.
    switch (template.printerMode) {
      case 1 -> {
        return ImageContent.createZplImageContent(bmp, bmpW, bmpH, template.imageFilterType == 1);
      }
      case 2 -> {
        return ImageContent.createEscPosImageContent(bmp, bmpW, bmpH, template.imageFilterType == 1);
      }
      default -> throw new Exception("No printing preferences have been set for images.");
    }
  }

  /**
   * printerType 0 gives MBthPrinter, 1 gives a network socket on port 9100 at printerIp, and 2
   * gives MUsbPrinter. Any other value throws.
   */
  public static PrinterSocket getPrinter(T2bTemplate t) {
    if (t.printerType == 0) {
      return MBthPrinter.of(t.printerBth);
    } else if (t.printerType == 1) {
      return new NetPrinter(t.printerIp, 9100);
    } else if (t.printerType == 2) {
      return MUsbPrinter.of(t.printerUsb);
    } else throw new RuntimeException("invalid printer");
  }
}
