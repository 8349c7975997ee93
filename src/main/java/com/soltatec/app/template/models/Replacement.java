package com.soltatec.app.template.models;

import android.util.Log;

import androidx.annotation.NonNull;

import com.soltatec.db.DB;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

/**
 * A text replacement rule that belongs to a template.
 */
@TableInfo(name = "tb_replacement")
public class Replacement extends OrmModel implements Serializable {

    /**
     * Generated key; the ORM fills it in on insert.
     */
    @ColumnInfo(autoIncrement = true, primaryKey = true)
    public long replacement_id;
    /**
     * Links the rule to its owning Template. Template.onDestroy deletes every rule with that id.
     */
    @ColumnInfo public long template_id;

    /** The existing value to be matched and replaced. **/
    @ColumnInfo public String target = "";

    /** The new value to replace the matched text. **/
    @ColumnInfo public String replacement = "";

    /** Whether to apply regex matching or regular string matching. **/
    @ColumnInfo public boolean isRegularExpression = false;

    public Replacement() { }

    /**
     * useRegexp decides how target is read: as a java.util.regex pattern, or as literal text.
     */
    public Replacement(String target, String replacement, boolean useRegexp) {
        this.target = target;
        this.replacement = replacement;
        this.isRegularExpression = useRegexp;
    }

    public Replacement(String target, String replacement) {
        this(target, replacement, false);
    }

    //-------------------------------------------------------------------

    public static OrmDao<Replacement> dao() {
        return DB.getInstance().dao(Replacement.class);
    }

    @Override
    public String toString() {
        return "'" + target + "' => '" + replacement + "'";
    }

    @NonNull
    public String applyReplacementRule(@NonNull String s) {
        Log.d("T2bReplacement", "applyReplacementRule: ***" + target + "*** => ***" + replacement + "***");
        // The pattern is compiled on every call. In regex mode, '$' and '\' in replacement are
        // group references, not plain text.
        if (isRegularExpression) {
            Pattern pattern = Pattern.compile(target);
            return pattern.matcher(s).replaceAll(replacement);
        } else {
            // Text reaching here was normalized by applyAllReplacements, so target is normalized
            // the same way to still match across line breaks. Every occurrence is replaced.
            // replacement itself is not normalized.
            return s.replace(normalizeWindowsLineEndings(target), replacement);
        }
    }

    @NonNull
    public static String applyAllReplacements(String s, @NonNull List<Replacement> replacementList) {
        // s must not be null. Line breaks become CR LF before any rule runs. For example,
        // "a\r\nb\nc" becomes "a\r\nb\r\nc".
        s = normalizeWindowsLineEndings(s);

        // Rules run in list order, and each one sees the output of the previous one. An empty list
        // returns only the normalized text.
        for (Replacement r : replacementList) {
            s = r.applyReplacementRule(s);
        }
        return s;
    }

    /** Normalizes all line breaks to Windows line breaks ('\r\n', CR LF).
     */
    public static String normalizeWindowsLineEndings(@NonNull String s) {
        // first drop every CR, and then replace each LF with CR + LF
        return s.replace("\r", "").replace("\n", "\r\n");
    }
}
