/*
 * Row view for one gift in the gifts list. It inflates present_item into itself and finds the
 * name, icon, price, two score labels and a "new" marker, and setDataIntoView fills them from a
 * Gift. The adapter builds one per row and then calls setDataIntoView. PresentsActivity reads
 * getGift back from a tapped row to get the gift id for the buy request.
 */
package com.garvovik.vichatter.ui.presents;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.gifts.Gift;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PresentItem extends LinearLayout {

    private Context context;
    private ImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private TextView score_1View;
    private TextView score_2View;
    private ImageView isNewView;

    private LinearLayout layout;
    private RelativeLayout relLayout;
    private Gift gift;
    private Long myAccountId;

    /**
     * This constructor leaves context, gift and account id null, but the views are still inflated,
     * so setDataIntoView works on it.
     */
    public PresentItem(Context context) {
        super(context);
        initialize(context, null);
    }

    public PresentItem(Context context, Gift gift, Long myAccountId) {
        super(context);
        this.context = context;
        this.gift = gift;
        this.myAccountId = myAccountId;
        initialize(context, gift);
    }

    private void initialize(Context context, Gift gift) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this LinearLayout and returns it, so
        // layout refers to the item itself.
        layout = (LinearLayout) layoutInflater.inflate(R.layout.present_item, this);
        relLayout = (RelativeLayout) layout.findViewById(R.layout.present_item);
        nameView = (TextView) layout.findViewById(R.id.present_name);
        iconView = (ImageView) layout.findViewById(R.id.present_icon);
        priceView = (TextView) layout.findViewById(R.id.present_price);
        score_1View = (TextView) layout.findViewById(R.id.score_1);
        score_2View = (TextView) layout.findViewById(R.id.score_2);
        isNewView = (ImageView) layout.findViewById(R.id.is_new_image);

    }

    /**
     * The cast runs before the try block, so an ApiResult that is not a Gift throws here. A null
     * leaves the views as they were but sets gift to null.
     */
    public void setDataIntoView(ApiResult data) {
        gift = (Gift) data;
        try {
            if (gift != null) {
                nameView.setText(gift.getName());
                // Concatenating with an empty string turns each value into text for setText.
                priceView.setText("" + gift.getGold());
                score_1View.setText("" + gift.getExperience());
                score_2View.setText("" + gift.getReceiverExperience());
                // The marker is set in both branches, so its visibility always matches the current
                // gift; GONE also removes the space it would take.
                if(gift.getIsNew()) {
                    isNewView.setVisibility(LinearLayout.VISIBLE);
                }else{
                    isNewView.setVisibility(LinearLayout.GONE);
                }

                String url = gift.getPictureSmall();
                // The placeholder shows until the image loader has fetched and displayed the
                // picture at url.
                iconView.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
                ImageLoader.getInstance().displayImage(url, iconView);

            }
        } catch (Exception e) {
            // A failure part way through leaves "-" as the name, while fields set before the
            // failure keep their new values.
            nameView.setText("-");
        }
    }

    public Gift getGift() {
        return gift;
    }
}
