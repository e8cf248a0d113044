/*
 * Wraps another SpinnerAdapter so a spinner shows a hint until the user picks something. Position
 * 0 is a non-selectable hint row with a null item and id -1, and each other position p maps to the
 * wrapped adapter's position p - 1. Views for real rows come from the wrapped adapter. The hint
 * row is inflated from the given layout on each request.
 */
package co.zallaza.quiz.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps a spinner's adapter and puts a hint row at position 0, whose item is null; the wrapped
 * adapter's rows follow, shifted by one.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {
    private final SpinnerAdapter mAdapter;
    private final int mNothingSelectedLayout;
    private final Context mContext;
    /**
     * A resolved color value handed to setTextColor, not a color resource id.
     */
    private final int mTextColor;
    private final String mHint;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout,
                                         Context context, int textColor, String hint) {
        mAdapter = adapter;
        mNothingSelectedLayout = nothingSelectedLayout;
        mContext = context;
        mTextColor = textColor;
        mHint = hint;
    }

    @Override
    public int getCount() {
        // One more than the wrapped count, e.g. four choices give five rows.
        return mAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // A null item at position 0 is how callers tell that no real choice is selected.
        return position == 0 ? null : mAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : mAdapter.getItemId(position - 1);
    }

    // The hint row is never recycled, so it is never handed to the wrapped adapter.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        // The hint row adds no view type because its type is ignored.
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling position 0 keeps the hint from being picked in the drop-down.
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return hintRow(parent);
        }
        return mAdapter.getView(position - 1, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return hintRow(parent);
        }
        return mAdapter.getDropDownView(position - 1, convertView, parent);
    }

    /**
     * The layout's root must be a TextView or the cast fails; a fresh row is inflated on every
     * call rather than reused.
     */
    private View hintRow(ViewGroup parent) {
        TextView row = (TextView)LayoutInflater.from(mContext)
                .inflate(mNothingSelectedLayout, parent, false);
        row.setText(mHint);
        row.setTextColor(mTextColor);
        return row;
    }
}
