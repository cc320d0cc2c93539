/*
 * Runs in-app credit purchases. init() sets up the billing helper, and once setup succeeds it
 * queries the inventory so that a still-owned purchase of the selected SKU gets consumed.
 * buyCredit() shows a list dialog, records the chosen index in itemID and launches the purchase
 * flow. A successful purchase is reported to the server through the payments loader with the
 * session id, package, SKU and token, and is then consumed. The shared mHelper is null before
 * init() and after destroy(), and every callback returns early when it finds it null.
 */
package com.garvovik.vichatter.services.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.payments.googleplay.PaymentsGooglePlayPayLoader;
import com.garvovik.vichatter.model.payments.googleplay.PaymentsGooglePlayPay;
import com.garvovik.vichatter.utils.billing.IabHelper;
import com.garvovik.vichatter.utils.billing.IabResult;
import com.garvovik.vichatter.utils.billing.Inventory;
import com.garvovik.vichatter.utils.billing.Purchase;

public class VichatterBilling  implements PaymentsGooglePlayPayLoader.PaymentsGooglePlayPayResultListener {
    private IabHelper mHelper;
    private Context context;
    private PaymentsGooglePlayPayLoader paymentsGooglePlayPayLoader;
    private PaymentsGooglePlayPay paymentsGooglePlayPay;
    /**
     * Session id sent with every purchase report to the server. It is fixed for the life of this
     * object.
     */
    private final String sid;
    /**
     * Index into creditItems of the last chosen pack, shared by buyCredit and the inventory
     * listener. It is 0 until the user picks, so inventory passes check 100_credits by default.
     */
    private int itemID = 0;
    // Licensing public key from the developer console
    private static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private static final String TAG = "IabHelper";
    /**
     * Request code handed to launchPurchaseFlow to tag the result of the purchase activity.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * SKU ids indexed by the row position chosen in buyCredit, so their order must match the
     * labels shown there. For example, position 3 buys 1000_credits.
     */
    private static final String[] creditItems = {
            "100_credits",
            "250_credits",
            "500_credits",
            "1000_credits",
            "5000_credits"
    };

    public VichatterBilling(Context context, String sid) {
        this.context = context;
        this.sid = sid;
        paymentsGooglePlayPayLoader = new PaymentsGooglePlayPayLoader(context);
        // Registers this object so the server's reply to a purchase report arrives in
        // paymentsGooglePlayPay_onRetriveResult.
        paymentsGooglePlayPayLoader.addDataLoaderListener(this);
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    public void init() {
        // You can find it in your Developer Console under "Licensing and In-App Billing"
        String base64EncodedPublicKey = KEY;
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously, and the inventory query starts only from the success branch.
        // The null check covers destroy() having run before setup finished.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                } else if (mHelper != null) {
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }

        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            // If the selected item is still owned, consume it
            Purchase gasPurchase = inventory.getPurchase(creditItems[itemID]);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                // Consuming the purchase makes the same SKU buyable again. Unlike a fresh
                // purchase, no server report is sent on this path.
                mHelper.consumeAsync(inventory.getPurchase(creditItems[itemID]), mConsumeFinishedListener);
            }

        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }
            Log.d(TAG, "Purchase successful.");
            // The purchase is reported to the server before it is consumed, and the reply lands in
            // paymentsGooglePlayPay_onRetriveResult.
            paymentsGooglePlayPayLoader.run(sid, purchase.getPackageName(), purchase.getSku(), purchase.getToken());
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);

        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Both branches only log, and nothing else happens after the consume.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    // The developer payload is not checked; every purchase is accepted
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    public void destroy() {
        // mHelper is set to null even when it already was null, which makes any pending callback
        // return early.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Rebuilds the helper and queries the inventory again, while itemID keeps its last value.
     */
    public void refresh() {
        destroy();
        init();
    }

    /**
     * init() must have run first, because the click handler calls launchPurchaseFlow on mHelper
     * directly.
     */
    public void buyCredit(final Activity context) {
        //Choice of count of buying credit
        ListView lv = new ListView(context);
        // Labels are shown in the same order as creditItems, so a row's position picks the
        // matching SKU. For example, the third row gives position 2, which buys 500_credits.
        countOfCreditChoiceAdapter adapter = new countOfCreditChoiceAdapter(context, new String[]{
                "100 кредитов", "250 кредитов", "500 кредитов", "1000 кредитов", "5000 кредитов"});
        lv.setAdapter(adapter);
        AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(context);
        choiceBuilder.setView(lv);
        final AlertDialog alertDialog2 = choiceBuilder.create();
        alertDialog2.setTitle(context.getResources().getString(R.string.billing_title));
        alertDialog2.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialog2.dismiss();
                // itemID is stored before the purchase is launched, so later inventory passes
                // check the same SKU.
                itemID = position;
                mHelper.launchPurchaseFlow(context, creditItems[position], RC_REQUEST,
                        mPurchaseFinishedListener);
            }
        });
    }

    @Override
    public void paymentsGooglePlayPay_onRetriveResult(int errorCode, PaymentsGooglePlayPay paymentsGooglePlayPay) {
        this.paymentsGooglePlayPay=paymentsGooglePlayPay;
    }

    /**
     * Row adapter for the credit dialog. It binds each label string to one row of
     * count_of_buying_credit_layout.
     */
    class countOfCreditChoiceAdapter extends ArrayAdapter<String> {
        private Activity context;
        private final String[] itemName;

        public countOfCreditChoiceAdapter(Activity context, String[] itemName) {
            super(context, R.layout.count_of_buying_credit_layout, itemName);
            this.context = context;
            this.itemName = itemName;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflates a new row on every call and fills its creditCount view with the label at
            // position.
            View rowView = inflater.inflate(R.layout.count_of_buying_credit_layout, null, true);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.creditCount);
            txtTitle.setText(itemName[position]);
            return rowView;
        }
    }
}
