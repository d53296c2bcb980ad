/*
 * Binds a list of transit lines to rows showing each line's code and description, and supplies
 * fast-scroll sections keyed by the first character of those codes. The constructor derives the
 * section string once from the list it receives. getSections splits that string into one-character
 * labels, and getPositionForSection scans the list for the first row belonging to a section. Rows
 * reuse a ViewHolder stored in the view tag, so the inflated layout must contain line_desc and
 * line_number views.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.att.android.tfa.R;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.Lines;

public class AdapterLines extends ArrayAdapter<Lines> implements SectionIndexer {

    private Context context;
    private List<Lines> values;
    /**
     * These default labels survive only when the list is empty at construction; otherwise they are
     * replaced by the distinct first characters in list order.
     */
    private String mSections = "0123456789";

    public AdapterLines(Context context, int textViewResourceId,
            List<Lines> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        List<String> charss = new ArrayList<String>();
        // Collects distinct first characters in first-seen order, e.g. codes 040, 049, A1 and 1
        // give the labels 0, A and 1; every code must be non-empty here because charAt(0) is read
        // unconditionally.
        for (Lines line_use : this.values) {

            String chars = String.valueOf(line_use.getLINE_CODE().charAt(0));

            if (charss.contains(chars)) {
                continue;
            }

            charss.add(chars);
        }

        if (charss.size() > 0) {
            mSections = "";
        }

        for (String concatchars : charss) {
            mSections += concatchars;
        }

        // Stored for getView, which inflates this layout whenever no recycled row is supplied.
        this.textViewResourceId = textViewResourceId;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return values.size();
    }

    public Lines getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    int textViewResourceId;
    private LayoutInflater mInflater;
    /**
     * Returns the index of the first row in the section, or 0 when nothing matches or a row's code
     * is null. Section 0 accepts any leading digit rather than comparing with the first label.
     * Other sections compare against mSections.charAt(section) ignoring case, so with labels 0AB,
     * section 2 finds the first code starting with B.
     */
    public int getPositionForSection(int section) {
        String firstChar;

        for (int i = 0; i < this.getCount(); i++) {
            Lines sectionElement = values.get(i);
            if (section == 0) {
                // The first section covers every line code starting with a digit
                for (int s = 0; s <= 9; s++) {
                    String ch = null;
                    try {
                        ch = sectionElement.getLINE_CODE();
                    } catch (Exception e) {
                        ch = null;
                    }

                    if (ch == null) {
                        return 0;
                    }
                    firstChar = "" + ch.charAt(0);

                    if (firstChar.toLowerCase().equals(
                            String.valueOf(s)
                            .toLowerCase())) {

                        return i;

                    }
                }
            } else {
                String ch = null;
                try {
                    ch = sectionElement.getLINE_CODE();
                } catch (Exception e) {
                    ch = null;
                }
                if (ch == null) {
                    return 0;
                }
                firstChar = "" + ch.charAt(0);
                if (firstChar.toLowerCase().equals(
                        String
                        .valueOf(mSections.charAt(section))
                        .toLowerCase())) {
                    return i;
                }
            }
        }

        return 0;

    }

    /**
     * Every position reports section 0, whatever its code.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {

        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * The holder lets recycled rows skip the findViewById lookups; only the two text views are
     * rewritten for each position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Lines line = values.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(textViewResourceId, null);
            // Creates view holder for better performance
            holder = new ViewHolder();
            holder.line_desc = (TextView) convertView
                    .findViewById(R.id.line_desc);
            holder.line_number = (TextView) convertView
                    .findViewById(R.id.line_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
       
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);

        holder.line_number.setText(line.getLINE_CODE());

        holder.line_desc.setText(line.getLINE_DESCR());

        return convertView;
    }

    public static class ViewHolder {
        public TextView line_desc;
        public TextView line_number;

    }

}
