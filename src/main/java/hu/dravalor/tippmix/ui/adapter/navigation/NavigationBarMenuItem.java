/*
 * Menu line tied to an activity class, plus a flag that makes the menu adapter indent it without
 * an icon; the adapter also compares the class with the current activity to highlight it.
 */
package hu.dravalor.tippmix.ui.adapter.navigation;

import hu.dravalor.tippmix.ui.activty.parent.BaseActivity;

public class NavigationBarMenuItem extends NavigationBarMenuLine {

    private boolean isInGroup;
    private Class<? extends BaseActivity> activity;

    public NavigationBarMenuItem(int nameId, int iconId, Class<? extends BaseActivity> activity, boolean isInGroup) {
        super(nameId, iconId);
        this.isInGroup = isInGroup;
        this.activity = activity;
    }

    public Class<? extends BaseActivity> getActivity() {
        return activity;
    }

    public boolean isInGroup() {
        return isInGroup;
    }
}
