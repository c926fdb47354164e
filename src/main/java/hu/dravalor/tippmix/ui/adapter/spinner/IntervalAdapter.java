package hu.dravalor.tippmix.ui.adapter.spinner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.dravalor.tippmix.R;

/**
 * Spinner adapter listing search intervals given in days, such as 1, 3 and 7.
 */
public class IntervalAdapter extends BaseAdapter {

    private int[] intervals;

    public IntervalAdapter(int[] intervals) {
        this.intervals = intervals;
    }

    @Override
    public int getCount() {
        return intervals.length;
    }

    @Override
    public Object getItem(int i) {
        return intervals[i];
    }

    /**
     * @return the number of days at this position
     */
    public int getInterval(int position) {
        return intervals[position];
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
        // A format string of the day count: 3 shows as "3 nap".
        label.setText(viewGroup.getContext().getString(R.string.interval_days, intervals[i]));
        return result;
    }
}
