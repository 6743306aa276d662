/*
 * An ArrayAdapter of device names whose collapsed view always shows selectedText, while dropdown
 * rows keep the inherited binding and show each name.
 */
package com.milevo.toast.file.view.updownload.remoteupload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Device names for the spinner. The collapsed spinner shows the selected device's name; the
 * dropdown rows show every device.
 */
public class DeviceSpinnerAdapter extends ArrayAdapter<String> {

    private String selectedText;

    public DeviceSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Setting the text does not redraw anything, so it appears on the next getView. A null text
     * shows nothing.
     */
    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The row layout must contain android.R.id.text1, or this lookup returns null.
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(selectedText);
        return view;
    }
}
