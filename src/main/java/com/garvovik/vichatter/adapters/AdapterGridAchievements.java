/*
 * Shows a user's best achievements as a grid of icons, each with an "x" count, and opens a dialog
 * with the achievement's icon, name and text when an icon is tapped. setAchievements swaps in the
 * backing list and asks the grid to redraw. getView builds one cell per entry and hands the icon
 * value to Picasso for loading. The click listener reads its data from the entry captured when the
 * cell was built.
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
import com.garvovik.vichatter.model.users.UserBestAchievements;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterGridAchievements extends BaseAdapter{

    /**
     * Used for Picasso, for inflating the dialog layout and for building the dialog, so it must be
     * able to show a dialog, such as an Activity.
     */
    private Context context;
    /**
     * Static, so constructing any adapter reloads both fonts and replaces the values that every
     * instance shares.
     */
    private static Typeface ROBOTO_LIGHT;
    private static Typeface ROBOTO_REGULAR;
    /**
     * Empty until setAchievements is called, so the grid starts with no cells.
     */
    private List<UserBestAchievements> bestAchievements = new ArrayList<>();

    public AdapterGridAchievements(Context context) {
        this.context = context;
        ROBOTO_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Keeps the caller's list by reference rather than copying it, then asks the grid to redraw.
     */
    public void setAchievements(List<UserBestAchievements> bestAchievements) {
        this.bestAchievements = bestAchievements;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bestAchievements.size();
    }

    @Override
    public Object getItem(int i) {
        return bestAchievements.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0.
        return 0;
    }

    public UserBestAchievements getAchievement(int i) {
        return (UserBestAchievements) getItem(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final UserBestAchievements bestAchievement = getAchievement(i);

        View grid;
        // Each call inflates a fresh cell and ignores the recycled view argument.
        grid = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_achievement_item, null);

        ImageView achievementImage = (ImageView) grid.findViewById(R.id.achievement);
        TextView achievementMultiplier = (TextView) grid.findViewById(R.id.multiplier_achievement);

        // Picasso loads the icon in the background and fills the image view when the load
        // finishes.
        Picasso.with(context).load(bestAchievement.getIcon()).into(achievementImage);
        // The count is shown with an "x" prefix, e.g. a count of 3 displays "x3".
        achievementMultiplier.setText("x" + bestAchievement.getCount());



        achievementImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String alertTitle = "";
                String alertText = "";
                String alertImg = "";

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                View alertView = LayoutInflater.from(context).inflate(R.layout.profile_foreign_alert_achievment, null);

                ImageView img    = (ImageView) alertView.findViewById(R.id.alert_achievement_icon);
                TextView title   = (TextView) alertView.findViewById(R.id.alert_achievement_title);
                TextView text    = (TextView) alertView.findViewById(R.id.alert_achievement_text);

                alertTitle = bestAchievement.getName();
                alertText = bestAchievement.getText();
                // The same icon is loaded a second time, this time into the larger image in the
                // dialog.
                alertImg = bestAchievement.getIcon();

                Picasso.with(context).load(alertImg).into(img);
                title.setText(alertTitle);
                text.setText(alertText);

                // The inflated layout is the entire dialog. The builder gets no buttons.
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
