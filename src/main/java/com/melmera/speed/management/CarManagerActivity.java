/*
 * Shows the cars bound to the logged-in user and lets the user bind a new one by ID or unbind one,
 * all through a remote HTTP service. initViews creates the list and its adapter, bindEvents
 * attaches the delete, back and add handlers, and initData loads the bound list. bindEvents
 * dereferences the adapter and views, so it must run after initViews. Every request carries the
 * "token" string from the "userInfo" preferences and is answered with JSON that Gson parses, where
 * status 1 means success.
 */
package com.melmera.speed.management;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.http.request.param.HttpParam;
import com.melmera.speed.management.adapter.CarManagerAdapter;
import com.melmera.speed.management.http.NormalReslult;
import com.melmera.speed.management.model.GetCarListResult;
import com.melmera.speed.management.utils.ToastUtils;
import com.melmera.speed.management.utils.Xutils;
import com.melmera.speed.management.utils.dialog.BaseDialogManager;

import java.util.HashMap;
import java.util.Map;

public class CarManagerActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CarManagerAdapter adapter;
    private LinearLayout backLayout;
    private TextView textViewAdd;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_car_manager;
    }

    /**
     * Receives a hex string from the base class; this screen ignores it.
     */
    @Override
    protected void gainData(String hexString) {

    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        backLayout = (LinearLayout) findViewById(R.id.rollback_layout);
        textViewAdd = (TextView) findViewById(R.id.tv_add);
        // The adapter is built here and no earlier, and bindEvents and every response callback use
        // it, so it must exist before any of them run.
        adapter = new CarManagerAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindEvents() {
        adapter.setOnClickListener(new CarManagerAdapter.OnClickListener() {
            @Override
            public void onDelete(int position, GetCarListResult.DataBean.PdListBean pdListBean) {
                // A fresh confirmation dialog is built for each delete click, and the clicked
                // row's item is captured for the button handler.
                BaseDialogManager.getInstance().getBuilder(CarManagerActivity.this)
                        .haveTitle(true)
                        .setTitle(getString(R.string.delete_car_sure))
                        .setMessage(getString(R.string.delete_car_explain))
                        .setLeftButtonText(getString(R.string.cancel))
                        .setRightButtonText(getString(R.string.confirm))
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only the positive button sends the unbind request; any other
                                // choice just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    delete(pdListBean.getCart_id_());
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

    }

    @Override
    protected void initData() {
        Map<String, String> map = new HashMap<>();
        // One request asks for page 1 with 200 items per page, so at most the first 200 bound cars
        // are requested.
        map.put("currentPage", "1");//第几页
        map.put("showCount", "200");//每页多少条
        // If no token was stored, the request is sent with an empty string as the token.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Xutils.getInstance().getToken("http://203.0.113.10:9050/v1/user/getBindingCartList", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // An empty body is dropped silently and the list stays as it was.
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                Gson gson = new Gson();
                GetCarListResult listResult = gson.fromJson(result, new TypeToken<GetCarListResult>() {
                }.getType());
                // Only status 1 with non-null data reaches the adapter; any other reply changes
                // nothing and shows no message.
                if (listResult.getStatus() == 1 && listResult.getData() != null) {
                    adapter.addDatas(listResult.getData().getPdList());
                }
            }

            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
            }
        }, sharedPreferences.getString("token", ""), this);


    }

    /**
     * Binds the car whose ID the user typed. On success the returned list goes straight to the
     * adapter, or, when the reply has no data, the whole list is fetched again through initData.
     */
    private void add(String cartId) {
        Map<String, String> map = new HashMap<>();
        map.put("cart_id_", cartId);
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Xutils.getInstance().postToken("http://203.0.113.10:9050/v1/user/bindingCart", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                Gson gson = new Gson();
                GetCarListResult listResult = gson.fromJson(result, new TypeToken<GetCarListResult>() {
                }.getType());
                // Any other status shows the server's message in a long toast, for example a
                // rejected ID.
                if (listResult.getStatus() == 1) {
                    if (listResult.getData() != null) {
                        adapter.addDatas(listResult.getData().getPdList());
                    } else {
                        initData();
                    }
                } else {
                    ToastUtils.showToast(CarManagerActivity.this, listResult.getMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
            }
        }, sharedPreferences.getString("token", ""), this);
    }

    /**
     * Unbinds one car by its ID. The reply is parsed as NormalReslult because only its status and
     * message are read here.
     */
    private void delete(String cartId) {
        Map<String, String> map = new HashMap<>();
        map.put("cart_id_", cartId);
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Xutils.getInstance().postToken("http://203.0.113.10:9050//v1/user/unBinding", map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                Gson gson = new Gson();
                NormalReslult listResult = gson.fromJson(result, new TypeToken<NormalReslult>() {
                }.getType());
                if (listResult.getStatus() == 1) {
                    // On success a toast confirms the removal, and initData fetches the list again
                    // so the screen reflects the server's state.
                    ToastUtils.showToast(CarManagerActivity.this, getString(R.string.delete_success), Toast.LENGTH_LONG);
                    initData();
                } else {
                    ToastUtils.showToast(CarManagerActivity.this, listResult.getMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
            }
        }, sharedPreferences.getString("token", ""), this);
    }

    private void showAddDialog() {
        // The view is inflated without a parent because the dialog hosts it through
        // setMessageView.
        View messageView = LayoutInflater.from(this).inflate(R.layout.view_dialog_add_car, null);
        EditText inputEdt = (EditText) messageView.findViewById(R.id.edt_input);

        BaseDialogManager.getInstance().getBuilder(this)
                .haveTitle(true)
                .setTitle(getString(R.string.add_car))
                .setMessageView(messageView)
                .setLeftButtonText(getString(R.string.cancel))
                .setRightButtonText(getString(R.string.confirm))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // An empty field sends nothing. The text is not trimmed, so an input
                            // of only spaces, such as " ", is still sent as the ID.
                            if (inputEdt.getText().length() > 0) {
                                add(inputEdt.getText().toString());
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Holds the same paging values that initData puts in its map, page 1 and 200 items, as fields
     * of an HttpParam.
     */
    class GetParams implements HttpParam {
        int currentPage = 1;
        int showCount = 200;
    }

    /**
     * Carries a car ID under the same "cart_id_" key that add and delete use in their request
     * maps.
     */
    class AddParams implements HttpParam {
        String cart_id_;

        public AddParams(String cart_id_) {
            this.cart_id_ = cart_id_;
        }
    }
}
