/*
 * Sends print jobs under a free-version quota held in a persisted Demo counter. Each send to a
 * printer raises the counter. Once the configured limit is reached, an advertising screen opens,
 * and printing goes on only if that screen answers true, which restarts the count. String content
 * holding ZPL end markers is first split into label segments. Each ^PQ copy count is expanded into
 * repeated segments, so every copy of every label counts separately. showDialog blocks the calling
 * thread until the "Ads.onContinue" event is answered.
 */
package com.soltatec.utils.printer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvitro.sdk.printer.BytesContent;
import com.dalvitro.sdk.printer.PrinterContent;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.StringContent;
import com.soltatec.App;
import com.soltatec.activities.AdvertisingActivity;
import com.soltatec.config.Conf;
import com.soltatec.storage.Demo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.concurrent.Async;
import juno.concurrent.EventManager;
import juno.util.Convert;
import juno.util.Strings;

public final class DemoPrint {
    /**
     * Matches a ZPL ^PQ command with its quantity and up to three optional parameters. Only the
     * leading quantity is used, as the copy count.
     */
    public static final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");

    // PUBLIC

    public static void execIn(BytesContent content, List<PrinterSocket> printers) throws Exception {
        Log.d("FreePrint", "execIn "+printers);
        // Byte content is never split, so it costs one quota unit per printer.
        for (PrinterSocket printer : printers) {
            sendAsFree(content, printer);
        }
    }

    public static void execIn(StringContent content, List<PrinterSocket> printers) throws Exception {
        for (PrinterSocket printer : printers) {
            // Segments are rebuilt for each printer, and each copy of each label costs one quota
            // unit on that printer.
            if (content.str.contains("^XZ")) {
                List<List<String>> segments = getZplSegments(content.str);
                Log.d("FreeSocket","segments count:"+segments.size());
                for (List<String> copies : segments) {
                    for (String seg : copies) {
                        sendAsFree(new StringContent(seg, content.charset), printer);
                    }
                }
            }else {
                sendAsFree(content, printer);
            }
        }
    }

    // PRIVATE

    private static void sendAsFree(PrinterContent content, PrinterSocket printer) throws Exception {
        Demo demo = Demo.get();
        Log.d("FreeSocket",String.format("sendAsFree free_print_count='%s' printer='%s'",demo.count,printer.name()));
        // Example: with a limit of 10 and a count of 9, this job prints and the count becomes 10.
        // The next job goes to the advertising screen.
        if (demo.count < Conf.getPrintLimitForFreeVersion()) {
            demo.count++;
            // The count is saved before printing, so a print that then fails still uses up quota.
            Demo.save(demo);
            PrintUtils.print(content, printer);
        } else {
            if (showDialog()) {
                // The count becomes 1, not 0, because this job is the first of the new round.
                demo.count = 1;
                Demo.save(demo);
                PrintUtils.print(content, printer);
            } else {
                throw new Exception("Limited free version");
            }
        }
    }

    private static boolean showDialog() throws Exception {
        Log.d("FreeSocket", "showDialog");
        // Registers for the "Ads.onContinue" event before launching the screen. await then blocks
        // until that event delivers the Boolean answer.
        Async async = EventManager.get().sync("Ads.onContinue");
        Context context = App.getApp().getApplicationContext();
        Intent intent = new Intent(context, AdvertisingActivity.class);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return (boolean) async.await();
    }

    private static List<List<String>> getZplSegments(String content) {
        List<List<String>> list = new ArrayList<>();
        // Splits on the literal ^XZ marker, not a regex. Blank pieces, such as whitespace after
        // the last marker, are skipped.
        List<String> localList = Strings.splitNonRegex(content, "^XZ", true);
        for (String s1 : localList) {
            if (Strings.isBlank(s1)) {
                continue;
            }
            // ^PQ gives the number of copies; each copy becomes its own segment
            int copies = 1;
            Matcher m1 = PQ_PATTERN.matcher(s1);
            if (m1.find()){
                // Takes the digits before the first comma, so "^PQ3,0,1,Y" gives 3, with 1 passed
                // as the fallback. All ^PQ commands are then removed, so each repeated segment
                // prints a single copy.
                copies = Convert.toInt(m1.group().replace("^PQ","").split(",")[0], 1);
                s1 = m1.replaceAll("");
            }

            // ^PQ0 yields an empty copy list, so that label is never sent.
            list.add(Collections.nCopies(Math.max(copies, 0), s1));
        }
        return list;
    }
}
