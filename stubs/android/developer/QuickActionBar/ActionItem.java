/*
 * Small working replacement for the quick-action popup library's item, written from its caller
 * (views/UnlockIosLayout.openListMusic): an id, a title, the title's colour ("#363636") and an icon.
 */
package android.developer.QuickActionBar;

import android.graphics.drawable.Drawable;

public class ActionItem {
    final int actionId;
    final String title;
    final String color;
    final Drawable icon;

    public ActionItem(int actionId, String title, String color, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.color = color;
        this.icon = icon;
    }
}
