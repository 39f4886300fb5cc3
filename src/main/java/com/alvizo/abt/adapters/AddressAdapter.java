/*
 * Shows saved addresses as list rows, each with a delete control that asks the server to remove
 * that address. A tap stores the row index and address id in fields, and sendReq builds the URL
 * from the stored id and the account id read from Preference. Each reply first passes through a
 * per-request Handler that records which row it belongs to. It then goes on to the shared handler,
 * which removes that row and refreshes the list only when the reply's error field is "0".
 */
package com.alvizo.abt.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.beans.StartingAddressListInfo;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.json.JSONException;

public class AddressAdapter extends BaseAdapter{
		 
	    Context context;
	    List<StartingAddressListInfo> list ;
	    /**
	     * Index of the row whose delete control was tapped last; sendReq reads it to pick the row
	     * that a reply will remove.
	     */
	    int id ;
	    /**
	     * Address id of that row; sendReq puts this field into the URL, so onClick must set it
	     * first.
	     */
	    String id1;
	    /**
	     * Row of the reply now being handled; the per-request Handler sets it just before
	     * forwarding the message to handler.
	     */
	    StartingAddressListInfo deleted;
	   	public AddressAdapter(Context context, List<StartingAddressListInfo> list) {
			this.context = context;
			this.list = list;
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
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        RelativeLayout rl;
	        if (convertView == null) {
	            rl = (RelativeLayout) View.inflate(context,
	                    R.layout.list_item, null);
	        } else {
	        	rl = (RelativeLayout) convertView;
	        }
	        RelativeLayout del = (RelativeLayout) rl.findViewById(R.id.delete);
	        
	        TextView tv = (TextView) rl.findViewById(R.id.tv_address);
	        tv.setText(list.get(position).getState().getName()+list.get(position).getCounty()
	        			+list.get(position).getAddressLine1()+list.get(position).getCompanyName());
	        // Tag and listener are reset on every bind, so a recycled row always deletes the row
	        // it now shows.
	        del.setTag(position);
	        del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row index is read from the tag set in getView. sendReq takes the row at
					// that index, so each reply removes the row it was sent for.
					id=(Integer)v.getTag();
					id1 = list.get(id).getId();
					System.out.println("id11111========="+id1);
					System.out.println("id==================="+1+id);
					sendReq(id1);
				}
			});
	         
	         
	        return rl;
	    }
	    public static final String COUNT ="count";
	    
	    /*数据发给服务器的请求*/
	    public void sendReq(String id) {
	        String url = "https://api.freight.example/customer/api/v1/accounts/promulgator/"+Preference.GetPreference(context, "id")+"/addresses/"+id1+"/delete";
	        LoadDialogDao loadDialog = new LoadDialogDao(context, "删除中...");
	        // Captured per request, so a later tap that overwrites id cannot change which row this
	        // reply removes.
	        final StartingAddressListInfo row = list.get(this.id);
	        getDateThreadNodial getData = new getDateThreadNodial(context,new Handler(){
	        	@Override
	        	public void handleMessage(Message msg) {
	        		// Set for every message, before forwarding, because handler reads deleted
	        		// rather than any field of the message.
	        		deleted = row;
	        		handler.handleMessage(msg);
	        	}
	        },200,201);
	        RequestParams params = new RequestParams();
	        params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(context, "token"));
	        getData.doGetH(url,params,null);
	        }    
	    	Handler handler = new Handler(){
	    		
	    		@Override
	    		public void handleMessage(Message msg) {
	    			super.handleMessage(msg);
	    			switch (msg.what) {
					case 200:
						String result =msg.getData().getString("result");
						System.out.println("result======adapter"+result);
						try {
							String error = JsonDealTool.getOnedata(result, "error");
							// Any other value, or none, leaves the list unchanged and shows
							// nothing; a JSONException is only printed.
							if("0".equals(error)){
								System.out.println("id=========="+id);
								// Removes the row this reply was sent for, by object.
								list.remove(deleted);
								// If the row was already gone, remove finds nothing, yet the list
								// is still refreshed and the toast still shows.
								notifyDataSetChanged();	
								Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}				
						break;
					case 201:
						Toast.makeText(context, "地址删除失败", Toast.LENGTH_SHORT).show();
						break;
					}
	    		}
	    	};
	
}
