/*
 * Holds one menu entry's title and icon, resolved from resource ids once in the constructor and
 * read directly by TitlePopup through package-private fields.
 */
package com.garbeno.view.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: a title and an icon, both read from resources.
 */
public class ActionItem {

    final CharSequence mTitle;
    final Drawable mDrawable;

    public ActionItem(Context context, int titleId, int drawableId) {
        mTitle = context.getResources().getText(titleId);
        mDrawable = context.getResources().getDrawable(drawableId);
    }
}
