/*
 * Shows the list of red packets the user has already opened. onCreate sets up the window, binds
 * views through xUtils injection and then calls getHistoryRedpkg. That method sends an
 * authenticated GET through a background helper. The helper is given the codes 200 and 201, and
 * the handler branches on them, treating 201 as a network failure. On a successful reply with a
 * non-zero count, the raw JSON goes to setHistoryRedpkg, which turns each item into a
 * RedpkgListInfo and attaches a new adapter to the list view. onResume and onPause report page
 * start/end and session time to the analytics SDK.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.adapters.HongbaoHistoryAdapter;
import com.alvizo.abt.beans.RedpkgListInfo;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 工程包：com.alvizo.abt.activitys
 *
 * 类名称：HongbaoHistoryActivity
 *
 * 类描述：打开红包历史
 */
public class HongbaoHistoryActivity extends Activity{

    @ViewInject(R.id.ll_back)
    LinearLayout llBack;
    @ViewInject(R.id.list_hongbaohistory)
    ListView lv;
    /**
     * Backing data for the adapter. setHistoryRedpkg appends to it and never clears it, so the
     * list grows with every successful reply that gets handled.
     */
    List<RedpkgListInfo> list = new ArrayList<RedpkgListInfo>();
    HongbaoHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hongbaohistory);
        // Fills the @ViewInject fields and wires the @OnClick method. lv is null until this runs,
        // so it must precede any reply that reaches setHistoryRedpkg.
        ViewUtils.inject(this);

        getHistoryRedpkg();
    }

    /**
     * 历史红包请求结果
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 200 carries the response body under the "result" key, while 201 is the failure code
            // handed to getDateThreadNodial.
            switch (msg.what) {
                case 200:
                    final String result = msg.getData().getString("result");
                    System.out.println("redhistoryresult====="+result);
                    try {
                        String error = JsonDealTool.getError(result, "error");
                        // An empty error field means success. Any other value falls through to
                        // showing the server's own message text.
                        if("".equals(error)) {
                            String count = JsonDealTool.getOnedata(result,"count");
                            // count is compared as text, so only the literal "0" shows the
                            // empty-history toast. Every other value goes on to parsing.
                            if("0".equals(count)){
                                Toast.makeText(HongbaoHistoryActivity.this, "您没有历史红包", Toast.LENGTH_SHORT).show();
                            }else {
                                setHistoryRedpkg(result);
                            }
                        }else {
                            String message = JsonDealTool.getOnedata(result, "message");
                            Toast.makeText(HongbaoHistoryActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 201:
                    Toast.makeText(HongbaoHistoryActivity.this, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /*
     * 获取历史红包
     */
    public void getHistoryRedpkg(){
        String url = "https://app.example/customer/api/v1/reward/redBags/opened";
        LoadDialogDao d = new LoadDialogDao(this, "加载中...");
        getDateThreadNodial baseCode = new getDateThreadNodial(this, handler, 200, 201);
        RequestParams params = new RequestParams();
        // Sends the token saved at login, prefixed with "promulgatorToken ", as the Authorization
        // header.
        params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(getApplicationContext(), "token"));
        // Returns immediately; the reply arrives later on the handler under code 200 or 201.
        baseCode.doGetH(url, params, null);
    }

    public void setHistoryRedpkg(String result) throws JSONException {
        String [] items = null ;
        // items is normally a JSON array. If it cannot be split as one, the catch wraps the whole
        // value as a single element, so a lone object still produces one row.
        try {
            items = JsonDealTool.getArray(JsonDealTool.getOnedata(result, "items"));
        } catch (JSONException e) {
            items = new String []{JsonDealTool.getOnedata(result, "items")};
        }
        for (int i = 0; i < items.length; i++) {
            String redpkg = items[i];
            RedpkgListInfo info = JsonDealTool.json2Bean(redpkg, RedpkgListInfo.class);
            list.add(info);
        }
        System.out.println("redhistorylistsize====="+list.size());
        // Builds a fresh adapter over the whole list on every call instead of notifying an
        // existing one.
        adapter = new HongbaoHistoryAdapter(this, list);
        lv.setAdapter(adapter);
    }

    @OnClick(R.id.ll_back)
    public void back(View view){
        finish();
    }

    protected void onResume() {
        super.onResume();
        //友盟统计代码页面开始
        MobclickAgent.onPageStart("HongbaoHistoryActivity"); //统计页面
        // onPause must end the same page name, "HongbaoHistoryActivity", that is started here.
        MobclickAgent.onResume(this);          //统计时长
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HongbaoHistoryActivity");
        MobclickAgent.onPause(this);
    }
}
