// Stand-in for yuku's IconContextMenu library (yuku.iconcontextmenu), which no registry serves: it
// inflates a menu resource and shows its visible items, icon and title, as a dialog list.
package yuku.iconcontextmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IconContextMenu {

    public interface IconContextItemSelectedListener {
        void onIconContextItemSelected(MenuItem item, Object info);
    }

    private final Activity activity;
    private final Menu menu;
    private IconContextItemSelectedListener listener;
    private Object info;

    public IconContextMenu(Activity activity, int menuId) {
        this.activity = activity;
        menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(menuId, menu);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        final List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(menu.getItem(i));
        }
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                MenuItem item = items.get(position);
                row.setText(item.getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setCompoundDrawablePadding(16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                return row;
            }
        };
        new AlertDialog.Builder(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onIconContextItemSelected(items.get(which), info);
            }
        }).show();
    }
}
