/*
 * Sends HTTP requests through xUtils HttpUtils and reports each outcome to a caller's Handler as a
 * message: the Http_OK code with the response text under "result", or the Http_NO code with no
 * data. The codes, handler, context and loading dialog are fixed at construction and shared by
 * doPost, doGet and doGetH. Each call builds its own HttpUtils with a 1000 ms cache expiry and a
 * 60-second socket timeout. The dialog is shown when a request starts and hidden when it ends.
 * doPost also uploads a diagnostic report through getDateThreadNodial whenever a request meets
 * status 400.
 */
package com.alvizo.abt.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvizo.abt.tools.CustomUtils;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.text.SimpleDateFormat;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class getDateThread {

    /**
     * Replaced by a fresh Message before each send, since a Message already queued to a Handler
     * can't be sent again.
     */
    Message msg;
    Handler handler;
    Context context;
    LoadDialogDao dial;
    /**
     * The what codes for success and failure, chosen by the caller so one handler can tell several
     * requests apart, e.g. 200 and 201.
     */
    int Http_OK, Http_NO;


    public getDateThread(Context context, Handler handler,LoadDialogDao dial, int Http_OK, int Http_NO) {
        this.context = context;
        this.handler = handler;
        this.dial = dial;
        this.Http_OK = Http_OK;
        this.Http_NO = Http_NO;
        msg = new Message();
    }

    /*POST请求*/
    public void doPost(final String url, final RequestParams params, final IOAuthCallBack iOAuthCallBack) {


        HttpUtils http = new HttpUtils();
        // A new HttpUtils per call means these settings apply to this request only.
        http.configCurrentHttpCacheExpiry(1000L);
        http.configSoTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    /**
                     * 请求成功
                     */
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // Expects dial to be non-null.
                        dial.hide();
                        JSONObject j = null;
                        try {
                            // Parsed only for logging; a non-JSON body is still forwarded
                            // unchanged below.
                            j = new JSONObject(arg0.result);
                            Log.d("tag", "result=" + j.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        Bundle bundle = new Bundle();
                        // The raw text goes under the "result" key, which the receiving handler
                        // reads with getString.
                        bundle.putCharSequence("result",arg0.result);
                        msg = new Message();
                        msg.setData(bundle);
                        msg.what = Http_OK;
                        // The response is delivered before the status check, so the caller gets
                        // 400 bodies too; the report that follows is extra.
                        handler.sendMessage(msg);
                        // The empty catch swallows any error while building or sending the report,
                        // so it can't affect the message already sent.
                        try {
                            // For status 400, builds a text record of the failing request together
                            // with device and app details, and uploads it as multipart form
                            // fields.
                            if (arg0.statusCode==400){
                                String cellphone = Preference.GetPreference(context, "cellphone");
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String date = df.format(new java.util.Date());
                                String phoneType = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                                String systemVersion = android.os.Build.VERSION.RELEASE;
                                String appVersion = CustomUtils.getVersion(context);
                                // The format is "400:----", the url, "-----", then name:value-----
                                // for each query parameter; a url U with query parameter page=2
                                // gives 400:----U-----page:2-----.
                                String errorMessage = "400:----"+url+"-----";
                                for (NameValuePair nameValuePair:params.getQueryStringParams()
                                     ) {

                                    errorMessage = errorMessage+nameValuePair.getName()+":"+nameValuePair.getValue()+"-----";

                                }
                                // These local url and params shadow the request's own, which were
                                // read into errorMessage above.
                                String url = "https://app.freight.example/"+ "api1/log/promulgator/logReport";
                                RequestParams params = new RequestParams();
                                MultipartEntity multipartEntity = new MultipartEntity();
                                multipartEntity.addPart("cellphone",new StringBody(cellphone));
                                multipartEntity.addPart("date",new StringBody(date));
                                multipartEntity.addPart("phoneType",new StringBody(phoneType));
                                multipartEntity.addPart("systemVersion",new StringBody(systemVersion));
                                multipartEntity.addPart("appVersion",new StringBody(appVersion));
                                multipartEntity.addPart("errorMessage",new StringBody(errorMessage));
                                params.setBodyEntity(multipartEntity);
                                // The report goes through getDateThreadNodial with a fresh
                                // Handler, so its result codes never reach this call's handler.
                                getDateThreadNodial thread = new getDateThreadNodial(context,new Handler(),200, 201);
                                thread.doPost(url,params,null);
                            }
                        }catch (Exception e){

                        }
                    }



                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is shown only when both context and dial are present.
                        if ((context != null) && (dial != null))
                            dial.show();
                    }

                    /**
                     * 请求失败
                     */
                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        try{
                        // A failure with exception code 400 sends the same kind of report as
                        // onSuccess, to the customer/api/v1 log path.
                        if (e.getExceptionCode()==400){
                            String cellphone = Preference.GetPreference(context, "cellphone");
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String date = df.format(new java.util.Date());
                            String phoneType = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                            String systemVersion = android.os.Build.VERSION.RELEASE;
                            String appVersion = CustomUtils.getVersion(context);
                            String errorMessage = "400:----"+url+"-----";
                            for (NameValuePair nameValuePair:params.getQueryStringParams()
                                    ) {

                                errorMessage = errorMessage+nameValuePair.getName()+":"+nameValuePair.getValue()+"-----";

                            }
                            String url = "https://app.freight.example/"+ "customer/api/v1/log/promulgator/logReport";
                            RequestParams params = new RequestParams();
                            MultipartEntity multipartEntity = new MultipartEntity();
                            multipartEntity.addPart("cellphone",new StringBody(cellphone));
                            multipartEntity.addPart("date",new StringBody(date));
                            multipartEntity.addPart("phoneType",new StringBody(phoneType));
                            multipartEntity.addPart("systemVersion",new StringBody(systemVersion));
                            multipartEntity.addPart("appVersion",new StringBody(appVersion));
                            multipartEntity.addPart("errorMessage",new StringBody(errorMessage));
                            params.setBodyEntity(multipartEntity);
                            getDateThreadNodial thread = new getDateThreadNodial(context,new Handler(),200, 201);
                            thread.doPost(url,params,null);
                        }
                    }catch (Exception exc){

                        }
                        System.out.println(s);

                        // The dialog is hidden before Http_NO is sent; this message carries no
                        // bundle, so the receiver must not read "result" from it.
                        dial.hide();
                        msg = new Message();
                        msg.what = Http_NO;
                        handler.sendMessage(msg);
                    }

                });
    }

    /**
     * GET请求
     *
     * @param url              地址
     * @param iOAuthCallBack 回调
     */
    public void doGet(final String url, final IOAuthCallBack iOAuthCallBack) {

        // GET without parameters: the same callbacks as doPost minus the 400 report, and onStart
        // shows dial without a null check, so dial must be set.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        http.configSoTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        System.out.println(s);

                        dial.hide();
                        Log.d("tag", "失败=");
                        msg = new Message();
                        msg.what = Http_NO;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        dial.show();
                    }

                    /**
                     * 更新进度
                     * @param total    文件总长
                     * @param current  当前下载进度
                     * @param isUpload 是否是上传
                     */
                    @Override
                    public void onLoading(long total, long current, boolean isUpload) {
                        // Progress is only passed to the superclass; nothing reaches the handler
                        // until the request finishes.
                        super.onLoading(total, current, isUpload);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dial.hide();
                        JSONObject j = null;
                        try {
                            j = new JSONObject(arg0.result);
                            Log.d("tag", "result=" + j.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("result",arg0.result);
                        msg = new Message();
                        msg.setData(bundle);
                        msg.what = Http_OK;
                        handler.sendMessage(msg);

                    }
                });

    }

    /**
     * GET请求
     *
     * @param url              地址
     */
    public void doGetH(final String url,RequestParams params, final IOAuthCallBack iOAuthCallBack) {

        // Like doGet, but sends params, so any headers or query parameters set on them go with the
        // request.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        http.configSoTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        System.out.println(s);

                        dial.hide();
                        Log.d("tag", "失败=");
                        msg = new Message();
                        msg.what = Http_NO;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        dial.show();
                    }

                    /**
                     * 更新进度
                     * @param total    文件总长
                     * @param current  当前下载进度
                     * @param isUpload 是否是上传
                     */
                    @Override
                    public void onLoading(long total, long current, boolean isUpload) {
                        super.onLoading(total, current, isUpload);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dial.hide();
                        try{
                            // The parsed object is not kept; parsing only prints a stack trace for
                            // a non-JSON body, which is forwarded anyway.
                            JSONObject j = new JSONObject(arg0.result);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("result",arg0.result);
                        msg = new Message();
                        msg.setData(bundle);
                        msg.what = Http_OK;
                        handler.sendMessage(msg);
                    }
                });

    }

    //创建接口
    public interface IOAuthCallBack {
        /**
         * Callback that takes the response text; each request method accepts one as
         * iOAuthCallBack.
         */
        void getIOAuthCallBack(String result);
    }
}
