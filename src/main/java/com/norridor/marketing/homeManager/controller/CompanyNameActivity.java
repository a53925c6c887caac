/*
 * Lets the user pick the exact company name from a registry search result and returns it to the
 * caller. The first page of results arrives as a JSON string in the intent. initCompanyName
 * extracts the names into a list shown in a RecyclerView, and tapping one returns it as the
 * "companyName" extra with RESULT_OK. A "load more" text fetches the next page on a worker thread
 * and posts back through handler to append names and refresh the count, with pageIndex tracking
 * the last page loaded. The top-left back control asks for confirmation before closing.
 */
package com.norridor.marketing.homeManager.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseActivity;
import com.norridor.marketing.CommonAdapter.CompanyNameAdapter;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.HttpUtils;
import com.norridor.marketing.Utils.MD5Utils;
import com.norridor.marketing.mainManager.controller.MarketApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.companyname_recycler_view_list)
public class CompanyNameActivity extends BaseActivity {


    @ViewInject(R.id.companyname_more) private TextView companyname_more;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * worker thread run on the UI thread.
     */
    Handler handler = new Handler();
    public SelfTwoButtonDialog dialogConfirm;
    private RecyclerView recycler_View;
    private String result;
    private String opCompany;
    /**
     * Paging state from the first result's "paging" object. pageIndex moves forward on each
     * load-more click and back on a failed one.
     */
    private int pageIndex, pageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title passed here becomes the top-bar text set at the end of initView.
        initView("请选择准确的公司名称");

    }

    @Override
    public void initView(String title) {
        // The layout is set here, before any findViewById call, including the top-bar lookups at
        // the end of this method.
        setContentView(R.layout.companyname_recycler_view_list);

        result = getIntent().getStringExtra("result");
        opCompany = getIntent().getStringExtra("opCompany");

        // Names come from data.data[].companyName in the intent's result; a parse error yields an
        // empty or partial list.
        List<String> companyNameList = initCompanyName(result);
        recycler_View = findViewById(R.id.companyname_recycler_view_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_View.setLayoutManager(layoutManager);
        CompanyNameAdapter adapter = new CompanyNameAdapter(companyNameList);
        recycler_View.setAdapter(adapter);

        adapter.setOnItemClickListener(new CompanyNameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String companyName = companyNameList.get(position);
                // The reply reuses the starting intent, so its extras, such as result and
                // opCompany, go back along with companyName.
                Intent intent = getIntent();
                intent.putExtra("companyName", companyName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //绘制显示相关的公司
        try {
            JSONObject allData = new JSONObject(result);
            // If data or paging is missing, the catch below skips both the count text and the
            // load-more listener, leaving the list pick-only.
            JSONObject dataInfo = allData.getJSONObject("data");
            JSONObject paging = dataInfo.getJSONObject("paging");
            // Example: 10 names parsed with totalRecords 37 gives a count of 10/37 in the text.
            String companynameNum = "已显示" + companyNameList.size() + "/" + paging.getString("totalRecords") + "个类似公司名称,加载更多．．．．．．";
            pageIndex = paging.getInt("pageIndex");
            pageSize = paging.getInt("pageSize");

            companyname_more = findViewById(R.id.companyname_more);
            companyname_more.setText(companynameNum);

            companyname_more.setOnClickListener(new OnMultiClickListener() {

                @Override
                public void onMultiClick(View v) {
                    // The sign is the MD5 of "appid&timestamp&key". The millisecond timestamp
                    // changes on every click, so each request carries a fresh sign.
                    String appId = "YOUR_APP_ID";
                    String timeStamp = System.currentTimeMillis()+"";
                    // 签名: MD5(appid&timestamp&appSecret)
                    String rawSign = appId+"&"+timeStamp+"&YOUR_APP_SECRET";
                    String sign = MD5Utils.encrypt(rawSign);
                    final Map<String, Object> params = new HashMap<>();
                    params.put("appid", appId);
                    params.put("timestamp", timeStamp);
                    params.put("sign", sign);
                    // keyword repeats the company text the caller searched with, so each page
                    // belongs to the same search.
                    params.put("keyword", opCompany);
                    // Pre-increment asks for the next page: pageIndex 1 requests page 2. The
                    // counter has already advanced by the time the response arrives; a failed or
                    // empty reply steps it back.
                    params.put("pageNo", ++pageIndex);
                    params.put("pageSize", pageSize);

                    // The network call runs off the main thread. The reply is handed back through
                    // handler because views may only be touched on the UI thread.
                    new Thread(new Runnable() {
                        // The URL is built from the app's configured registry base when the
                        // runnable is created.
                        String url = MarketApp.registryBase + "/v4/business3/get";

                        @Override
                        public void run() {
                            final String resultInfo = HttpUtils.get(url, null, params);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(resultInfo)) {
                                        Map datamappeds = JsonMananger.jsonToMap(resultInfo);
                                        // A success value equal to "false" marks a failed query.
                                        // Codes starting with 1 get a check-the-full-name message,
                                        // and all other codes get a contact-support message.
                                        if (datamappeds.get("success").equals("false")) {//返回失败
                                            pageIndex--;
                                            String code = datamappeds.get("code").toString();
                                            if (code.startsWith("1")) {
                                                showOneDialog("未查询到相关内容，请重新核对公司全名");
                                            } else {
                                                showOneDialog("查询失败，请联系客服人员");
                                            }
                                        } else {
                                            // New names are appended to the same list that item
                                            // clicks read from, so positions stay aligned after
                                            // notifyDataSetChanged.
                                            List<String> bCompanyNameList = initCompanyName(resultInfo);
                                            companyNameList.addAll(bCompanyNameList);
                                            adapter.notifyDataSetChanged();

                                            //更新显示相关的公司
                                            try {
                                                JSONObject allData = new JSONObject(resultInfo);
                                                JSONObject dataInfo = allData.getJSONObject("data");
                                                JSONObject paging = dataInfo.getJSONObject("paging");
                                                // Example: after a second page of 10 names the text
                                                // reads 20/37, with the total taken from the fresh
                                                // reply.
                                                String companynameNum = "已显示" + companyNameList.size() + "/" + paging.getString("totalRecords") + "个类似公司名称,加载更多．．．．．．";

                                                TextView companyname_more = findViewById(R.id.companyname_more);
                                                companyname_more.setText(companynameNum);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // An empty reply also steps the page back, but silently,
                                        // so the next click retries that page.
                                        pageIndex--;
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The top-bar views are looked up here because setContentView was called directly in this
        // method.
        tv_top_center = findViewById(R.id.tv_top_center);
        tv_top_center.setText(title);
        ll_top_left = findViewById(R.id.ll_top_left);
        // The back control asks for confirmation instead of closing at once.
        ll_top_left.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                showConfirmDialog();
            }
        });
    }

    /**
     * Returns the names in reply order in a new list on every call, so callers merge results
     * themselves. On a JSON error, names read before the error are kept.
     */
    private List<String> initCompanyName(String result){
        List<String> companyNameList = new ArrayList<>();
        try {
            JSONObject allData = new JSONObject(result);
            JSONObject dataInfo = allData.getJSONObject("data");
            JSONArray companyNameArr = dataInfo.getJSONArray("data");
            for (int i = 0; i < companyNameArr.length(); i++) {
                JSONObject dataInnerInfo = companyNameArr.getJSONObject(i);
                Object name = dataInnerInfo.get("companyName");
                companyNameList.add((String) name);
                // The log index matches the list index only because the list starts empty.
                Log.d("CompanyNameList", companyNameList.get(i));
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return companyNameList;
    }

    public void showConfirmDialog() {
        // The dialog is built once and reused; its message and both listeners are set again on
        // every call.
        if (null == dialogConfirm) {
            dialogConfirm = new SelfTwoButtonDialog(this);
        }
        dialogConfirm.setMessage("确定要退出当前页面吗？");
        dialogConfirm.setYesOnclickListener("确定", new SelfTwoButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Only the confirm button closes the activity; the cancel listener does nothing.
                finish();
            }
        });
        dialogConfirm.setNoOnclickListener("取消", new SelfTwoButtonDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {

            }
        });
        dialogConfirm.show();
    }

}
