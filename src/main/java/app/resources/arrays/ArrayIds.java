/*
 * Constants holding three array resource ids taken from R.array under neutral field names.
 */
package app.resources.arrays;

import com.milevo.toast.file.R;

public final class ArrayIds {
    public static final int optionsArrayId = R.array.group_sv;
    public static final int choicesArrayId = R.array.entry;
    public static final int valuesArrayId = R.array.entry_values;
}
