/*
 * Runs under Robolectric to check ThemeOverlays.wrapWithOverlay. A materialThemeOverlay attribute
 * wraps the context in a ContextThemeWrapper that uses that overlay. A theme attribute on the
 * view, in either the android or the app namespace, wins over the overlay. Wrapping an already
 * wrapped context with the same overlay returns it unchanged, and an attribute set with no overlay
 * returns the original context.
 */
package themeutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.appcompat.view.ContextThemeWrapper;

import com.drarera.navratri.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlaysTest {

    /**
     * Reads isLightTheme from the context's theme, giving false when the theme leaves it unset,
     * and recycles the TypedArray after the read.
     */
    private static boolean isLight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.isLightTheme});
        boolean light = a.getBoolean(0, false);
        a.recycle();
        return light;
    }

    @Test
    public void overlayIsAppliedWithTheViewsThemeOnTopAndNeverTwice() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.AttributeSetBuilder dark = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Dark");
        Context wrapped = ThemeOverlays.wrapWithOverlay(context, dark.build(), 0, 0);
        assertEquals(R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertFalse(isLight(wrapped));
        // Passing the wrapper back in with the same overlay must return that same object and must
        // not stack a second wrapper.
        assertSame(wrapped, ThemeOverlays.wrapWithOverlay(wrapped, dark.build(), 0, 0));

        // The Dark overlay alone gives a dark theme, so a light result shows that the view's Light
        // theme was applied on top of it.
        assertTrue(isLight(ThemeOverlays.wrapWithOverlay(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light").build(), 0, 0)));
        assertTrue(isLight(ThemeOverlays.wrapWithOverlay(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Dark")
                .addAttribute(R.attr.theme, "@style/ThemeOverlay.AppCompat.Light").build(), 0, 0)));
        // With no overlay attribute, no wrapper is made.
        assertSame(context, ThemeOverlays.wrapWithOverlay(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
