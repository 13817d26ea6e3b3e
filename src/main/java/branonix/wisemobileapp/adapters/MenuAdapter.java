/*
 * Builds side-menu rows from two parallel arrays, one of labels and one of icon resource ids,
 * inflating a fresh row on every call. Position 0 shows only its text with the icon hidden, so
 * menuIcons[0] is never read, and the icon array must cover every later label index.
 */
package branonix.wisemobileapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import branonix.wisemobileapp.R;

public class MenuAdapter extends BaseAdapter{

    private final String[] menuObjects;
    /**
     * Indexed by the same position as menuObjects, from 1 upward.
     */
    private int[] menuIcons;

    private Context context;

    public MenuAdapter(Context context, String[] menuObjects, int[] icons) {
        this.context = context;
        this.menuObjects = menuObjects;
        this.menuIcons = icons;
    }

    @Override
    public int getCount() {
        return menuObjects.length;
    }

    @Override
    public String getItem(int position) {
        return menuObjects[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and the row is inflated with no parent, so every call builds a
        // new view.
        View entryView = vi.inflate(R.layout.menu_item_list, null);

        TextView text1 = entryView.findViewById(R.id.side_menu_text);
        text1.setText(menuObjects[position]);

        ImageView icon = entryView.findViewById(R.id.side_menu_image);
        // The first entry is shown as a text-only row, and its icon view is removed from the
        // layout.
        if (position == 0){
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(menuIcons[position]);
        }

        return entryView;
    }
}
