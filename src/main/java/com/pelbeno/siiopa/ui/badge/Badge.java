package com.pelbeno.siiopa.ui.badge;

import android.view.View;

/**
 * A count badge shown on a target view. The setters return the badge so calls can be chained,
 * e.g. new QBadgeView(context).setBadgeNumber(3).bindTarget(button).
 */
public interface Badge {

    /**
     * In exact mode the whole number is shown; otherwise numbers above 99 show as "99+".
     */
    Badge setExactMode(boolean exactMode);

    /**
     * The size is in sp when isSpValue is true, else in pixels.
     */
    Badge setBadgeTextSize(float size, boolean isSpValue);

    /**
     * 0 or less shows no badge.
     */
    Badge setBadgeNumber(int number);

    /**
     * Where the badge sits on the target, as android.view.Gravity flags.
     */
    Badge setBadgeGravity(int gravity);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextColor(int color);

    /**
     * Shows the badge on the given view; it moves off any view it was on before.
     */
    Badge bindTarget(View targetView);

    /**
     * True hides the badge, false shows it again; the number is kept either way.
     */
    void hide(boolean hidden);
}
