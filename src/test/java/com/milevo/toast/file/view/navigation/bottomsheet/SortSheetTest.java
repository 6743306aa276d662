/*
 * Opens the sort sheet through SheetDialogs on a bare AppCompatActivity and checks its rows
 * against the order stored in SortConfig. The first test seeds the trash order with 1, checks that
 * row 1 is the selected one, taps row 2 and expects the listener, SortConfig and AppPreferences to
 * hold 2 and the dialog to be gone. The second shows that repeated requests leave a single sheet.
 * Idling the looper after each show or tap lets fragment transactions and click effects run before
 * the checks.
 */
package com.milevo.toast.file.view.navigation.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.view.base.dialog.SheetDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The sort sheet marks the stored order; a tap stores the new one, reports its row and closes. */
@RunWith(RobolectricTestRunner.class)
public class SortSheetTest {

    @Test
    public void tapStoresOrderAndReportsRow() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Seeding 1 makes row 1 the expected selection and differs from the row tapped later, so
        // the tap's effect can be seen.
        SortConfig.setOrder(SortSheetDialogFragment.SortType.TYPE_TRASH, 1);
        List<Integer> reported = new ArrayList<>();

        SheetDialogs.showSortSheet(fm, SortSheetDialogFragment.SortType.TYPE_TRASH, (v, position) -> reported.add(position));
        shadowOf(activity.getMainLooper()).idle();
        // The sheet is the only fragment on this fresh activity, so index 0 is it.
        SortSheetDialogFragment sheet = (SortSheetDialogFragment) fm.getFragments().get(0);
        ViewGroup rows = sheet.getDialog().findViewById(R.id.sort_item_layout);
        String[] labels = activity.getResources().getStringArray(R.array.sort_labels_file);
        // One row per label in sort_labels_file, the labels shown for the trash type.
        assertEquals(labels.length, rows.getChildCount());
        assertEquals(labels[2], ((TextView) rows.getChildAt(2).findViewById(R.id.textview)).getText().toString());
        assertTrue(rows.getChildAt(1).isSelected());
        assertFalse(rows.getChildAt(2).isSelected());

        rows.getChildAt(2).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of(2), reported);
        assertEquals(2, SortConfig.getOrder(SortSheetDialogFragment.SortType.TYPE_TRASH));
        // A null dialog means the sheet dismissed itself after reporting the row.
        assertNull(sheet.getDialog());

        // The download folder's order is stored apart from the trash order that the next start reads.
        SortConfig.setOrder(SortSheetDialogFragment.SortType.TYPE_DOWNLOAD_FOLDER, 4);
        // Reading the trash value right after storing 4 for the download folder shows that the two
        // orders are kept under separate keys.
        assertEquals(2, AppPreferences.getTrashOrderBy());
    }

    @Test
    public void secondRequestOpensNoSecondSheet() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Two requests with idling between them; one fragment afterwards means the second request
        // added no sheet.
        for (int i = 0; i < 2; i++) {
            SheetDialogs.showSortSheet(fm, SortSheetDialogFragment.SortType.TYPE_TRASH, (v, position) -> { });
            shadowOf(activity.getMainLooper()).idle();
        }
        assertEquals(1, fm.getFragments().size());
    }
}
