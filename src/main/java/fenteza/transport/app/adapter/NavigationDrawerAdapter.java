/*
 * Draws the navigation drawer's list of strings and highlights one selected row. Callers set the
 * row with setSelectedItem and then refresh the list. Each getView call compares its position with
 * that row.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.android.tfa.R;

/**
 * The field starts at 0, so the first row is highlighted until setSelectedItem is called.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<String> {
    String[] objects;
    private int mSelectedItem;


    public NavigationDrawerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.objects = objects;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }
    public void setSelectedItem(int mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates the row from the resource given to the constructor, so that
        // layout's root must be a TextView or this cast fails.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(objects[position]);
        // A selection of -100 turns the highlight off for every row. Any other selection marks
        // only the matching row with white bold text. Every other row gets project_color in the
        // regular typeface.
        if (position == getSelectedItem() && getSelectedItem() != -100) {
            textView.setTextColor(getContext().getResources().getColor(R.color.white));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.project_color));
            textView.setTypeface(Typeface.DEFAULT);
        }
        return textView;
    }

}
