/*
 * Finds @INPUT('type','label') placeholders in printer command text, asks the user for their
 * values on a form screen, and substitutes the answers back. query collects each distinct
 * placeholder as an Input keyed by its label. replaceInputsInContent shares that list through
 * SingletonData under "input.list", starts DynamicFormActivity and blocks until
 * "DynamicForm.onContinue" delivers true. Each Input's value then replaces its whole original
 * expression. handleContentFormInputs first splices extra form commands into ZPL, SIZE/PRINT style
 * or other content before that step.
 */
package com.soltatec.utils.printer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.activities.DynamicFormActivity;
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
     * The type is a run of characters inside single quotes. The label is at least one character,
     * matched lazily up to the first "')". Only the whole match is used.
     */
    private final static Pattern PATTERN = Pattern.compile("@INPUT\\('([A-z])+','(.)+?'\\)");
    private OnValueHandler onValueHandler;

    public final Type type;
    public final String name;
    /**
     * Holds the full matched expression, which is the literal text later replaced by value.
     */
    public final String group;
    /**
     * Defaults to empty, so a placeholder left unanswered is removed from the content.
     */
    public String value = "";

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
        return Objects.equals(name, input.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public static List<Input> query(String content){
        Set<Input> tokens = new LinkedHashSet<>();
        Matcher matcher = PATTERN.matcher(content);
        while (matcher.find()){
            try {
                // A placeholder that fails to parse is printed and skipped, so the others are
                // still collected.
                Input token = Input.of(matcher.group());
                tokens.add(token);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(tokens);
    }

    public static Input of(String expr){
        // Example: "@INPUT('text','Enter Text')" yields the type "text" and the label "Enter
        // Text". Splitting on commas means a label containing a comma keeps only the part before
        // it.
        String inputStr = Strings.subStr(expr,"@INPUT(",")");
        String[] vars = inputStr.split(",");
        String type = Strings.subStr(vars[0],"'","'");
        String name = Strings.subStr(vars[1],"'","'");
        return new Input(Type.of(type),name,expr);
    }

    public static String replaceInputsInContent(String content, List<Input> inputs) throws Exception{
        Log.d("Input","replaceInputsInContent: "+inputs.size());
        // With no placeholders, the content comes back unchanged and no form is shown.
        if (!inputs.isEmpty()){
            Async async = EventManager.get().sync("DynamicForm.onContinue");
            // The list must be stored before the activity starts so the form has the inputs to
            // show.
            SingletonData.put("input.list",inputs);
            Context context = App.getApp().getApplicationContext();
            Intent intent = new Intent(context, DynamicFormActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            boolean shouldPrint = (boolean) async.await();
            // A false answer aborts the whole print with a RuntimeException.
            if (!shouldPrint){
                throw new RuntimeException("Operation canceled");
            }
            for (Input entry : inputs) {
                // String.replace swaps every occurrence, so repeated identical placeholders all
                // receive the same value.
                content = content.replace(entry.group,entry.value);
                Log.d("Input",entry.toString());
            }
        }
        return content;
    }

    public static String processAndReplaceInputValuesInContent(String content) throws Exception{
        Log.d("Input","processAndReplaceInputValuesInContent");
        List<Input> inputs = query(content);
        return replaceInputsInContent(content,inputs);
    }

    public static String handleContentFormInputs(String content, String forms) throws Exception {
        Log.d("Input","handleContentFormInputs");
        if (Strings.isEmpty(forms))
            return processAndReplaceInputValuesInContent(content);

        if (content.contains("^XA") && content.contains("^XZ")){
            StringBuilder result = new StringBuilder();
            List<String> strings = Strings.splitNonRegex(content, "^XZ",true);
            for (String s1 : strings) {
               // A piece containing ^FD has its ^XZ replaced by the forms text, a newline and ^XZ,
               // and its placeholders are then resolved on their own. The form screen therefore
               // opens once for each such piece.
               if (s1.contains("^FD")){
                    result.append(processAndReplaceInputValuesInContent(s1.replace("^XZ",forms+"\n^XZ")));
                }else result.append(s1);
            }
           return result.toString();
        }else if (content.contains("SIZE") && content.contains("PRINT")) {
            // Forms are inserted before each "PRINT 1,1" match and the content is processed once.
            String printCommandRegex = "\\b(PRINT\\s+1,\\s*1)\\b";
            StringBuilder modifiedCmd = new StringBuilder();
            Matcher matcher = Pattern.compile(printCommandRegex).matcher(content);
            int last = 0;
            while (matcher.find()){
                modifiedCmd.append(content, last, matcher.start()).append(forms);
                // The next copy starts at the match itself, so the PRINT command is kept after the
                // inserted forms. Example: "A\nPRINT 1,1" with forms F becomes "A\nFPRINT 1,1".
                last = matcher.start();
            }
            modifiedCmd.append(content.substring(last));
            return processAndReplaceInputValuesInContent(modifiedCmd.toString());
        }else {
            // For other content, the forms are appended after a newline.
            return processAndReplaceInputValuesInContent(content+"\n"+forms);
        }
    }

    /**
     * Runs a sample ZPL label with six placeholders through substitution and prints the text
     * before and after.
     */
    public static void main(String[] args) throws Exception {
        String cmd = "^XA \n" +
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
        System.out.println(cmd);
        String contentReplaced = processAndReplaceInputValuesInContent(cmd);
        System.out.println("=============================================");
        System.out.println(contentReplaced);
    }

    public enum Type {
        // first value is the fallback for unknown names
        NONE, TEXT, MULTILINE, NUMBER, PHONE, DATE, TIME;

        public static Type of(String name) {
            try {
                // Upper-casing lets lowercase names such as "text" map to TEXT.
                return Type.valueOf(name.toUpperCase());
            } catch (IllegalArgumentException e) {
                return NONE;
            }
        }
    }

    /**
     * Implemented elsewhere. Input only stores and returns the handler.
     */
    public interface OnValueHandler<V>{
        String getFormattedValue() throws Exception;
        V getValue() throws Exception;
        void setValue(V v) throws Exception;
    }
}
