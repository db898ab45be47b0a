package cz.quanotix.orderkiss.other;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets into a number field only text that the dialogs can parse: at most digitsBefore digits
 * before one '.', and at most digitsAfter digits after it (no '.' at all when digitsAfter is 0).
 * No ',', no sign, and not a lone '.'. The whole resulting text is checked, not only the typed
 * part. Deletions are always let through.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
        if (digitsAfter == 0) {
            pattern = Pattern.compile("[0-9]{0," + digitsBefore + "}");
        } else {
            pattern = Pattern.compile("[0-9]{0," + digitsBefore + "}(\\.[0-9]{0," + digitsAfter + "})?");
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // nothing typed, only deleted
        if (start == end) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.equals(".") || !pattern.matcher(result).matches()) {
            // refuse the change, the replaced text stays
            return dest.subSequence(dstart, dend);
        }
        // keep the change as typed
        return null;
    }
}
