/*
 * Shows shop abilities as one row per ability type, with a toggle button for each offer of that
 * type and a picture that identifies the type. setItems groups the flat list by type into mapTypes
 * and fixes the row order in types; getCount and getItem read only these two. Toggling a button
 * updates the item's checked and enabled flags, reports the change to the listener and redraws
 * every row from those flags. The listener is also told when a row's picture is tapped.
 */
package com.garvovik.vichatter.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.shop.abilities.ItemsFromShopAbilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdapterShopAbilities extends BaseAdapter {
    /**
     * Flat list as given to setItems, kept by reference. Rows are built from mapTypes, not from
     * this list.
     */
    private List<ItemsFromShopAbilities> items = new ArrayList<>();
    private Context mContext;
    /**
     * Reassigned on every getView call to the row being built, then returned.
     */
    private LinearLayout container;
    /**
     * Maps each type to its items, kept in the order they appear in the flat list.
     */
    private Map<String,List<ItemsFromShopAbilities>> mapTypes = new HashMap<>();
    /**
     * Maps a row position to its type key. It is filled from the map's key set, so rows follow
     * HashMap iteration order, not input order.
     */
    private String[] types;
    private final String CATEGORY_TIME = "time";
    /**
     * May be null. Both callbacks check for it before calling.
     */
    private OnAbilityClickListener onAbilityClickListener;

    public AdapterShopAbilities(Context context,OnAbilityClickListener onAbilityClickListener) {
        mContext = context;
        this.onAbilityClickListener = onAbilityClickListener;
    }

    public void setItems(List<ItemsFromShopAbilities> items){
        this.items = items;

        mapTypes.clear();

        // The first pass creates an empty list for each distinct type and the second pass fills
        // the lists. For example, types a, b, a give a → [item0, item2] and b → [item1], which
        // makes 2 rows.
        for (int i = 0; i < items.size() ; i++) {
            if (!mapTypes.containsKey(items.get(i).getType())){
                mapTypes.put(items.get(i).getType(),new ArrayList<ItemsFromShopAbilities>());
            }
        }

        for (int i = 0; i < items.size();i++) {
            mapTypes.get(items.get(i).getType()).add(items.get(i));
        }

        types = new String[mapTypes.size()];
        int counter = 0;
        Iterator iterator = mapTypes.keySet().iterator();
        while (iterator.hasNext()){
            types[counter] = (String) iterator.next();
            counter++;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per distinct type, not one per item.
        return mapTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mapTypes.get(types[position]);
    }

    public List<ItemsFromShopAbilities> getListItem(int position){
        return (List<ItemsFromShopAbilities>) getItem(position) ;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Uses the same naming as the ability grid: type "shield" resolves the drawable
     * "ability_shield32".
     */
    private int getAbilityDrawableID(String name){
        return mContext.getResources().getIdentifier("ability_"+name+"32","drawable", mContext.getPackageName());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final List<ItemsFromShopAbilities> typeItems = getListItem(position);

        // Every group holds at least one item, because a list is created only for a type that
        // occurs in the input.
        final String type = typeItems.get(0).getType();

        // 3 and 4 items per type have a row layout; a row of another size takes the nearer one
        // and drops or adds buttons until there is one per item.
        if (typeItems.size() <= 3){
            container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.shop_abilities_list_three_item, null);
        }
        if (typeItems.size() >= 4){
            container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.shop_abilities_list_four_item, null);
        }
        // Child 0 is left in place. The children from index 1 on are treated as the buttons, one
        // per item in group order.
        while (container.getChildCount() > typeItems.size() + 1) {
            container.removeViewAt(typeItems.size() + 1);
        }
        while (container.getChildCount() < typeItems.size() + 1) {
            // Added buttons get width 0 and weight 1, so all buttons share the row width equally.
            container.addView(new ToggleButton(mContext), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        ToggleButton[] btns = new ToggleButton[typeItems.size()];

        for (int i = 0; i < typeItems.size(); i++) {
            btns[i] = ((ToggleButton)container.getChildAt((i + 1)));
            // The stored state is applied before any listener is attached, so restoring it does
            // not fire a callback.
            btns[i].setChecked(typeItems.get(i).isChecked());

            // Time offers show the time, a line break and the duration label; other offers show
            // their value. The same label is set as text, textOn and textOff, so it stays the same
            // whichever way the button is toggled.
            if (typeItems.get(i).getCategory().equals(CATEGORY_TIME)){
                btns[i].setText(typeItems.get(i).getTime()+"\n"+mContext.getResources().getString(R.string.abilities_applying_ability_duration));
                btns[i].setTextOn(typeItems.get(i).getTime()+"\n"+mContext.getResources().getString(R.string.abilities_applying_ability_duration));
                btns[i].setTextOff(typeItems.get(i).getTime()+"\n"+mContext.getResources().getString(R.string.abilities_applying_ability_duration));
            }else {
                btns[i].setText(String.valueOf(typeItems.get(i).getValue()));
                btns[i].setTextOn(String.valueOf(typeItems.get(i).getValue()));
                btns[i].setTextOff(String.valueOf(typeItems.get(i).getValue()));
            }

            final int finalI = i;

            // Items that cannot be executed get the disabled background and text colour. Their
            // listener is still attached below.
            if (!typeItems.get(finalI).getCanExecute()){
                btns[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.abilities_applying_ability_button_disabled));
                btns[i].setTextColor(mContext.getResources().getColor(R.color.vichatter_abilities_applying_disabled_text_color));
            }

            btns[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Log.d("Abilities Adapter","Position "+ position);
                    // Only an enabled item records its new state. Checking it disables every other
                    // item of the type and unchecking re-enables them, so while one is checked the
                    // others cannot record a change.
                    if (typeItems.get(finalI).isEnabled()){
                        typeItems.get(finalI).setChecked(isChecked);

                        if (isChecked){
                            for (int j = 0; j < typeItems.size(); j++) {
                                if (j != finalI){
                                    typeItems.get(j).setEnabled(false);
                                }
                            }
                        }else {
                            for (int j = 0; j < typeItems.size(); j++) {
                                if (j != finalI){
                                    typeItems.get(j).setEnabled(true);
                                }
                            }
                        }
                    }


                    // The listener is called even when nothing was recorded, and gets the item's
                    // current enabled and canExecute flags.
                    if (onAbilityClickListener != null){
                        onAbilityClickListener.onClick(typeItems.get(finalI),isChecked,typeItems.get(finalI).isEnabled(),typeItems.get(finalI).getCanExecute());
                    }

                    // Redraws every row from the item flags. A toggle on a disabled item therefore
                    // goes back to the item's stored checked state.
                    notifyDataSetChanged();

                }
            });

        }

        ImageView abilityImage = (ImageView)  container.findViewById(R.id.ability_image);

        abilityImage.setImageResource(getAbilityDrawableID(type));

        abilityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAbilityClickListener != null){
                    // A picture tap reports the first item of the type.
                    onAbilityClickListener.onPictureClick(typeItems.get(0));
                }
            }
        });


        return container;
    }


    /**
     * Callbacks raised by rows: one for a toggle with the item's state after the change, one for a
     * picture tap.
     */
    public interface OnAbilityClickListener{
        void onClick(ItemsFromShopAbilities item,boolean isChecked,boolean enabled,boolean canExecute);
        void onPictureClick(ItemsFromShopAbilities item);
    }

}
