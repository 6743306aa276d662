/*
 * Spinner adapter whose closed view always shows defaultText and whose count leaves out the list's
 * last item.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DriveSpinnerAdapter extends ArrayAdapter<String> {

    private String defaultText;

    public DriveSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    @Override
    public int getCount() {
        // Example: four items report three, dropping the last, while a single item still reports
        // one.
        return super.getCount() != 1 ? super.getCount() - 1 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView headerText = view.findViewById(android.R.id.text1);
        // Position is ignored: the closed view reads defaultText, which is null until
        // setDefaultText is called.
        headerText.setText(defaultText);
        return view;
    }
}
