package hu.dravalor.tippmix.ui.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.network.DTO.DTOBaseIdName;

import java.util.LinkedList;
import java.util.List;

/**
 * Basic spinner adapter with {@link DTOBaseIdName} elements.
 *
 */
public class IdNameSpinnerAdapter extends BaseAdapter {

    /**
     * Position 0 always holds the synthetic "All" entry with id 0, so source item n sits at
     * position n + 1.
     */
    List<DTOBaseIdName> items = new LinkedList<>();

    /**
     * New adapter with the given DTO list. The adapter will add an "All" element with id "0" to the
     * top of the list.
     *
     * @param items source DTO list
     * @param context context to retrieve resources such as the "All" string
     */
    public IdNameSpinnerAdapter(List<? extends DTOBaseIdName> items, Context context) {
        DTOBaseIdName allEntry = new DTOBaseIdName();
        allEntry.setId(0);
        allEntry.setName(context.getString(R.string.all));
        this.items.add(0, allEntry);
        // The elements are added to this adapter's own LinkedList, so later adds or removes on the
        // caller's list do not show here.
        this.items.addAll(items);
    }

    /**
     * Creates an empty adapter with a DTO entry named "All".
     *
     * @param context context to retrieve resources such as the string for "All"
     */
    public IdNameSpinnerAdapter(Context context) {
        DTOBaseIdName allEntry = new DTOBaseIdName();
        allEntry.setId(0);
        allEntry.setName(context.getString(R.string.all));
        items.add(0, allEntry);
    }

    /**
     * The item on {@code position}.
     *
     * @param position position of the item to retrieve
     * @return the {@link DTOBaseIdName} item at the given position
     */
    public DTOBaseIdName getIdNameItem(int position) {
        // Positions count the "All" entry, so 0 returns it, not the first source item.
        return items.get(position);
    }

    /**
     * Rebuilds the whole list, including a fresh "All" entry read from the given context.
     * notifyDataSetChanged makes the spinner redraw.
     */
    public void setItems(List<? extends DTOBaseIdName> items, Context context) {
        this.items = new LinkedList<>();
        DTOBaseIdName allEntry = new DTOBaseIdName();
        allEntry.setId(0);
        allEntry.setName(context.getString(R.string.all));
        this.items.add(0, allEntry);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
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
        // The "All" entry is shown at position 0 like any other item.
        label.setText(items.get(i).getName());
        return result;
    }
}
