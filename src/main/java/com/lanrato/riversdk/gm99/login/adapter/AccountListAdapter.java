/*
 * Supplies rows of saved account names to a list, each row with a delete icon. The adapter keeps
 * the caller's ArrayList itself, so deleting a row removes the record from that same list. Row
 * views are recycled through a ViewHolder stored as the view's tag. On delete, the listener hears
 * the position first, then the row is removed and the list refreshed, and empty() follows once no
 * accounts remain.
 */
package com.lanrato.riversdk.gm99.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.AccountRecord;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

/**
 *
 * @ClassName: AccountListAdapter
 * @Description: 存储账号列表的adapter
 */
public class AccountListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AccountRecord> accounts;
    private AccountActionListener listener;

    public AccountListAdapter(Context context, ArrayList<AccountRecord> accounts, AccountActionListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a deletion and are not tied to a particular
        // account.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled view carries its ViewHolder as its tag; the child views are looked up only
        // when a row is freshly inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_item_account_list"), null);
            holder = new ViewHolder();

            holder.accountText = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"));
            holder.deleteIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String accountName = accounts.get(position).getAccountName();

        holder.accountText.setText(accountName);
        // A new listener is set on every bind, so the captured position always matches the row
        // this view currently shows.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this,v);
                // delete(position) runs before the removal, so the caller's list still holds that
                // record at that index when the listener is told.
                if (listener != null) {
                    listener.delete(position);
                }
                accounts.remove(position);
                notifyDataSetChanged();
                // Example: with one account left, deleting it calls delete(0), empties the list
                // and then calls empty().
                if (accounts.isEmpty() && listener != null) {
                    listener.empty();
                }
            }
        });
        return convertView;
    }

    public interface AccountActionListener {

        void delete(int position);

        void empty();

    }

    private static class ViewHolder {
        TextView accountText;
        ImageView deleteIcon;
    }
}
