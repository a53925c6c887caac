/*
 * Shows one tab of a paged business list whose rows and actions depend on the tab index passed to
 * newInstance. initData reads the index, builds an adapter over the shared listRecord and requests
 * a page. requestRecordListDataApi maps the tab to a status filter, and doInBackground sends each
 * request code to its endpoint. onSuccess passes list pages to getRecordListInfo, which replaces
 * the list on page 1 and appends otherwise. Status updates go to getEditStatusInfo, which removes
 * the row remembered by showConformDialog and notifies the parent MarketFragment; every request
 * reads the shared requestMap field, so it is rebuilt right before each request call.
 */
package com.norridor.marketing.marketManager.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norridor.huibase.BaseAction.RequestParamsModel;
import com.norridor.huibase.BaseAction.StatusMessage;
import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;
import com.norridor.huibase.Utils.DialogToast.SelfTwoButtonDialog;
import com.norridor.huibase.Utils.JsonMananger;
import com.norridor.marketing.BaseViewManager.BaseListFragment;
import com.norridor.marketing.CommonAdapter.BaseViewHolder;
import com.norridor.marketing.CommonAdapter.CommonAdapter;
import com.norridor.marketing.CommonAdapter.OnMultiClickListener;
import com.norridor.marketing.R;
import com.norridor.marketing.Utils.CommonCode;
import com.norridor.marketing.Utils.CommonUrl;
import com.norridor.marketing.Utils.ToastUtils;
import com.norridor.marketing.mainManager.fragment.MarketFragment;
import com.norridor.marketing.marketManager.model.BusinessListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentBusiness extends BaseListFragment {

    /**
     * Backing list shared by the adapter and the response handlers; it is final and changed in
     * place, so the adapter built in initRecordListView keeps seeing the same instance after clear
     * and add.
     */
    private final List<BusinessListModel.DataBean> listRecord = new ArrayList<>();
    private CommonAdapter commonAdapter;

    /**
     * Created on the first confirmation and reused afterward; only its message and yes-listener
     * change between uses.
     */
    private SelfTwoButtonDialog conformDialog;
    /**
     * Makes the first initData on tab 0 go through onLoadDataRefresh, which shows the loading
     * dialog; later calls and other tabs reload page 1 without it.
     */
    private boolean isFirst = true;
    /**
     * Tab index from the TypeTitle argument; values 0 to 3 pick the status filter sent to the
     * server and which row buttons show.
     */
    private int typeTitle = 0;
    /**
     * Row position captured when a confirmation dialog opens, removed from listRecord once that
     * status update succeeds.
     */
    private int selectedIndex = 0;

    /**
     * Stores the tab index in the fragment arguments, which Android keeps across recreation, so
     * initData can read it later.
     */
    public static FragmentBusiness newInstance(int param1) {
        FragmentBusiness fragment = new FragmentBusiness();
        Bundle args = new Bundle();
        args.putInt("TypeTitle", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() throws NullPointerException {
        super.initData();
        // Precondition: the fragment was made through newInstance, so the arguments hold
        // TypeTitle.
        typeTitle = getArguments().getInt("TypeTitle");

        // The adapter must exist before any reply arrives, because updateListViews calls
        // notifyDataSetChanged on it.
        initRecordListView();
        // Example: the first call on tab 0 shows the dialog and clears isFirst; a second call on
        // tab 0, or any call on tab 2, sets pageNum to 1 and requests directly.
        if (isFirst && typeTitle == 0) {
            onLoadDataRefresh();
            isFirst = false;
        } else {
            pageNum = 1;
            onLoadData();
        }
    }

    public void initRecordListView() {

        // Tab 1 uses the single-item layout with an amount suffix on the legal field and no action
        // buttons; every other tab uses the full layout below.
        if (typeTitle == 1) {
            Log.d("FragmentBusiness", "个人推荐");
            commonAdapter = new CommonAdapter<BusinessListModel.DataBean>(mContext, R.layout.item_business_list_single, listRecord) {
                @Override
                public void convert(BaseViewHolder holder, int position) {

                    // The header block belongs only above the first row; other rows set it to GONE
                    // because a recycled holder may have been bound at position 0 before.
                    if (position == 0) {
                        holder.setVisibility(R.id.llBusinessLS_top, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.llBusinessLS_top, View.GONE);
                    }
                    BusinessListModel.DataBean itemBean = listRecord.get(position);
                    holder.setTitleText(R.id.tvBusinessLS_opMobile, itemBean.getQyname());
                    holder.setTitleText(R.id.tvBusinessLS_number, "推荐三款产品");
                    holder.setTitleText(R.id.tvBusinessLS_industry, itemBean.getQyindustry());
                    holder.setTitleText(R.id.tvBusinessLS_opTelPhone, itemBean.getQylegalop() + "  万元");
                    holder.setTitleText(R.id.tvBusinessLS_name, itemBean.getOpname());

                    // All four action buttons stay hidden in this layout.
                    holder.setVisibility(R.id.tvBusinessLS_transfer, View.GONE);
                    holder.setVisibility(R.id.tvBusinessLS_docking, View.GONE);
                    holder.setVisibility(R.id.tvBusinessLS_finish, View.GONE);
                    holder.setVisibility(R.id.tvBusinessLS_entry, View.GONE);
                }
            };
            // Row taps open the product screen with the company id and name, plus a type extra
            // that only this tab sends.
            commonAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                    BusinessListModel.DataBean itemBean = listRecord.get(position);
                    Intent intent = new Intent(mContext, BusinessProductActivity.class);
                    intent.putExtra("CompanyId", itemBean.getId());
                    intent.putExtra("CompanyName", itemBean.getQyname());
                    intent.putExtra("type", "个人客户");
                    startActivity(intent);
                }
            });
        } else {
            commonAdapter = new CommonAdapter<BusinessListModel.DataBean>(mContext, R.layout.item_business_list, listRecord) {
                @Override
                public void convert(BaseViewHolder holder, final int position) {

                    if (position == 0) {
                        holder.setVisibility(R.id.llBusinessL_top, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.llBusinessL_top, View.GONE);
                    }
                    final BusinessListModel.DataBean itemBean = listRecord.get(position);
                    holder.setTitleText(R.id.tvBusinessL_company, itemBean.getQyname());
                    holder.setTitleText(R.id.tvBusinessL_number, "推荐三款产品");
                    holder.setTitleText(R.id.tvBusinessL_industry, itemBean.getQyindustry());
                    holder.setTitleText(R.id.tvBusinessL_legal, itemBean.getQylegalop());
                    holder.setTitleText(R.id.tvBusinessL_contact, itemBean.getOpname());
                    holder.setTitleText(R.id.tvBusinessL_address, itemBean.getQyregisteraddress());

                    // Hiding all four buttons first resets recycled holders, so the branches below
                    // only need to turn on the buttons for the current tab.
                    holder.setVisibility(R.id.tvBusinessL_transfer, View.GONE);
                    holder.setVisibility(R.id.tvBusinessL_docking, View.GONE);
                    holder.setVisibility(R.id.tvBusinessL_finish, View.GONE);
                    holder.setVisibility(R.id.tvBusinessL_entry, View.GONE);

                    // Tab 0 shows transfer and docking, tab 2 shows finish, tab 3 shows entry; any
                    // other value keeps all four hidden.
                    if (typeTitle == 0) {
                        holder.setVisibility(R.id.tvBusinessL_transfer, View.VISIBLE);
                        holder.setVisibility(R.id.tvBusinessL_docking, View.VISIBLE);
                    } else if (typeTitle == 1) {
                        holder.setVisibility(R.id.tvBusinessL_transfer, View.GONE);
                        holder.setVisibility(R.id.tvBusinessL_docking, View.GONE);
                        holder.setVisibility(R.id.tvBusinessL_finish, View.GONE);
                        holder.setVisibility(R.id.tvBusinessL_entry, View.GONE);
                    } else if (typeTitle == 2) {
                        holder.setVisibility(R.id.tvBusinessL_finish, View.VISIBLE);
                    } else if (typeTitle == 3) {
                        holder.setVisibility(R.id.tvBusinessL_entry, View.VISIBLE);
                    }

                    // The action codes 1, 2 and 3 passed here choose both the confirmation text
                    // and the request code in requestOrderStatusDataApi.
                    holder.setOnClickListener(R.id.tvBusinessL_transfer, new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            showConformDialog(1, position, itemBean.getId());
                        }
                    });
                    holder.setOnClickListener(R.id.tvBusinessL_docking, new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            showConformDialog(2, position, itemBean.getId());
                        }
                    });
                    holder.setOnClickListener(R.id.tvBusinessL_finish, new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            showConformDialog(3, position, itemBean.getId());
                        }
                    });
                    // Entry opens a list screen for a result; an OK result reloads page 1 through
                    // onActivityResult.
                    holder.setOnClickListener(R.id.tvBusinessL_entry, new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            Intent intent = new Intent(mContext, BusinessEntryListActivity.class);
                            intent.putExtra("BusinessId", itemBean.getId());
                            startActivityForResult(intent, CommonCode.REQUESTCODE_Entry_List);
                        }
                    });
                }
            };
            // Same navigation as the tab 1 adapter, but without the type extra.
            commonAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                    BusinessListModel.DataBean itemBean = listRecord.get(position);
                    Intent intent = new Intent(mContext, BusinessProductActivity.class);
                    intent.putExtra("CompanyId", itemBean.getId());
                    intent.putExtra("CompanyName", itemBean.getQyname());
                    startActivity(intent);
                }
            });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recycler_View.setAdapter(commonAdapter);
        recycler_View.setLayoutManager(layoutManager);
    }

    /**
     * Stores the position in selectedIndex before asking, because the success handler later
     * removes that index. A type other than 1 to 3 leaves the message empty.
     */
    private void showConformDialog(final int type, int position, final String orderId) {
        selectedIndex = position;
        String confirmString = "";
        if (type == 1) {
            confirmString = "确定要将此业务转派到后台吗？";
        } else if (type == 2) {
            confirmString = "确定要对接该企业吗？";
        } else if (type == 3) {
            confirmString = "确定此业务信息已经对接完成了吗？";
        }

        // The no-listener is bound only on creation because it only dismisses; the first message
        // goes through setMessage, and later ones through setMessageStr.
        if (conformDialog == null) {
            conformDialog = new SelfTwoButtonDialog(mContext);
            conformDialog.setMessage(confirmString);
            conformDialog.setNoOnclickListener("取消", new SelfTwoButtonDialog.onNoOnclickListener() {
                @Override
                public void onNoClick() {
                    conformDialog.dismiss();
                }
            });
        } else {
            conformDialog.setMessageStr(confirmString);
        }
        // The yes-listener is rebound on every call because it captures this call's type and id;
        // it closes the dialog before sending the status request.
        conformDialog.setYesOnclickListener("确定", new SelfTwoButtonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                conformDialog.dismiss();
                requestOrderStatusDataApi(type, orderId);
            }
        });
        conformDialog.show();
    }

    /***
     * 获取业务列表的数据
     */
    private void requestRecordListDataApi() {
        // Maps the tab to the server's status filter; a tab outside 0 to 3 sends an empty status.
        String status = "";
        if (typeTitle == 0) {
            status = "待对接";
        } else if (typeTitle == 1) {
            status = "个人推荐";
        } else if (typeTitle == 2) {
            status = "已对接";
        } else if (typeTitle == 3) {
            status = "对接完成";
        }

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("userid", commonPreferences.getUserId());
        // pageNum comes from the base class and is sent as currentpage; onLoadDataRefresh and
        // onActivityResult set it to 1 first.
        mapParams.put("currentpage", pageNum + "");
        mapParams.put("status", status);

        // requestMap is replaced here and read later by doInBackground, so it has to hold this
        // request's body until the worker reads it.
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(mapParams));
        request(CommonCode.REQUEST_BUSINESS_LIST, true);
    }

    /***
     * 更新业务状态（转派、对接、对接完成）
     */
    private void requestOrderStatusDataApi(int type, String enterId) {
        // The progress dialog is dismissed in getEditStatusInfo once a reply is parsed.
        dialog.show();

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("userid", commonPreferences.getUserId());
        mapParams.put("enterid", enterId);
        requestMap = new HashMap<>();
        requestMap.put("data", RequestParamsModel.commonRequestParamsToJson(mapParams));
        // The same userid and enterid body goes to one of three endpoints, chosen by the action
        // type.
        if (type == 1) {
            request(CommonCode.REQUEST_TRANSFER, true);
        } else if (type == 2) {
            request(CommonCode.REQUEST_DOCKING, true);
        } else if (type == 3) {
            request(CommonCode.REQUEST_DOCKING_FINISH, true);
        }
    }

    /* ************************  请求后返回数据 **************************** */

    @Override
    public void doInBackground(int requestCode, AsyncResult asyncResult) throws HttpException {
        // Sends the shared requestMap to the endpoint for each request code; a code not listed
        // sends nothing.
        switch (requestCode) {
            case CommonCode.REQUEST_BUSINESS_LIST:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestGetBusinessListUrl);
                break;
            case CommonCode.REQUEST_TRANSFER:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestPushMarketingTeamUrl);
                break;
            case CommonCode.REQUEST_DOCKING:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestSaveConnectInfoUrl);
                break;
            case CommonCode.REQUEST_DOCKING_FINISH:
                action.requestTunaiCardPostHttpData(asyncResult, requestMap, CommonUrl.requestCompleteConnectInfoUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object results) {
        // A null result shows the generic failure toast; otherwise the request code picks the
        // parser, and all three status updates share one handler.
        if (results != null) {
            switch (requestCode) {
                case CommonCode.REQUEST_BUSINESS_LIST:
                    getRecordListInfo(results.toString());
                    break;
                case CommonCode.REQUEST_TRANSFER:
                case CommonCode.REQUEST_DOCKING:
                case CommonCode.REQUEST_DOCKING_FINISH:
                    getEditStatusInfo(results.toString(), requestCode);
                    break;
            }
        } else {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object errorMsg) {
        // Every request code gets the same network-error toast.
        ToastUtils.showAnimErrorToast(getResources().getString(R.string.network_error));
    }

    /**
     * Closes the progress dialog and parses a StatusMessage; on status 1 it removes the row at
     * selectedIndex. For docking and finish it then calls the parent, so the cast requires this
     * fragment to sit inside a MarketFragment.
     */
    private void getEditStatusInfo(String results, int requestCode) {
        dialog.dismiss();
        try {
            if (!TextUtils.isEmpty(results)) {
                // A HttpException from parsing lands in the catch and shows a different toast than
                // an empty or null result.
                StatusMessage resultData = JsonMananger.jsonToBean(results, StatusMessage.class);
                if (resultData != null) {
                    if (resultData.getStatus() == 1) {
                        // Example: confirming docking on row 2 sets selectedIndex to 2, so a
                        // status-1 reply removes item 2 and refreshes both the list and the empty
                        // view.
                        listRecord.remove(selectedIndex);
                        updateListViews();
                        if (requestCode == CommonCode.REQUEST_DOCKING) {
                            MarketFragment parentFragment = (MarketFragment) getParentFragment();
                            parentFragment.onBusinessDocking();
                        } else if (requestCode == CommonCode.REQUEST_DOCKING_FINISH) {
                            MarketFragment parentFragment = (MarketFragment) getParentFragment();
                            parentFragment.onBusinessFinish();
                        }
                    } else {
                        // Any status other than 1 shows the server's own message.
                        ToastUtils.showAnimErrorToast(resultData.getMessage());
                    }
                } else {
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    /***
     * 获取业务列表的数据
     */
    public void getRecordListInfo(String results) {
        // Page 1 replaces the list and later pages append, so the clear comes before parsing the
        // new page.
        if (pageNum == 1) {
            listRecord.clear();
            updateListViews();
        }
        updateLoadingStatus();

        try {
            if (!TextUtils.isEmpty(results)) {
                BusinessListModel resultData = JsonMananger.jsonToBean(results, BusinessListModel.class);
                if (resultData != null) {
                    if (resultData.getStatus() == 1) {
                        // An empty page sets the no-more-data state on the refresh layout. For
                        // example, a third page with zero items adds nothing to the list and sets
                        // that state.
                        refresh_layout.setNoMoreData(resultData.getData().isEmpty());
                        for (BusinessListModel.DataBean content : resultData.getData()) {
                            listRecord.add(content);
                        }
                        updateListViews();
                    } else {
                        ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                    }
                } else {
                    ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
                }
            } else {
                ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_failed));
            }
        } catch (HttpException e) {
            ToastUtils.showAnimErrorToast(getResources().getString(R.string.toast_request_unusual));
        }
    }

    /**
     * A full reload that also shows the loading dialog; onLoadData alone skips the dialog.
     */
    public void onLoadDataRefresh() {
        dialog.show();
        pageNum = 1;
        onLoadData();
    }

    @Override
    public void onLoadData() {
        requestRecordListDataApi();
    }

    /**
     * Shows the base class's empty view when the list has no rows and hides it otherwise, then
     * redraws the adapter.
     */
    private void updateListViews() {
        if (listRecord.size() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
        commonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from any request code reloads page 1 of this tab.
        if (resultCode == Activity.RESULT_OK) {
            pageNum = 1;
            onLoadData();
        }
    }

}
