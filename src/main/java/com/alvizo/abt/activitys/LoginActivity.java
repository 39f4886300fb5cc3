/*
 * Phone-number login using an SMS verification code. codeClick checks the number and asks for a
 * code; on success the handler starts a 60-second TimeCount that locks the code button and shows
 * the seconds left. loginClick posts the number and code as a multipart form. Both requests go
 * through getDateThread with the one shared handler, which tells the replies apart by codes
 * 300/301 for login and 302/303 for the code request. A successful login stores the token, id,
 * phone, masked phone, real name and certification status in preferences. Other screens read the
 * token and id to sign their requests. The activity then opens HomePageActivity and finishes.
 */
package com.alvizo.abt.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 工程包：com.alvizo.abt.activitys
 *
 * 类名称：LoginActivity
 *
 * 类描述：登陆界面
 */
public class LoginActivity extends Activity {

    @ViewInject(R.id.ll_back)
    private LinearLayout back;   //返回按钮
    @ViewInject(R.id.bt_code)
    private Button code;     //获取验证码按钮
    @ViewInject(R.id.bt_login)
    private Button login;     //登陆btn
    @ViewInject(R.id.et_phone)
    private EditText phone;    //手机号码edit
    @ViewInject(R.id.et_msg)
    private EditText etMsg;    //验证码edit
    /**
     * Read again from the phone field on every click, so it always matches what is currently
     * typed.
     */
    private String tel;        //电话号码
    @ViewInject(R.id.ll_agreement)
    private LinearLayout agreement;     //协议
    @ViewInject(R.id.tv_agreement1)
    private TextView getTv_agreement1;  //条款
    /**
     * Created in onCreate, started only after a successful code request, and cancelled in
     * onDestroy.
     */
    private TimeCount time;
    @ViewInject(R.id.tv_agreement)
    private TextView tv_agreement;  //协议
    @ViewInject(R.id.tv_tv)
    private TextView tv_tv;  //协议
    /**
     * Holds only the most recent loading dialog, because each request replaces it. onDestroy hides
     * whichever one is current.
     */
    LoadDialogDao dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        // Counts down 60000 ms in total, ticking every 1000 ms.
        time = new TimeCount(60000, 1000);
    }

    /*
    * 验证电话号码是否正确
    */
    public static boolean isMobileNO(String mobiles) {
        // Accepts eleven digits where the first is 1 and the second is 3 to 9. matches needs the
        // whole string to fit, so "13812345678" passes while "12345678901" or a 12-digit number
        // fails.
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 获取验证码，倒计时线程
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Makes the button usable again once the full minute has run out.
            code.setText("重新验证");
            code.setBackgroundResource(R.drawable.code1);
            code.setClickable(true);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick disables the button again. Integer division rounds down, so 59500 ms left
            // shows as 59 seconds.
            code.setClickable(false);
            code.setBackgroundResource(R.drawable.code2);
            code.setText("请等待" + millisUntilFinished / 1000 + "秒");
        }
    }

    /*
   *获取验证码点击事件
   */
    @OnClick(R.id.bt_code)
    public void codeClick(View view) {
        tel = phone.getText().toString().trim();
        if ("".equals(tel)) {
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            if (!isMobileNO(tel)) {
                Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
            } else {
                // The number has already passed the digit-only pattern, so it can go into the
                // query string without encoding.
                String url = "https://app.example/customer/api/v1/accounts/promulgator/verificationCode" + "?cellphone=" + tel;
                dialog = new LoadDialogDao(this, "加载中...");
                // Codes 302 and 303 route the reply to the code-request branches of the handler.
                getDateThread baseCode = new getDateThread(this, handler, dialog, 302, 303);
                baseCode.doGet(url, null);
            }
        }

    }

    /*
     *登录点击事件
     */
    @OnClick(R.id.bt_login)
    public void loginClick(View view) throws UnsupportedEncodingException {
        String code = etMsg.getText().toString().trim();
        tel = phone.getText().toString().trim();
        // Login checks only that both fields are non-empty; it does not reapply the phone-number
        // pattern.
        if("".equals(code)||"".equals(tel)){
            Toast.makeText(this, "手机号或验证码不能为空！", Toast.LENGTH_SHORT).show();
        }else {
            String url = "https://app.example/customer/api/v1/accounts/promulgator/login";
            //请求体参数设置
            RequestParams params = new RequestParams();
            // The number and code travel as two string parts of a multipart body rather than as
            // query parameters.
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("cellphone", new StringBody(tel));
            entity.addPart("verificationCode", new StringBody(code));
            params.setBodyEntity(entity);
            dialog = new LoadDialogDao(this, "加载中...");
            // Codes 300 and 301 route the reply to the login branches of the handler.
            getDateThread baseCode = new getDateThread(this, handler, dialog, 300, 301);
            baseCode.doPost(url, params, null);
        }

    }

    /*
     *返回点击事件
     */
    @OnClick(R.id.ll_back)
    public void backClick(View view) {
        finish();
    }

    /*
     *阅读协议
     */
    @OnClick(R.id.ll_agreement)
    public void setAgreement(View view) {
        Intent intent = new Intent(LoginActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /*
    * 登录及获取验证码的结果
    */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 300:
                    final String resultl = msg.getData().getString("result");
                    try {
                        final String error = JsonDealTool.getError(resultl, "error");
                        // Login treats both an empty error and "0" as success, while the
                        // code-request branch accepts only "0".
                        if (!"".equals(error)&&!"0".equals(error)) {
                            String message = JsonDealTool.getOnedata(resultl,"message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            String token = JsonDealTool.getOnedata(resultl, "token");

                            String promulgator = JsonDealTool.getOnedata(resultl, "promulgator");
                            String id = JsonDealTool.getOnedata(promulgator, "id");
                            String cellphone = JsonDealTool.getOnedata(promulgator, "cellphone");
                            System.out.println("cellphone========+:"+cellphone);
                            String realName = JsonDealTool.getError(promulgator, "realName");
                            String nickname = JsonDealTool.getError(promulgator, "nickname");
                            String certificationStatus = JsonDealTool.getError(promulgator, "certificationStatus");

                            // Masking needs at least three characters in the number; for example,
                            // "13812345678" becomes "138*****678". For a shorter value, substring
                            // throws an exception that the JSONException catch does not cover.
                            String phone1 = cellphone.substring(0, 3);                   //手机号码的前3位
                            String phone2 = cellphone.substring((cellphone.length() - 3), cellphone.length());           //手机号码的后3位
                            String phonexing = phone1 + "*****" + phone2;                //手机号码加*显示

                            // JieSuanActivity and HongbaoHistoryActivity later read the stored
                            // token and id for their Authorization header and request path.
                            Preference.SetPreference(getApplicationContext(),"token",token);
                            Preference.SetPreference(getApplicationContext(),"id",id);
                            Preference.SetPreference(getApplicationContext(),"cellphone",cellphone);
                            Preference.SetPreference(getApplicationContext(),"phonexing",phonexing);
                            Preference.SetPreference(getApplicationContext(),"realName",realName);
                            Preference.SetPreference(getApplicationContext(),"certificationStatus",certificationStatus);

                            Toast.makeText(getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back from the home
                            // page does not return here.
                            LoginActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 301:
                    Toast.makeText(getApplicationContext(), "登录失败！请检查您的网络连接", Toast.LENGTH_SHORT).show();
                    // Besides the toast, the failure branch prints whatever "result" text came
                    // with the message.
                    final String resulttt = msg.getData().getString("result");
                    System.out.println("resulttt==" + resulttt);
                    break;
                case 302:
                    final String result3 = msg.getData().getString("result");
                    try {
                        String error = JsonDealTool.getError(result3,"error");
                        // Only an error of "0" counts as a sent code. It starts the countdown and
                        // moves focus to the code field.
                        if(error.equals("0")){
                            time.start();
                            etMsg.requestFocus();
                            Toast.makeText(LoginActivity.this, "获取验证码成功，请注意查收", Toast.LENGTH_SHORT).show();
                        }else {
                            String message = JsonDealTool.getOnedata(result3, "message");
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 303 :
                    Toast.makeText(getApplicationContext(), "获取验证码失败！请检查您的网络", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    protected void onResume() {
        super.onResume();
        //友盟统计代码页面开始
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        time.cancel();
        if(dialog!=null){
            // Hides only the latest dialog, because earlier ones are no longer referenced.
            dialog.hide();
        }
    }
}
