/*
 * Shows a user's abilities as a grid of icons and opens a dialog with an ability's title and
 * description when its icon is tapped. setAbilities swaps in the backing list and asks the grid to
 * redraw. getView then builds one cell per entry and finds the icon, title and description by
 * composing resource names from the ability id and looking them up at runtime. Each cell gets its
 * own click listener bound to the entry it was built for.
 */
package com.garvovik.vichatter.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.users.UserAbilities;

import java.util.ArrayList;
import java.util.List;

public class AdapterGridAbilities extends BaseAdapter{

    /**
     * Used both for resource lookups and for building the dialog, so it must be a context that can
     * show a dialog, such as an Activity.
     */
    private Context context;
    private static final String ABILITY_PREFIX = "ability_";
    private static final String ABILITY_SUFFIX = "32";
    private static final String ABILITY_SUFFIX_TXT = "Description";
    /**
     * Static, so every new adapter reloads both fonts from assets and overwrites the values that
     * all instances share.
     */
    private static Typeface ROBOTO_LIGHT;
    private static Typeface ROBOTO_REGULAR;
    /**
     * Starts empty so getCount returns 0 until setAbilities is called.
     */
    private List<UserAbilities> userAbilities = new ArrayList<>();

    public AdapterGridAbilities(Context context) {
        this.context = context;
        ROBOTO_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * The caller's list is stored by reference, not copied, so later changes to it appear on the
     * next redraw.
     */
    public void setAbilities(List<UserAbilities> userAbilities) {
        this.userAbilities = userAbilities;
        notifyDataSetChanged();
    }

    /**
     * Builds the drawable name from the id, e.g. id "shield" gives "ability_shield32".
     * getIdentifier returns 0 when no drawable has that name.
     */
    private int getID(String name) {
        String imgName = ABILITY_PREFIX + name + ABILITY_SUFFIX;
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
    }

    @Override
    public int getCount() {
        return userAbilities.size();
    }

    @Override
    public Object getItem(int i) {
        return userAbilities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    public UserAbilities getAbility(int i) {
        return (UserAbilities) getItem(i);
    }

    /**
     * For id "shield" this looks up the string "ability_shieldDescription". getTitle below uses
     * "ability_shield" with no suffix.
     */
    private int getText(String name) {
        String txtName = ABILITY_PREFIX + name + ABILITY_SUFFIX_TXT;
        return context.getResources().getIdentifier(txtName, "string", context.getPackageName());
    }

    private int getTitle(String name) {
        return context.getResources().getIdentifier(ABILITY_PREFIX + name, "string", context.getPackageName());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final UserAbilities userAbility = getAbility(i);

        View grid;
        // A new cell is inflated on every call. The recycled view argument is not read.
        grid = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_ability_item, null);

        ImageView abilityImg = (ImageView) grid.findViewById(R.id.ability);

        abilityImg.setImageResource(getID(userAbility.getId()));

        abilityImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int alertTitle = 0;
                int alertText = 0;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                View alertView = LayoutInflater.from(context).inflate(R.layout.profile_foreign_alert_ability, null);

                TextView title   = (TextView) alertView.findViewById(R.id.alert_ability_title);
                TextView text    = (TextView) alertView.findViewById(R.id.alert_ability_text);

                // Resolved at click time from the entry captured when the cell was built, not from
                // the current list.
                alertTitle = getTitle(userAbility.getId());
                alertText = getText(userAbility.getId());

                title.setText(alertTitle);
                text.setText(alertText);

                // The custom layout is the dialog's whole content. No buttons are added to the
                // builder.
                alertDialogBuilder.setView(alertView);
                DialogInterface.OnClickListener alertDialogClickSaveListener
                        = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }

                };

                AlertDialog alertDialog = alertDialogBuilder.create();
                if(alertDialog!=null){
                    alertDialog.show();
                }
            }
        });

        return grid;
    }
}
