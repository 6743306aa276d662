/*
 * Builds an attribute set as a layout would, reads it through the attribute arrays in
 * StyleableIds, and checks that each index maps to the intended attribute.
 */
package ui.styleable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.milevo.toast.file.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sets the views read by position name the attrs a layout sets (CommonLoadingBar2, SlideBannerLayout). */
@RunWith(RobolectricTestRunner.class)
public class StyleableIdsTest {
    @Test
    public void viewsReadTheAttrsALayoutSets() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loadingDrawable, "@drawable/dot_loading_indicator")
                .addAttribute(R.attr.slideBannerAutoScrollEnabled, "true")
                .addAttribute(R.attr.slideBannerAutoScrollInterval, "3000")
                .build();
        TypedArray loading = RuntimeEnvironment.getApplication().obtainStyledAttributes(attrs, StyleableIds.loadingBarAttrs);
        // obtainStyledAttributes orders the values by the array it is given, so index 0 of
        // loadingBarAttrs must be loadingDrawable.
        assertEquals(R.drawable.dot_loading_indicator, loading.getResourceId(0, 0));
        TypedArray banner = RuntimeEnvironment.getApplication().obtainStyledAttributes(attrs, StyleableIds.slideBannerAttrs);
        assertTrue(banner.getBoolean(0, false));
        // Index 0 of slideBannerAttrs is the auto-scroll flag and index 1 the interval; the
        // defaults false and 0 would show if an attr were missing.
        assertEquals(3000, banner.getInteger(1, 0));
    }
}
