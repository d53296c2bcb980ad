/*
 * Lists master lines as rows of a code and a description, with a fast-scroll index of the ten
 * digits. getCount, getItem and getView read the list given at construction directly, and
 * getItemId returns the position itself. getPositionForSection scans for the first item whose code
 * starts with the section's character. getSectionForPosition always returns 0.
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

import java.util.List;

import fenteza.transport.app.model.MasterLine;

public class AdapterMasterLines extends ArrayAdapter<MasterLine> implements SectionIndexer {

    /**
     * The same list object passed to the superclass; the overridden accessors read it directly.
     */
    private List<MasterLine> values;
    private Context context;

    private LayoutInflater mInflater;

    int textViewResourceId;

    public AdapterMasterLines(Context context, int textViewResourceId, List<MasterLine> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        values = objects;
        this.textViewResourceId = textViewResourceId;
        // Fetched once and used for every inflation.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return values.size();
    }

    public MasterLine getItem(int position) {
        return values.get(position);
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        MasterLine oLine = values.get(position);

        final ViewHolder list_row;
        if (convertView == null) {

            // Inflated with no parent; the holder is then stored in the tag so recycled rows skip
            // the lookups.
            convertView = mInflater.inflate(textViewResourceId, null);

            // well set up the ViewHolder
            list_row = new ViewHolder();
            list_row.line_desc = (TextView) convertView.findViewById(R.id.line_desc);
            list_row.line_number = (TextView) convertView.findViewById(R.id.line_number);

            // store the holder with the view.
            convertView.setTag(list_row);

        } else {

            list_row = (ViewHolder) convertView.getTag();

        }

        TextView mText = new TextView(context);

        mText.setTextColor(Color.BLACK);

        list_row.line_number.setText(oLine.getCode());
        list_row.line_desc.setText(oLine.getDescription());


        return convertView;
    }

    public static class ViewHolder {
        public TextView line_desc;
        public TextView line_number;
    }


    /**
     * One section per digit, so a section's index equals the digit at that position.
     */
    private String mSections = "0123456789";

    @Override
    public int getPositionForSection(int section) {
        // first item whose code starts with the section's character, otherwise 0
        for (int i = 0; i < getCount(); i++) {
            MasterLine item = values.get(i);
            String letter = null;
            // Section 0 matches a code that starts with any digit from 0 to 9: codes A1 then 3B
            // return 1.
            if (section == 0) {
                for (int d = 0; d <= 9; d++) {
                    try {
                        letter = item.getCode();
                    } catch (Exception ex) {

                    }
                    // An item whose code is null stops the scan and sends the list to the top.
                    if (letter == null)
                        return 0;
                    if (String.valueOf(letter.charAt(0)).toLowerCase().equals(String.valueOf(String.valueOf(d)).toString().toLowerCase())) {
                        return i;
                    }
                }
            } else {
                try {
                    letter = item.getCode();
                } catch (Exception ex) {

                }
                if (letter == null)
                    return 0;
                // Other sections match one character: section 5 returns the first item whose code
                // starts with 5.
                if (String.valueOf(letter.charAt(0)).toLowerCase().equals(String.valueOf(mSections.charAt(section)).toString().toLowerCase())) {
                    return i;
                }
            }

        }
        // With no match, the list scrolls to the top.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position is reported as section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // The ten single-character labels 0 to 9 shown by the fast-scroll indicator.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

}
