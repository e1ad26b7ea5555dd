/*
 * Wraps a view's Context in the materialThemeOverlay found in its attributes or default style. It
 * then re-applies any theme set directly on the view, so that explicit theme wins over the
 * overlay. A context already wrapped with the same overlay is returned unchanged, which avoids
 * stacking identical wrappers.
 */
package themeutils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlays {

    private static final int[] THEME_ATTRS = {android.R.attr.theme, com.drarera.navratri.R.attr.theme};
    private static final int[] MATERIAL_OVERLAY_ATTRS = {com.drarera.navratri.R.attr.materialThemeOverlay};

    private static int resolveThemeOverlayId(Context context, AttributeSet attrs) {
        // Retrieving the explicitly-set theme id from attrs
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int systemThemeId = a.getResourceId(0, 0);
        int appcompatThemeId = a.getResourceId(1, 0);
        a.recycle();

        // android:theme takes priority, and the second attribute is used only when the first
        // resolves to 0. A 0 from both means no theme was set.
        return systemThemeId == 0 ? appcompatThemeId : systemThemeId;
    }

    private static int resolveMaterialOverlayId(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, MATERIAL_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0, 0);
        a.recycle();

        return themeId;
    }

    /**
     * Return a {@link Context} wrapped with the material theme overlay resolved from the given
     * {@code defStyleAttr} and {@code defStyleRes} attributes, unless the specified {@link
     * Context} is already wrapped with that overlay.
     */
    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayId = resolveMaterialOverlayId(context, attrs, defStyleAttr, defStyleRes);
        boolean isAlreadyWrapped = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == overlayId;

        // An overlay id of 0 means none was found, so the original context is returned.
        if (overlayId != 0 && !isAlreadyWrapped) {

            Context overlayContext = new ContextThemeWrapper(context, overlayId);
            int themeId = resolveThemeOverlayId(context, attrs);
            if (themeId != 0) {
                // Forcing the style lets the view's own theme values overwrite those the overlay
                // set.
                overlayContext.getTheme().applyStyle(themeId, true);
            }
            return overlayContext;
        }

        return context;
    }
}
