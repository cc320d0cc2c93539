/*
 * Builds a purchase dialog that shows account offers in three fixed slots of buy_account_layout,
 * each with a day count and a price. The constructor only stores the context, listener and offers.
 * init() must be called before the dialog is created, because it inflates the layout, fills the
 * slots, attaches the click handlers and calls setView. Tapping a slot passes that offer's id to
 * OnBuyAccountItemClickListener.
 */
package com.garvovik.vichatter.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.shop.accounts.ItemFromShopAccounts;

import java.util.List;

public class BuyAccountDialog extends AlertDialog.Builder{

    private Context context;
    private List<ItemFromShopAccounts> items;

    private View buyAccountView;

    private TextView[] tvDayItems;
    private TextView[] tvPriceItems;
    private LinearLayout[] llBuyAccountItemsLayout;

    private OnBuyAccountItemClickListener onBuyAccountItemClickListener;

    /**
     * Receives the id of the offer whose slot was tapped.
     */
    public interface OnBuyAccountItemClickListener{
        void onItemClick(Integer itemId);
    }

    public BuyAccountDialog(Context context, OnBuyAccountItemClickListener onBuyAccountItemClickListener, List<ItemFromShopAccounts> items ) {
        super(context);

        this.context = context;
        this.items = items;
        this.onBuyAccountItemClickListener = onBuyAccountItemClickListener;
    }

    public void init(){

        buyAccountView = LayoutInflater.from(context).inflate(R.layout.buy_account_layout, null);

        // Slots are matched by index: offer i fills element i of each of these three arrays.
        tvDayItems = new TextView[] {
                (TextView) buyAccountView.findViewById(R.id.first_item_days),
                (TextView) buyAccountView.findViewById(R.id.second_item_days),
                (TextView) buyAccountView.findViewById(R.id.third_item_days)
        };

        tvPriceItems = new TextView[] {
                (TextView) buyAccountView.findViewById(R.id.first_item_price),
                (TextView) buyAccountView.findViewById(R.id.second_item_price),
                (TextView) buyAccountView.findViewById(R.id.third_item_price)
        };

        llBuyAccountItemsLayout = new LinearLayout[] {
                (LinearLayout) buyAccountView.findViewById(R.id.firstItemLayout),
                (LinearLayout) buyAccountView.findViewById(R.id.secondItemLayout),
                (LinearLayout) buyAccountView.findViewById(R.id.thirdItemLayout)
        };

        for (int i = 0; i < items.size(); i++) {
            tvDayItems[i].setText("на " +  items.get(i).getDays() +" дней");
            // A non-null discount price is shown instead of the regular price.
            if ( items.get(i).getDiscountPrice() != null )
                tvPriceItems[i].setText( items.get(i).getDiscountPrice() + " кредитов" );
            else
                tvPriceItems[i].setText(items.get(i).getPrice() +" кредитов");

            // Copied to a final local so the anonymous listener captures this iteration's index.
            final int finalI = i;

            llBuyAccountItemsLayout[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener, taps do nothing.
                    if(onBuyAccountItemClickListener != null ) {
                        onBuyAccountItemClickListener.onItemClick(items.get(finalI).getId());
                    }
                }
            });
        }

        setView(buyAccountView);
    }
}
