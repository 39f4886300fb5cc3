/*
 * Shows RedpkgListInfo items as item_redpackage rows with their receive time, and the adapter
 * itself handles row clicks. getView stores the row position as the tag of rl_item_redpackage and
 * registers this adapter as its listener. onClick reads that tag back, wraps the chosen item in a
 * one-element list and starts RedPackageInfoActivity with it under the "list" extra.
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvizo.abt.R;
import com.alvizo.abt.activitys.RedPackageInfoActivity;
import com.alvizo.abt.beans.RedpkgListInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedPackageAdapter extends BaseAdapter implements View.OnClickListener{
    Context context;
    List<RedpkgListInfo> list;

    public RedPackageAdapter(Context context,List<RedpkgListInfo> list) {
        this.context = context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout ll = null;
        if (convertView==null) {
            ll= (LinearLayout) View.inflate(context, R.layout.item_redpackage,null);
        }else{
            ll= (LinearLayout) convertView;
        }
        TextView tvDate= (TextView) ll.findViewById(R.id.tv_center);
        tvDate.setText(list.get(position).getReceiveTime());
        RelativeLayout rl= (RelativeLayout) ll.findViewById(R.id.rl_item_redpackage);
        // One shared listener serves every row, so the position travels in the tag. It is
        // rewritten on each bind so that a recycled row reports its current position.
        rl.setTag(position);
        rl.setOnClickListener(this);
        return ll;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_item_redpackage:
                // The tag is always the Integer position set in getView.
                int posit= (Integer) v.getTag();
                Intent intent=new Intent(context, RedPackageInfoActivity.class);
                List<RedpkgListInfo> listInfoList=new ArrayList<>();
                listInfoList.add(list.get(posit));
                // The list is passed as Serializable, so it and its item must be serializable for
                // the intent to carry them.
                intent.putExtra("list", (Serializable) listInfoList);
                context.startActivity(intent);
                notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
}
