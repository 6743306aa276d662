/*
 * Lets the user pick a date in a DatePicker dialog and reports it on OK. The year, month and day
 * live in three fields that start at today's date and can be replaced by setDate before showing.
 * setupDialog seeds the picker from those fields, and onDateChanged keeps them updated as the user
 * changes the date. OK passes the fields to onOkPeriodDialog; the Cancel button and a back or
 * outside cancel both call onCancelPeriodDialog.
 */
package com.milevo.toast.file.view.drive.share.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.milevo.toast.file.R;

import java.util.Date;
import java.util.GregorianCalendar;

public class LinkPeriodDialogFragment extends AppCompatDialogFragment implements DatePicker.OnDateChangedListener {
    private DatePicker datePicker;
    private int year;
    private int month;
    private int day;
    private OnPeriodDialogDismissListener dismissListener;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.link_period_dialog_btn_ok) {
                if (dismissListener != null) {
                    // Clearing focus commits a value still being typed into a picker field, so
                    // onDateChanged can update the fields before they are read on the next line.
                    datePicker.clearFocus();
                    dismissListener.onOkPeriodDialog(year, month, day);
                }
            } else {
                if (dismissListener != null) {
                    dismissListener.onCancelPeriodDialog();
                }
            }
            dismiss();
        }
    };


    /**
     * Defaults to the current date in the default time zone, so a dialog shown without setDate
     * opens on today.
     */
    public LinkPeriodDialogFragment() {
        GregorianCalendar calendar = new GregorianCalendar();

        setYearMonthDay(calendar.get(GregorianCalendar.YEAR),
                calendar.get(GregorianCalendar.MONTH),
                calendar.get(GregorianCalendar.DAY_OF_MONTH));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onCancelPeriodDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.AppCompatDialog);
    }

    /**
     * Called by the picker for each change because setupDialog registers this object as its
     * listener. The month is zero-based as in Calendar, so March arrives as 2.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        setYearMonthDay(year, month, day);
    }

    /**
     * Splits the Date into calendar fields in the default time zone. The picker reads the fields
     * only at init, so this must be called before the dialog is set up.
     */
    public void setDate(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        setYearMonthDay(calendar.get(GregorianCalendar.YEAR),
                calendar.get(GregorianCalendar.MONTH),
                calendar.get(GregorianCalendar.DAY_OF_MONTH));
    }

    void setDismissListener(OnPeriodDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.link_period_dialog_fragment, null);
        View btnOk = contentView.findViewById(R.id.link_period_dialog_btn_ok);
        btnOk.setOnClickListener(buttonClickListener);
        View btnCancel = contentView.findViewById(R.id.link_period_dialog_btn_cancel);
        btnCancel.setOnClickListener(buttonClickListener);

        datePicker = contentView.findViewById(R.id.link_period_datepicker);
        // Registering this object as the listener keeps the three fields in step with the picker
        // after these initial values.
        datePicker.init(year, month, day, this);
        dialog.setContentView(contentView);
    }

    /**
     * The month stays zero-based throughout, matching both GregorianCalendar and DatePicker, so no
     * conversion happens here.
     */
    private void setYearMonthDay(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public interface OnPeriodDialogDismissListener {
        void onOkPeriodDialog(int year, int month, int day);

        void onCancelPeriodDialog();
    }
}
