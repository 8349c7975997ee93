/*
 * Finds @INPUT('type','name') placeholders in label text, models each one as an Input, and fills
 * them by opening a form activity and waiting for it to report continue or cancel. query collects
 * the distinct placeholders. replaceInputsInContent shares that list with the form through
 * singleton data under a fixed key, then reads each Input's value field back and swaps it in for
 * the matched placeholder text. insertInputsIntoData separately splices extra command text into
 * ZPL, TSPL or plain content.
 */
package com.soltatec.printer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.app.more.DynamicFormActivity;
import com.soltatec.utils.SingletonData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.concurrent.Async;
import juno.concurrent.EventManager;
import juno.util.Strings;

public class Input {

    /**
     * The whole match, with its quotes and parentheses, becomes the Input's group, and that exact
     * text is what gets replaced later.
     */
    private static final Pattern PATTERN = Pattern.compile("@INPUT\\('([A-z])+','(.)+?'\\)");

    public interface OnValueHandler<V> {
        V getValue() throws Exception;
        void setValue(V value) throws Exception;
        String getFormattedValue() throws Exception;
    }

    /**
     * of maps the type text case-insensitively, so 'date' becomes DATE; an unknown name gives NONE
     * instead of failing.
     */
    public enum Type {
        NONE, TEXT, MULTILINE, NUMBER, PHONE, DATE, TIME;

        public static Type of(String type) {
            try {
                return Type.valueOf(type.toUpperCase());
            } catch (IllegalArgumentException e) {
                return NONE;
            }
        }
    }

    public final Type type;
    public final String name;
    public final String group;
    /**
     * Starts empty, so a placeholder whose value is never set is replaced by an empty string.
     */
    public String value = "";

    private OnValueHandler onValueHandler;

    public Input(Type type, String name, String group) {
        this.type = type;
        this.name = name;
        this.group = group;
    }

    public OnValueHandler getOnValueHandler() {
        return onValueHandler;
    }

    public void setOnValueHandler(OnValueHandler onValueHandler) {
        this.onValueHandler = onValueHandler;
    }

    @Override
    public String toString() {
        return "Input{" +
                "type=" + type +
                ", name=" + name +
                ", value=" + value +
                ", hash=" + System.identityHashCode(this) +
                '}';
    }

    /**
     * Equality and hash use only name, so two placeholders with the same name but different types
     * count as one entry in query's set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Input input = (Input) o;
        return Objects.equals(name, input.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    /**
     * LinkedHashSet keeps the order in which names are first seen and drops later placeholders
     * with a name already present. A placeholder that fails to parse is logged and skipped.
     */
    public static List<Input> query(String content) {
        Set<Input> inputSet = new LinkedHashSet<>();
        Matcher matcher = PATTERN.matcher(content);
        while (matcher.find()) {
            try {
                Input i = of(matcher.group());
                inputSet.add(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(inputSet);
    }

    public static Input of(String group) {
        // Takes the text between @INPUT( and ) and splits it on commas. For example,
        // @INPUT('text','Enter Text') gives type text and name Enter Text, and the whole match is
        // kept as the group.
        String[] args = Strings.subStr(group, "@INPUT(", ")").split(",");
        String type = Strings.subStr(args[0], "'", "'");
        String name = Strings.subStr(args[1], "'", "'");
        return new Input(Input.Type.of(type), name, group);
    }

    public static String replaceInputsInContent(String content, List<Input> inputs) throws Exception {

        if (!inputs.isEmpty()) {
            Log.d("Input", "replaceInputsInContent: " + inputs.size());

            // The wait handle is obtained before the form is started. Its awaited boolean decides
            // whether the substitution goes ahead.
            Async async = EventManager.get().sync("DynamicForm.onContinue");

            // The form reads the list under this key. The values are later read from these same
            // Input objects, so the form has to set them there.
            SingletonData.put("input.list", inputs);

            Context ctx = App.getApp().getApplicationContext();
            Intent i = new Intent(ctx, DynamicFormActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);

            // A false result aborts the whole print with an exception, and nothing is substituted.
            if (!(boolean) async.await()) {
                throw new RuntimeException("Operation canceled");
            }

            for (Input input : inputs) {
                // String.replace swaps every exact copy of the placeholder text, so a placeholder
                // repeated word for word gets the same value each time.
                content = content.replace(input.group, input.value);
                Log.d("Input", input.toString());
            }
        }

        return content;
    }

    public static String processAndReplaceInputValuesInContent(String content) throws Exception {
        List<Input> inputs = Input.query(content);
        return replaceInputsInContent(content, inputs);
    }

    public static String insertInputsIntoData(String data, String addInputs) {
        // With empty addInputs the data comes back unchanged.
        if (Strings.isEmpty(addInputs)) return data;
        Log.d("Input", "insertInputsIntoData:{\n" + addInputs + "\n}");

        // Detect label type by checking for specific patterns
        if (data.contains("^XA") && data.contains("^XZ")) {
            // ZPL Label
            StringBuilder modifiedData = new StringBuilder();
            // Each label is cut at ^XZ, blank pieces are dropped, and the terminator is added back
            // with a newline. The extra text goes right before ^XZ, and only in labels that hold
            // field data (^FD) or a graphic (^GF). For example, '^XA^FDhi' with 'X' becomes
            // '^XA^FDhiX^XZ' plus a newline.
            String[] parts = Strings.splitNonRegex(data, "^XZ", false);
            for (String part : parts) {
                if (Strings.isBlank(part)) continue;
                modifiedData.append(part);
                // Check if the part contains ^FD or ^GF
                if (part.contains("^FD") || part.contains("^GF")) {
                    modifiedData.append(addInputs);
                }
                modifiedData.append("^XZ\n");
            }
            return modifiedData.toString();
        } else if (data.contains("SIZE") && data.contains("PRINT")) {
            // TSPL Label
            StringBuilder modifiedData = new StringBuilder();
            // Only PRINT 1,1 matches; a PRINT with other counts gets no insertion. With one match,
            // the result is the text before it, then addInputs, then PRINT 1,1 and everything
            // after.
            Pattern printPattern = Pattern.compile("\\b(PRINT\\s+1,\\s*1)\\b");  // Regex to match "PRINT 1,1"
            Matcher matcher = printPattern.matcher(data);
            int last = 0;

            while (matcher.find()) {
                modifiedData.append(data, last, matcher.start()).append(addInputs);
                last = matcher.start();
            }
            modifiedData.append(data.substring(last));

            return modifiedData.toString();

        } else {
            // Default case: append to the end by new lines
            return data + "\n" + addInputs;
        }
    }

    /**
     * Runs a ZPL sample through the full prompt-and-replace flow. It needs the running app, since
     * the form is launched through App.
     */
    public static void main(String[] args) throws Exception {
        // Ejemplo de uso
        String content = "^XA \n" +
                "^CI28 \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,0^FD@INPUT('text','Enter Text')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,30^FD@INPUT('number','Enter Number')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,60^FD@INPUT('date','Enter Date')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,90^FD@INPUT('time','Enter Time')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,120^FDCel: @INPUT('phone','Enter Phone')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,150^FB200,3,1,L,0^FD@INPUT('multiline','Enter Text Multiline')^FS \n" +
                "\n" +
                "^XZ";

        System.out.println(content);

        content = Input.processAndReplaceInputValuesInContent(content);
        System.out.println("=============================================");
        System.out.println(content);
    }

}
