/*
 * Lists the user's video-on-demand purchase transactions. collectTransactions fetches them through
 * Services, keeps the parsed list in a static field shared by all instances, then calls back.
 * onCreateView attaches an adapter only if that list already exists, so the fetch must finish
 * before the view is created for any rows to appear.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VODTransaction;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VODTransactions extends Fragment {


    private View v;
    private ListView list;
    private TransactionAdapter adapter;
    /**
     * Static, so the list fetched by collectTransactions outlives any single fragment; null until
     * a response containing a transactions array arrives.
     */
    private static ArrayList<VODTransaction> transactions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null)
            return null;

        v = inflater.inflate(R.layout.transactions_layout, container, false);

        if (v == null)
            return v;

        list = (ListView)v.findViewById(R.id.transactions_list);

        // With no fetched list the ListView gets no adapter and shows no rows.
        if (transactions != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter = new TransactionAdapter();
                    list.setAdapter(adapter);
                }
            });

        return v;
    }

    /**
     * On success the transactions array is parsed with Gson into the static list and the callback
     * fires. A response without that array changes nothing and calls nothing, and with no failure
     * handler set here the callback is not called on errors.
     */
    public static void collectTransactions(final BaseActivity.PopupCallback callback) {
        Services.getTransactions(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject content) {
                JSONArray trans = content.optJSONArray("transactions");
                if (trans != null) {
                    transactions = Services.getGson().fromJson(trans.toString(), new TypeToken<ArrayList<VODTransaction>>() {}.getType());
                    if (callback != null)
                        callback.onSuccess();
                }
            }
        });
    }

    /**
     * Row view inflated from transaction_item, showing a transaction's name, date and price.
     */
    class TransactionView extends FrameLayout {
        private TextView name;
        private TextView date;
        private TextView price;

        public TransactionView(Context context) {
            super(context);
            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.transaction_item, this);
            name = (TextView)findViewById(R.id.transaction_name);
            date = (TextView)findViewById(R.id.transaction_date);
            price = (TextView)findViewById(R.id.transaction_price);
        }

        public void setTransaction(VODTransaction transaction) {
            name.setText(transaction.getTitle());
            date.setText(transaction.getDate());
            price.setText(transaction.getPrice());
        }
    }

    class TransactionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter reads the static list on every call, so a later fetch changes what the
            // next layout pass shows.
            return (transactions == null) ? 0:transactions.size();
        }

        @Override
        public VODTransaction getItem(int i) {
            if (transactions == null || transactions.size() == 0)
                return null;
            return transactions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused and a new one is created only when none is supplied; a null
            // item leaves the row's earlier text in place.
            View v = view;
            if (v == null)
                v = new TransactionView(getActivity());

            VODTransaction trans = getItem(i);

            if (trans != null)
                ((TransactionView)v).setTransaction(trans);

            return v;
        }
    }
}
