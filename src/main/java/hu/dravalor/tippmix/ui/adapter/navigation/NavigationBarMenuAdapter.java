/*
 * List adapter for a navigation menu built from NavigationBarMenuLine entries appended with
 * addItem. Each row shows the line's name and, unless it is a grouped NavigationBarMenuItem, its
 * icon. A NavigationBarMenuItem whose activity class matches the hosting activity gets the medium
 * font. Only NavigationBarMenuItem rows are enabled, and every row reports id 0.
 */
package hu.dravalor.tippmix.ui.adapter.navigation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.ui.view.FontTextView;

import java.util.LinkedList;
import java.util.List;

public class NavigationBarMenuAdapter extends BaseAdapter {

    List<NavigationBarMenuLine> items = new LinkedList<>();
    Activity currentActivity;

    public NavigationBarMenuAdapter(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void addItem(NavigationBarMenuLine item) {
        items.add(item);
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

    public NavigationBarMenuLine getNavigationItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NavigationBarMenuLine item = items.get(i);
        // Reuses the recycled row when one is given; otherwise inflates a new one without
        // attaching it.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_menu, null);

        }

        FontTextView textView = (FontTextView) view.findViewById(R.id.text_menuName);
        textView.setText(viewGroup.getContext().getResources().getString(item.getNameId()));

        boolean isItem = item instanceof NavigationBarMenuItem;

        // Exact class comparison, so a subclass of the target activity does not count as the
        // current one.
        if (isItem && currentActivity.getClass() == ((NavigationBarMenuItem) item).getActivity())
            textView.setFont("Roboto-Medium.ttf");
        else
            textView.setFont("Roboto-Regular.ttf");

        ImageView imageView = (ImageView) view.findViewById(R.id.image_menuIcon);
        // Padding and icon are set in both branches because a recycled row may still carry the
        // other style.
        if (isItem && ((NavigationBarMenuItem) item).isInGroup()) {
            view.setPadding(viewGroup.getContext().getResources().
                            getDimensionPixelSize(R.dimen.list_group_item_padding_left),
                    viewGroup.getContext().getResources().
                            getDimensionPixelSize(R.dimen.list_sub_item_padding_top_bottom),
                    view.getPaddingRight(),
                    viewGroup.getContext().getResources().
                            getDimensionPixelSize(R.dimen.list_sub_item_padding_top_bottom));
            // Grouped items are indented and shown without an icon.
            imageView.setImageDrawable(null);
        } else {
            view.setPadding(viewGroup.getContext().getResources().
                            getDimensionPixelSize(R.dimen.list_item_padding_left),
                    viewGroup.getContext().getResources().
                            getDimensionPixelSize(R.dimen.list_item_padding_top_bottom),
                    view.getPaddingRight(),
                    viewGroup.getContext().getResources().
                            getDimensionPixelSize(R.dimen.list_item_padding_top_bottom));
            imageView.setImageResource(item.getIconId());
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows that are not NavigationBarMenuItem cannot be selected or clicked.
        return items.get(position) instanceof NavigationBarMenuItem;
    }
}
