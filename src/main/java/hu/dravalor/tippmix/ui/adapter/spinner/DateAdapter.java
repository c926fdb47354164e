/*
 * Supplies a spinner with `days` rows, one per day, counting forward from the moment the adapter
 * was built. Row 0 shows the "today" string. Every other row shows that start time moved forward
 * by the row number of days, formatted with Constants.DATE_FILTER_FORMAT. getItem returns null, so
 * callers use getDate to get the Date behind a row, which uses the same arithmetic.
 */
package hu.dravalor.tippmix.ui.adapter.spinner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Spinner adapter listing the given number of days, starting from today.
 *
 */
public class DateAdapter extends BaseAdapter {

    int days;

    SimpleDateFormat sdf;

    Date date;

    public DateAdapter(int days) {
        this.days = days;
        this.sdf = new SimpleDateFormat(Constants.DATE_FILTER_FORMAT);
        // The start instant is fixed here, so a spinner kept open past midnight still counts from
        // the day it was created.
        this.date = new Date(System.currentTimeMillis());
    }

    @Override
    public int getCount() {
        return days;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    public Date getDate(int i) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        // Adding DAY_OF_YEAR through Calendar rolls over month and year ends, so December 31 plus
        // 1 gives January 1 of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, i);
        return calendar.getTime();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View result = view;
        if (result == null) {
            result = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_spinner, null);
        }
        TextView label = (TextView) result.findViewById(R.id.txt_spinnerTitle);
        if (i == 0) {
            label.setText(viewGroup.getContext().getString(R.string.today));
        } else {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, i);
            label.setText(sdf.format(calendar.getTime()));
        }
        return result;
    }

}
