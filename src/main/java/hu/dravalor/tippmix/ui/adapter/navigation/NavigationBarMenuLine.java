package hu.dravalor.tippmix.ui.adapter.navigation;

/**
 * A line of the navigation drawer: a label and an icon, both resource ids. A plain line is only a
 * label; NavigationBarMenuItem lines open an activity.
 */
public class NavigationBarMenuLine {

    private int nameId;
    private int iconId;

    public NavigationBarMenuLine(int nameId, int iconId) {
        this.nameId = nameId;
        this.iconId = iconId;
    }

    /**
     * @return the string resource id of the label
     */
    public int getNameId() {
        return nameId;
    }

    /**
     * @return the drawable resource id of the icon
     */
    public int getIconId() {
        return iconId;
    }
}
