/*
 * Static helpers convert millimetres to dots and send printer content to a list of sockets. Both
 * execIn overloads are synchronized on the class, so jobs started through them run one at a time.
 * The license check picks real printing or DemoPrint. Real printing opens, writes and closes each
 * socket in turn, and records every success or failure in T2bLog.
 */
package com.soltatec.utils.printer;

import android.util.Log;

import com.dalvitro.sdk.printer.BytesContent;
import com.dalvitro.sdk.printer.PrinterContent;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.StringContent;
import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.model.T2bLog;
import com.soltatec.utils.AppLicense;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import juno.util.Base64;
import juno.util.Collect;

public class PrintUtils {

  public static final String DEFAULT_CODE_PAGE = findCodePage();

  /**
   * The result is truncated, not rounded. For example, 10 mm at 203 dpi is 79.92, which becomes
   * 79, and pxToMm(79, 203) gives about 9.88 mm back.
   */
  public static int mmToPx(float mm, int dpi) {
    return (int) (dpi * (mm / 25.4f));
  }

  public static float pxToMm(int px, int dpi) {
    return (px * 25.4f) / dpi;
  }

  private PrintUtils() {
  }

  /**
   * Both overloads lock the same class monitor, so string and byte jobs cannot overlap.
   */
  public synchronized static void execIn(StringContent content, List<PrinterSocket> printers) throws Exception {
    Log.d("PrintUtils", "exec: printers:['" + Collect.join(printers, PrinterSocket::name) + "']");
    if (AppLicense.get().canTry()) {
      print(content, printers);
    } else {
      DemoPrint.execIn(content, printers);
    }
  }

  public synchronized static void execIn(BytesContent content, List<PrinterSocket> printers) throws Exception {
    Log.d("PrintUtils", "exec: printers:['" + Collect.join(printers, PrinterSocket::name) + "']");
    if (AppLicense.get().canTry()) {
      print(content, printers);
    } else {
      DemoPrint.execIn(content, printers);
    }
  }

  /**
   * A failure to connect and a failure to write are wrapped with different messages that name the
   * printer. close runs only after a successful open, and it runs even when the write throws.
   */
  private static void doPrint(PrinterContent content, PrinterSocket printer) throws Exception {
    try {
      printer.open(8 * 1000L);
    } catch (Exception e) {
      throw new IOException("Could not connect to the printer '" + printer.name() + "'", e);
    }
    try {
      printer.write(content);
    } catch (Exception e) {
      throw new IOException("Error sending information to the printer '" + printer.name() + "'", e);
    } finally {
      printer.close(750L);
    }
  }

  static void print(PrinterContent content, PrinterSocket printer) throws Exception {
    // The whole payload is logged as Base64 at debug level.
    Log.d("PrintUtils", "print: content:\n" + Base64.getEncoder().encodeToString(content.getBytes()));
    try {
      doPrint(content, printer);
      T2bLog.create("Success", App.getApp().getString(R.string.job_printed_successfully_in, printer.name()));
    } catch (Exception e) {
      T2bLog.create("Error", e.getMessage());
      throw e;
    }
  }

  /**
   * With exactly one printer its exception is thrown unchanged. With several printers, every
   * printer is tried even after a failure, and the messages are joined with "; " into one
   * IOException. An empty list sends nothing and throws nothing.
   */
  static void print(PrinterContent content, List<PrinterSocket> printers) throws Exception {
    if (printers.size() == 1) {
      print(content, printers.get(0));
      return;
    }
    List<Exception> errors = new ArrayList<>();
    for (int i = 0; i < printers.size(); i++) {
      PrinterSocket printer = printers.get(i);
      try {
        print(content, printer);
      } catch (Exception e) {
        errors.add(e);
      }
    }
    if (errors.size() > 0) {
      throw new IOException(Collect.join(errors, "; "));
    }
  }

  /**
   * The default code page is always "UTF-8".
   */
  private static String findCodePage() {
    String s = "UTF-8";
    return s;
  }

}
