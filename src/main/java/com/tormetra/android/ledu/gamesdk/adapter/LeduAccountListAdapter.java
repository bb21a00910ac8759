/*
 * Shows each stored LeduUserInfo as a row with an icon for its showNameType, its showName and a
 * delete icon. The owning screen must assign the public fields before the list is used. A row tap
 * copies the account into choosedAccount, writes its name into et_account and closes listView. The
 * delete icon removes the account from local storage and from the list, then resizes the list
 * through setHeight.
 */
package com.tormetra.android.ledu.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.entity.LeduUserInfo;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

import java.util.List;

/**
 * The stored accounts under the switch-account input. typeIcons holds the weixin, qq, platform
 * account and tourist icons in that order.
 */
public class LeduAccountListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LeduUserInfo> accountList;
    private int[] deleteIcon;
    private int[] typeIcons;

    /**
     * The click handlers and setHeight read these public fields without checking them, so the
     * owner sets them right after constructing the adapter.
     */
    public EditText et_account;
    public LeduUserInfo choosedAccount;
    public ImageView btn_select_account;
    public ListView listView;
    public int bottom_height;

    /**
     * accountList is stored by reference, so a delete here also removes the entry from the
     * caller's list.
     */
    public LeduAccountListAdapter(Context context, List<LeduUserInfo> accountList, int[] deleteIcon, int[] typeIcons) {
        this.mContext = context;
        this.accountList = accountList;
        this.deleteIcon = deleteIcon;
        this.typeIcons = typeIcons;
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, but every view and listener in it is reset below, so
        // nothing from its earlier account remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(MDResourceUtil.getLayout(mContext, "md_account_list_item"), parent, false);
        }
        ImageView typeIcon = (ImageView) convertView.findViewById(MDResourceUtil.getId(mContext, "account_type_icon"));
        TextView name = (TextView) convertView.findViewById(MDResourceUtil.getId(mContext, "account_name"));
        ImageView delete = (ImageView) convertView.findViewById(MDResourceUtil.getId(mContext, "account_delete"));

        final LeduUserInfo account = accountList.get(position);
        String type = account.getShowNameType();
        // Index 0 is weixin, 1 is qq and 3 is tourist; any other type, null included, gets index
        // 2, the platform account icon.
        if ("weixin".equals(type)) {
            typeIcon.setImageResource(typeIcons[0]);
        } else if ("qq".equals(type)) {
            typeIcon.setImageResource(typeIcons[1]);
        } else if ("tourist".equals(type)) {
            typeIcon.setImageResource(typeIcons[3]);
        } else {
            typeIcon.setImageResource(typeIcons[2]);
        }
        name.setText(account.getShowName());
        delete.setImageResource(deleteIcon[0]);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clone fills the existing choosedAccount object in place, so whoever holds that
                // object sees the selection without a new reference being handed back.
                choosedAccount.clone(account);
                et_account.setText(account.getShowName());
                listView.setVisibility(View.GONE);
                btn_select_account.setImageResource(MDResourceUtil.getDrawable(mContext, "md_account_select_normal"));
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored row is removed by uuid first, then the in-memory entry;
                // notifyDataSetChanged redraws the list and setHeight shrinks it to the rows that
                // are left.
                LeduCommplatform.getInstance(mContext).deleteAccountLogin(account.getUuid());
                accountList.remove(account);
                notifyDataSetChanged();
                setHeight();
            }
        });

        return convertView;
    }

    /**
     * Sizes the list to its rows, but no taller than bottom_height.
     */
    public void setHeight() {
        int height = 0;
        for (int i = 0; i < getCount(); i++) {
            View item = getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // height.
            item.measure(0, 0);
            height += item.getMeasuredHeight() + listView.getDividerHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // E.g. three rows of 120 px with 2 px dividers give 3 × 122 = 366; with bottom_height 300
        // the list gets 300 and scrolls.
        params.height = Math.min(height, bottom_height);
        listView.setLayoutParams(params);
    }
}
