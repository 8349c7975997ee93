/*
 * Finds @INPUT('type','name') placeholders in label text, asks the user for their values on a form
 * screen and puts the answers into the text. query builds one Input per distinct name.
 * replaceInputsInContent passes that list through InputsStore, starts the form activity and blocks
 * until the form posts continue or cancel. The form sets each Input's value in place, so the same
 * objects carry the answers back. insertInputsIntoData separately inserts a fixed string into ZPL,
 * SIZE/PRINT or plain data.
 */
package com.soltatec.app.printer.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.app.printer.DynamicFormActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.concurrent.EventManager;
import juno.concurrent.Task;
import juno.util.Strings;

public class Input {
    private static final Pattern PATTERN = Pattern.compile("@INPUT\\('([A-z])+','(.)+?'\\)");
    public final String group;
    public final Type type;
    public final String name;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Input input = (Input) o;
        // Equality uses only the name, so two placeholders with the same name but different types
        // count as one input.
        return Objects.equals(name, input.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public enum Type {
        NONE,
        TEXT,
        MULTILINE,
        NUMBER,
        PHONE,
        DATE,
        TIME,
        ;

        /**
         * Matching ignores case, so 'text' gives TEXT, and any unknown word gives NONE instead of
         * throwing.
         */
        public static Type of(String group) {
            try {
                return valueOf(group.toUpperCase());
            } catch (IllegalArgumentException e) {
                return NONE;
            }
        }
    }


    public static List<Input> query(String body) {
        // A LinkedHashSet drops later placeholders whose name was already seen, while keeping the
        // order in which names first appear for the form.
        Set<Input> list = new LinkedHashSet<>();
        Matcher matcher = PATTERN.matcher(body);
        while (matcher.find()) {
            try {
                String group = matcher.group();
                Input value = of(group);
                list.add(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(list);
    }

    public static Input of(String input) {
        // Example: @INPUT('text','Enter Text') gives the content 'text','Enter Text', which splits
        // into 'text' and 'Enter Text'; stripping the quotes gives type TEXT and name Enter Text.
        String content = Strings.subStr(input, "@INPUT(", ")");
        String[] params = content.split(",");
        Type type = Type.of(Strings.subStr(params[0], "'", "'"));
        String name = Strings.subStr(params[1], "'", "'");
        return new Input(type, name, input);
    }

    public static String replaceInputsInContent(String body, List<Input> inputs) throws Exception {
        if (!inputs.isEmpty()) {
            Log.d("Input", "replaceInputsInContent: " + inputs.size());
            // The wait is registered before the activity starts, so the form's continue event
            // cannot arrive before anything is listening.
            Task sync = EventManager.get().sync("DynamicForm.onContinue");
            // The store copies the list but not the Input objects, so values the form sets are
            // visible here.
            InputsStore.setList(inputs);
            Context context = App.getApp().getApplicationContext();
            Intent intent = new Intent(context, DynamicFormActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Blocks the calling thread until the form posts its result; false aborts the job with
            // Operation canceled.
            Object finished = sync.sync();
            if (!(Boolean) finished) throw new RuntimeException("Operation canceled");
            for (Input input : inputs) {
                // String.replace swaps every occurrence, so a placeholder repeated with identical
                // text is filled everywhere from the one deduplicated Input.
                body = body.replace(input.group, input.value);
                Log.d("Input", input.toString());
            }
        }
        return body;
    }

    public static String processAndReplaceInputValuesInContent(String body) throws Exception {
        List<Input> inputs = query(body);
        return replaceInputsInContent(body, inputs);
    }

    public static String insertInputsIntoData(String data, String value) {
        if (Strings.isEmpty(value)) {
            return data;
        }
        Log.d("Input", "insertInputsIntoData:{\n" + value + "\n}");
        // ZPL: each ^XZ-terminated label that holds field data (^FD) or a graphic field (^GF) gets
        // the value just before its ^XZ, and blank pieces are dropped. Example: ^XA^FDx^FS^XZ with
        // value V becomes ^XA^FDx^FSV^XZ and a newline.
        if (data.contains("^XA") && data.contains("^XZ")) {
            StringBuilder out = new StringBuilder();
            for (String chunk : Strings.splitNonRegex(data, "^XZ", false)) {
                if (Strings.isBlank(chunk)) {
                    continue;
                }
                out.append(chunk);
                if (chunk.contains("^FD") || chunk.contains("^GF")) {
                    out.append(value);
                }
                out.append("^XZ").append('\n');
            }
            data = out.toString();
        } else {
            // For SIZE/PRINT content, the value is placed directly before each "PRINT 1,1" command.
            if (data.contains("SIZE") && data.contains("PRINT")) {
                Matcher matcher = Pattern.compile("\\b(PRINT\\s+1,\\s*1)\\b").matcher(data);
                data = matcher.replaceAll(Matcher.quoteReplacement(value) + "$1");
            } else {
                data = data + '\n' + value;
            }
        }
        return data;
    }


    /**
     * Manual run of the full placeholder flow on a sample label that has one placeholder of each
     * type.
     */
    public static void main(String[] args) throws Exception {
        String data = "^XA \n^CI28 \n\n^CFA,30 \n^FO10,0^FD@INPUT('text','Enter Text')^FS \n\n^CFA,30 \n^FO10,30^FD@INPUT('number','Enter Number')^FS \n\n^CFA,30 \n^FO10,60^FD@INPUT('date','Enter Date')^FS \n\n^CFA,30 \n^FO10,90^FD@INPUT('time','Enter Time')^FS \n\n^CFA,30 \n^FO10,120^FDCel: @INPUT('phone','Enter Phone')^FS \n\n^CFA,30 \n^FO10,150^FB200,3,1,L,0^FD@INPUT('multiline','Enter Text Multiline')^FS \n\n^XZ";
        System.out.println(data);
        String result = processAndReplaceInputValuesInContent(data);
        System.out.println("=============================================");
        System.out.println(result);

    }

    public interface OnValueHandler<V> {
        V getValue() throws Exception;

        void setValue(V value) throws Exception;

        String getFormattedValue() throws Exception;
    }

}
