/*
 * Shows a pull-to-refresh list of completed cargo orders, fetched six at a time from a paged HTTP
 * endpoint. Once the view is injected, onActivityCreated wires the list listeners and requests
 * page 1 behind a loading dialog. Pulling down requests page 1 again without a dialog, and
 * scrolling to the bottom requests the next page. The request threads report back through the
 * shared handler by message code, and the handler passes the response text to setHistoryForm,
 * which replaces the list, or to setMoreHistoryForm, which appends to it. The list, the adapter
 * and the page, pageNum and count strings are state that these steps share and overwrite.
 */
package com.alvizo.abt.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.activitys.XinxifabuActivity;
import com.alvizo.abt.adapters.HylsddAdapter;
import com.alvizo.abt.beans.TransListInfo;
import com.alvizo.abt.myviews.MyTopListView;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.threads.getDateThreadNodial;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentTwo extends Fragment{
    @ViewInject(R.id.lv_hyxx2)
    MyTopListView lv;
    boolean PointState = true;
    int lastVisibleIndex;
    /**
     * Dialog for the first load, kept so onDestroy can hide it if the fragment is destroyed while
     * a request is running.
     */
    LoadDialogDao dial;
    View view;
    @ViewInject(R.id.tv_total)
    private TextView total;
    /**
     * Backing list handed to the adapter; setHistoryForm clears and refills it and
     * setMoreHistoryForm appends to it, so the adapter always reads this same instance.
     */
    List<TransListInfo> list = new ArrayList<TransListInfo>();
    /**
     * Current page and last page exactly as the server returned them; bottomFresh compares them as
     * text and parses page as an integer.
     */
    String page,pageNum;
    HylsddAdapter adapter;
    String count;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_two, container, false);

        // Fills the @ViewInject fields from the inflated view; lv and total stay null until this
        // runs.
        ViewUtils.inject(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initObj();
        try {
            // Tag "0" selects the request variant that shows a loading dialog.
            getHistoryForm("0");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    public void initObj(){

        lv.setonRefreshListener(new topFresh());
        lv.setonaBottomListener(new bottomFresh());
        // The footer is added hidden; bottomFresh shows it while a next-page request runs, and the
        // handler hides it again on codes 302 and 303.
        FootView = View.inflate(getActivity(), R.layout.newlist_footview, null);
        lv.addFooterView(FootView);
        FootView.setVisibility(View.GONE);

    }

    /**
     * Always asks for page 1, so a refresh restarts paging. Tag "0" shows a dialog, "1" does not,
     * and any other tag sends nothing; both variants reply to handler with 200 on success and 201
     * on failure.
     */
    public void getHistoryForm(String tag)  throws UnsupportedEncodingException{
        String url = "https://app.freight.example/"+"customer/api/v1/cargos/"+"complete"+"?page=1&pageSize=6";
        RequestParams params = new RequestParams();
        // The token is read from stored preferences on every call and sent behind the
        // promulgatorToken prefix.
        params.addHeader("Authorization", "promulgatorToken "+ Preference.GetPreference(getActivity(),"token"));
        if ("0".equals(tag)){
            dial = new LoadDialogDao(getActivity(), "加载中...");
            getDateThread thread = new getDateThread(getActivity(),handler,dial,200,201);
            thread.doPost(url, params, null);

        }else if ("1".equals(tag)){

            getDateThreadNodial threadNodial = new getDateThreadNodial(getActivity(),handler,200,201);
            threadNodial.doPost(url, params, null);
        }


    }
    /**
     * Replaces the list with one page's items and attaches a new adapter, which setMoreHistoryForm
     * later relies on for notifyDataSetChanged.
     */
    public void setHistoryForm(String response) throws JSONException {
        count = JsonDealTool.getOnedata(response,"count");
        Log.d("COUNT===",count);
        total.setText("共计："+count+"单");
        page = JsonDealTool.getOnedata(response,"page");
        pageNum = JsonDealTool.getOnedata(response,"pageNum");
        String[] items = null;
        try{
            // If items can't be read as an array, the raw items value is kept as a single element,
            // so one object still yields one row.
            items = JsonDealTool.getArray(JsonDealTool.getOnedata(response, "items"));
        }catch (JSONException e){
            items = new String[]{ JsonDealTool.getOnedata(response, "items")};
        }
        System.out.println("items.length==="+ items.length);
        list.clear();
        for (int i = 0; i < items.length;i++) {
            String s = items[i];
            TransListInfo info = JsonDealTool.json2Bean(s, TransListInfo.class);
            list.add(info);
        }
        System.out.println("list.size()==="+list.size());
        adapter = new HylsddAdapter(getActivity(), list);
        lv.setAdapter(adapter);

    }
    /**
     * Same request as getHistoryForm but for the given page, always without a dialog, replying
     * with 302 on success and 303 on failure.
     */
    public void getMoreHistoryForm(String pagenew) throws UnsupportedEncodingException {
        String url = "https://app.freight.example/"+"customer/api/v1/cargos/"+"complete"+"?page="+pagenew+"&pageSize=6";
        RequestParams params = new RequestParams();

        params.addHeader("Authorization", "promulgatorToken "+ Preference.GetPreference(getActivity(),"token"));
        getDateThreadNodial threadNodial = new getDateThreadNodial(getActivity(),handler,302,303);
        threadNodial.doPost(url, params, null);


    }
    /**
     * Appends a later page to the shared list; it needs the adapter that setHistoryForm created.
     */
    public void setMoreHistoryForm(String response) throws JSONException {
        count = JsonDealTool.getOnedata(response,"count");
        page = JsonDealTool.getOnedata(response,"page");
        pageNum = JsonDealTool.getOnedata(response,"pageNum");
        total.setText("共计："+count+"单");
        String[] items = null;
        try{
            items = JsonDealTool.getArray(JsonDealTool.getOnedata(response, "items"));
        }catch (JSONException e){
            items = new String[]{ JsonDealTool.getOnedata(response, "items")};
        }
        for (int i = 0; i < items.length;i++) {
            String s = items[i];
            TransListInfo info = JsonDealTool.json2Bean(s, TransListInfo.class);
            list.add(info);
        }
        adapter.notifyDataSetChanged();


    }
    public class topFresh implements MyTopListView.OnRefreshListener{

        @Override
        public void onRefresh() {
            try {
                getHistoryForm("1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    public class bottomFresh implements MyTopListView.OnAddBottomListener{

        @Override
        public void onaBottomRefresh(int firstItemIndex, int arg1, int arg2) {
            // For example, firstItemIndex 2 and arg2 6 give 6, which with six loaded items equals
            // adapter.getCount() and starts a load.
            lastVisibleIndex = firstItemIndex + arg2 - 2;
            // Loads only once scrolling has stopped and the computed index reaches the item count;
            // this needs adapter and page from an earlier successful load.
            if ((arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==adapter.getCount()&&PointState)){
                try {
                    //判断是否已经加载最后一页，
                    if (page.equals(pageNum)){
                        Toast.makeText(getActivity(),"无新数据",Toast.LENGTH_SHORT).show();
                        FootView.setVisibility(View.GONE);
                    }else {
                        // page must be numeric text here, or Integer.valueOf throws
                        // NumberFormatException, which this catch does not handle.
                        int pageold =Integer.valueOf(page);

                        String pagenew = String.valueOf(pageold+1);
                        FootView.setVisibility(View.VISIBLE);
                        getMoreHistoryForm(pagenew);
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    View FootView;
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment. It dispatches
     * on the codes the request threads were given: 200/201 for page 1 and 302/303 for later pages.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    String result = msg.getData().getString("result");
                    System.out.println("result====" + result);
                    try {
                        String error = JsonDealTool.getError(result,"error");
                        // An empty error field marks success; otherwise the server's message text
                        // is shown.
                        if ("".equals(error)){
                            list.clear();
                            setHistoryForm(result);
                            // Every path through this case ends the pull-to-refresh indicator, a
                            // JSON parse failure included.
                            lv.onRefreshComplete();

                        }else {
                            String message = JsonDealTool.getOnedata(result,"message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            lv.onRefreshComplete();

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        lv.onRefreshComplete();

                    }

                    break;
                case 201:
                    lv.onRefreshComplete();
                    Toast.makeText(XinxifabuActivity.context, "请检查您的网络连接", Toast.LENGTH_SHORT).show();

                    break;
                case 302:
                    String resultm = msg.getData().getString("result");
                    try {
                        String error = JsonDealTool.getError(resultm,"error");
                        if ("".equals(error)){
                            setMoreHistoryForm(resultm);
                        }else {
                            String message = JsonDealTool.getOnedata(resultm,"message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            lv.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 0 is View.VISIBLE; after any 302 reply the footer is hidden, whether items
                    // were appended or not.
                    if ((FootView != null) && (FootView.getVisibility() == 0)) {
                        FootView.setVisibility(View.GONE);
                    }
                    break;
                case 303:
                    if ((FootView != null) && (FootView.getVisibility() == 0)) {
                        FootView.setVisibility(View.GONE);
                    }
                    break;

            }
        }

        ;
    };
    @Override
    public void onDestroy() {

        super.onDestroy();

        // dial exists only after a tag "0" request.
        if (dial != null) {
            dial.hide();
        }
    }
}
