/*
 * Shows cargo postings in a list and lets the user open or delete each one. Each row shows the
 * start and destination addresses, the publish time and the accepted/total order counts. The row's
 * clickable area and its delete button both carry the row position as their tag. Tapping the row
 * opens ShipOrderDetailsActivity with that posting. Tapping delete asks for confirmation, then
 * posts a delete request through getDateThread. The reply comes back on handler with what 200
 * (response) or 201 (network failure); on an "error" value of "0" the posting is removed from the
 * list, the view is refreshed and a COUNT broadcast is sent.
 */
package com.alvizo.abt.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.activitys.ShipOrderDetailsActivity;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HyxxlbAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	/**
	 * The caller's list object is stored as given, so removing a posting after a delete also
	 * changes the caller's list.
	 */
	List<TransListInfo> list;
	/**
	 * Used both as the broadcast action and as the key of its int extra.
	 */
	public static final String COUNT = "count";
	/**
	 * Holds the position of the latest delete tap; the confirm callback and the response handler
	 * both index list with it.
	 */
	int posit;

	public HyxxlbAdapter(Context context, List<TransListInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void fresh() {
		this.notifyDataSetChanged();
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
		// The id is just the position, so it shifts when an earlier posting is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		// Reuses a recycled row when there is one; the root of item_hyxxlb must be a LinearLayout
		// for the cast to succeed.
		if (convertView == null) {
			ll = (LinearLayout) View.inflate(context, R.layout.item_hyxxlb,
					null);
		} else {
			ll = (LinearLayout) convertView;
		}

		TextView tvStart = (TextView) ll.findViewById(R.id.tv_addr_qi);// 地址
		TextView tvDestination = (TextView) ll.findViewById(R.id.tv_addr_zhi);// 地址

		TextView tvPubdate = (TextView) ll.findViewById(R.id.tv_pubdate);// 发布时间
		TextView tvJiedan = (TextView) ll.findViewById(R.id.tv_jiedan);// 接单数量

		// Parts are joined with no separators: company "A", state "B", county "C", line "D" gives
		// "A(BCD)".
		tvStart.setText(list.get(position).getStartingAddress()
				.getCompanyName()
				+ "("
				+ list.get(position).getStartingAddress().getState().getName()
				+ list.get(position).getStartingAddress().getCounty()
				+ list.get(position).getStartingAddress().getAddressLine1()
				+ ")");
		tvDestination.setText(list.get(position).getDestinationAddress()
				.getCompanyName()
				+ "("
				+ list.get(position).getDestinationAddress().getState()
						.getName()
				+ list.get(position).getDestinationAddress().getCounty()
				+ list.get(position).getDestinationAddress().getAddressLine1()
				+ ")");
		tvPubdate.setText("发布时间：" + list.get(position).getCreateDate());
		// With orderQuantity 2 and carNumber 5 this shows "接单：2/5".
		tvJiedan.setText("接单："
				+ list.get(position).getOrderQuantity()
				+ "/"
				+ list.get(position).getCarNumber());

		RelativeLayout rlitem = (RelativeLayout) ll
				.findViewById(R.id.rl_item_hyxxlb);
		// The tag is reset on every bind because a recycled row still carries the previous row's
		// position.
		rlitem.setTag(position);
		rlitem.setOnClickListener(this);

		Button btnDel = (Button) ll.findViewById(R.id.btn_del);
		btnDel.setTag(position);
		btnDel.setOnClickListener(this);

		return ll;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_item_hyxxlb:

			int tag = (Integer) v.getTag();
			// Wraps the single posting in an ArrayList, which is Serializable, so the cast for
			// putExtra holds.
			List<TransListInfo> llist = new ArrayList<TransListInfo>();
			llist.add(list.get(tag));
			Intent intent = new Intent(context, ShipOrderDetailsActivity.class);
			intent.putExtra("list", (Serializable) llist);
			context.startActivity(intent);

			break;

		case R.id.btn_del:

			// Stored in a field because the dialog callback runs later and needs the position.
			posit = (Integer) v.getTag();

			Dialog dialog = new AlertDialog.Builder(context)
					.setMessage("确认删除此条信息")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The delete endpoint is built from the posting's cargoId.
									String Url1 = "https://app.freight.example/customer/api/v1/cargos/"
											+ list.get(posit).getCargoId()
											+ "/delete";
									LoadDialogDao loadDialogDao1 = new LoadDialogDao(
											context, "取消中...");
									// 200 and 201 are the message codes that handler receives for
									// a reply and for a failure.
									getDateThread getData1 = new getDateThread(
											context, handler, loadDialogDao1,
											200, 201);
									RequestParams params = new RequestParams();
									// Sends the saved "token" preference as "promulgatorToken
									// <token>".
									params.addHeader("Authorization",
											"promulgatorToken "
													+ Preference
															.GetPreference(
																	context,
																	"token"));
									System.out.println("删除listCargoid==="
											+ list.get(posit).getCargoId());
									getData1.doPost(Url1, params, null);
								}
							}).create();
			dialog.show();

			break;

		default:
			break;
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, and
	 * runs its replies there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result;
			switch (msg.what) {
			case 200:
				result = msg.getData().getString("result");

				String error;
				try {
					error = JsonDealTool.getOnedata(result, "error");
					if ("0".equals(error)) {

						System.out.println("posit===" + posit);
						// posit is an int, so this calls remove(int) and drops the posting by
						// index.
						list.remove(posit);
						fresh();// 更新界面数据

						// The broadcast always carries a count of 0.
						int count = 0;
						Intent mIntent = new Intent(COUNT);
						mIntent.putExtra(COUNT, count);
						context.sendBroadcast(mIntent);
						Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT)
								.show();

					} else {
						// On any error other than "0", shows the server's "message" text instead.
						String message = JsonDealTool
								.getOnedata(result, "message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A response that fails to parse is only printed; the user sees no toast.
					e.printStackTrace();
				}
				break;

			case 201:
				Toast.makeText(context, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
