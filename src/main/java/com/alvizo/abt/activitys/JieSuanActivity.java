/*
 * Settlement screen that shows the user's bound bank card and routes to card setup, QR scanning,
 * red packets and payment records. Every onStart re-fetches the card list with an authenticated
 * GET. The handler then records in the "bank" preference whether a card exists ("0") or not ("-1")
 * and updates the add/change label. Tapping the wallet row starts CaptureActivity for a result;
 * onActivityResult parses the scanned text and opens ShipOrderInfoActivity only for payment codes
 * of type 2, showing an invalid-code dialog otherwise. toUtf8String is a standalone
 * percent-encoding helper that touches no activity state.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 工程包：com.alvizo.abt.activitys
 *
 * 类名称：JieSuanActivity
 *
 * 类描述：结算界面
 */
public class JieSuanActivity extends Activity{

    @ViewInject(R.id.bankCard)
    private RelativeLayout bankCard;     //添加银行卡
    @ViewInject(R.id.wallet)
    private RelativeLayout wallet;       //钱包
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;  //返回按钮
    @ViewInject(R.id.saoyisao)
    private RelativeLayout pay;  //扫一扫
    @ViewInject(R.id.tv_add_change)
    TextView tvAddChange;
    /**
     * Both are filled from a scanned payment code in onActivityResult. Only orderId is passed on
     * to the next screen; type1 stays on the activity.
     */
    String orderId, type1;
    @ViewInject(R.id.rl_pay_records)
    RelativeLayout rlPayRecords;
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    final String result = msg.getData().getString("result");
                    try {
                        String error = JsonDealTool.getError(result, "error");
                        // Success stores "bank" as "0" before the label is rewritten with the
                        // card's tail number.
                        if("".equals(error)) {
                            Preference.SetPreference(getApplicationContext(), "bank", "0");
                            setBankCard(result);
                        }else {
                            // Only the error code "-1" is treated as "no card bound". Any other
                            // error leaves both the preference and the label unchanged.
                            if("-1".equals(error)){
                                Preference.SetPreference(getApplicationContext(), "bank", "-1");
                                tvAddChange.setText("添加");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 201:
                    Toast.makeText(JieSuanActivity.this, "获取银行卡信息失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_suan);
        ViewUtils.inject(this);
    }


    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate refreshes the label every time the screen becomes
        // visible again, for example after coming back from adding a card.
        getBankCard();
    }

    /*
     * 获取银行卡信息
     */
    public void getBankCard(){
        // The path is built from the account id saved at login, and the Authorization header below
        // uses the saved token.
        String url = "https://app.example/customer/api/v1/accounts/promulgator/" + Preference.GetPreference(getApplicationContext(), "id") + "/bankCards";
        getDateThreadNodial baseCode = new getDateThreadNodial(this, handler, 200, 201);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", "promulgatorToken " + Preference.GetPreference(getApplicationContext(), "token"));
        baseCode.doGetH(url, params, null);
    }

    public void setBankCard(String result) throws JSONException {
        // The card number sits inside the nested bankCardAccountInfo object. For example, cardNum
        // "1234" gives the label "尾号1234/修改".
        String bankCardAccountInfo = JsonDealTool.getOnedata(result, "bankCardAccountInfo");
        String cardNum = JsonDealTool.getOnedata(bankCardAccountInfo, "cardNum");
        tvAddChange.setText("尾号"+cardNum+"/"+"修改");
    }

    /*
     *返回点击事件
     */
    @OnClick(R.id.ll_back)
    public void backClick(View view){
        finish();
    }

    /*
     *添加银行卡点击事件
     */
    @OnClick(R.id.bankCard)
    public void bankCardClick(View view){
        Intent intent = new Intent(JieSuanActivity.this, LoginPwdActivity.class);
        // Opens LoginPwdActivity first and passes the name of the screen to continue to in the
        // "toactivity" extra.
        intent.putExtra("toactivity", "AddBank1Activity");
        startActivity(intent);
    }

    /*
     *扫描二维码点击事件
     */
    @OnClick(R.id.wallet)
    public void weiXinClick(View view){
        Intent intent = new Intent(JieSuanActivity.this, CaptureActivity.class);
        // Uses request code 0. onActivityResult never checks it and reacts to any RESULT_OK.
        startActivityForResult(intent, 0);
    }

    /*
     * 红包
     */
    @OnClick(R.id.rl_hongbao)
    public void hongBao(View view){
        Intent intent = new Intent(JieSuanActivity.this, RedPackageActivity.class);
        startActivity(intent);
    }

    /*
     *支付记录
     */
    @OnClick(R.id.rl_pay_records)
    public void setRlPayRecords(View view){
        Intent intent = new Intent(JieSuanActivity.this, PayRecordsActivity.class);
        startActivity(intent);
    }

    /* 用户在支付前，需要获得的订单信息 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果
        if (resultCode == RESULT_OK) {
            // data is used without a null check, so a RESULT_OK here must come with extras holding
            // a "result" string.
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            System.out.println(result);

//            orderId:501897173297411,type:2
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // An empty scan result is rejected with the generic invalid-code dialog.
            if("".equals(result)){
                builder.setTitle("尊敬的用户,您好");
                builder.setMessage("您当前为无效的二维码！");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });builder.create().show();
            }else {
                // These four checks only confirm that the markers appear somewhere in the text.
                // After that, the layout is assumed to be "orderId:<id>,type:<n>" with the order
                // part first.
                if(result.contains("orderId")&&result.contains(":")&&result.contains("type")&&result.contains(",")){
                    String [] array = result.split(",");
                    String orderid = array[0];
                    String type = array[1];

                    // Requires an exact match, so "type: 2" or "type:1" ends in the
                    // invalid-payment dialog. Example: "orderId:77,type:2" splits into
                    // "orderId:77" and "type:2", which gives orderId "77" and type1 "2".
                    if("type:2".equals(type)){
                        String [] orida =  orderid.split(":");
                        String [] aaa = type.split(":");
                        type1 = aaa[1];
                        orderId = orida[1];
                        Intent intent = new Intent(this, ShipOrderInfoActivity.class);
                        intent.putExtra("orderId",orderId);
                        startActivity(intent);
                    }else {
                        builder.setTitle("尊敬的用户,您好");
                        builder.setMessage("您当前为无效的支付二维码！");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {

                            }
                        });builder.create().show();
                    }

                }else {
                    builder.setTitle("尊敬的用户,您好");
                    builder.setMessage("您当前为无效的二维码！");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    });builder.create().show();
                }
            }
        }
    }

    /**
     * Percent-encodes only characters above 255. Each such character becomes its UTF-8 bytes, and
     * every byte is written as %XX in upper-case hex. Characters 0 to 255, '\377' being 255, are
     * copied unchanged. Null or empty input returns null, not an empty string.
     */
    public static String toUtf8String(String s) {
        String s1;
        StringBuffer stringbuffer;
        int i;
        byte bytes[];
        if (s == null || s.equals(""))
            return null;
        stringbuffer = new StringBuffer();
        try {
            for (i = 0; i < s.length(); i++) {
                char c;
                c = s.charAt(i);

                if (c >= 0
                        && c <= '\377') {
                    stringbuffer.append(c);
                } else {
                    // For example, '€' turns into the bytes E2 82 AC and is written as
                    // "%E2%82%AC".
                    bytes = Character.toString(c).getBytes("utf-8");
                    for (int j = 0; j < bytes.length; j++) {

                        int k;
                        // Java bytes are signed, so adding 256 turns, say, -30 into 226. That
                        // value prints as E2 instead of a negative hex string.
                        if ((k = bytes[j]) < 0)
                            k += 256;
                        stringbuffer.append("%" + Integer.toHexString(k).toUpperCase());
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early, and whatever was built up to that point is still
            // returned.
            e.printStackTrace();
        }

        s1 = stringbuffer.toString();

        return s1;

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计代码页面开始
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
}
