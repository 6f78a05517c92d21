/*
 * Small working replacement for the quick-action popup library, written from its caller
 * (views/UnlockIosLayout.openListMusic): a popup beside an anchor view that lists the items in the
 * order they were added, each with its icon and title. A tap on one reports its position and id to
 * the listener and dismisses the popup.
 */
package android.developer.QuickActionBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final LinearLayout mTrack;
    private final PopupWindow mWindow;
    private OnActionItemClickListener mItemClickListener;

    /**
     * The items are always listed one under another, whatever the orientation asked for.
     */
    public QuickAction(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(mTrack);
        mWindow = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOutsideTouchable(true);
    }

    /**
     * The popup opens without animation, so the style has no effect here.
     */
    public void setAnimStyle(int animStyle) {
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void addActionItem(final ActionItem action) {
        final int pos = mTrack.getChildCount();
        int padding = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
        TextView item = new TextView(mContext);
        item.setText(action.title);
        item.setTextColor(Color.parseColor(action.color));
        item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
        item.setCompoundDrawablePadding(padding);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, action.actionId);
                }
                mWindow.dismiss();
            }
        });
        mTrack.addView(item);
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
