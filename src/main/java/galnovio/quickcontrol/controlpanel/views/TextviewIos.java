/*
 * A TextView whose three constructors each apply a bold font loaded from the app's assets, so
 * views inflated from XML and views built in code render alike.
 */
package galnovio.quickcontrol.controlpanel.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextviewIos extends TextView {

    public TextviewIos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    public TextviewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextviewIos(Context context) {
        super(context);
        setType(context);
    }


    private void setType(Context context) {
        // The path is relative to the app's assets directory; if the file is missing,
        // createFromAsset fails and the view cannot be constructed.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf"));
    }
}
