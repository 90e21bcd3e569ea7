/*
 * Runs a text search through the client held in kkboxApi and lists the matching songs. initData
 * builds that client from the inherited kkboxAccessToken, but only when the network is available
 * and a token exists. search() checks the input and the client, then queries on a new thread and
 * takes the data array of the response's tracks object. It parses that array with the inherited
 * gson into SongBean items and posts the adapter update to ApiUtil's handler. The search button
 * and the keyboard's search action both call search(), and showMessage lets the worker thread
 * raise toasts through the same handler.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kkbox.openapideveloper.a.b;
import com.torbelio.library.media2.NetworkUtils;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.kkbox.model.SongBean;
import com.torbelio.voice.mobile.kkbox.adapter.KkboxDetailAdapter;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.solo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ActSearchResult extends BaseActivity implements View.OnClickListener, TextView
        .OnEditorActionListener {
    private RecyclerView resultList;
    private KkboxDetailAdapter resultAdapter;
    private View cancelButton;
    /**
     * Stays null when the screen opened without network or token; search() checks for this before
     * querying.
     */
    private b kkboxApi;
    private List<SongBean> results = new ArrayList<>();
    private View searchButton;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_result);
        initView();
        initData();
    }

    @Override
    public void initView() {
        searchButton = ApiUtil.findView(mActivity, R.id.btn_search);
        cancelButton = ApiUtil.findView(mActivity, R.id.search_cancel);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchEdit = ApiUtil.findView(mActivity, R.id.search_edit);
        searchEdit.setOnEditorActionListener(this);
        resultList = ApiUtil.findView(mActivity, R.id.search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(mActivity));
        resultAdapter = new KkboxDetailAdapter(mActivity);
        resultAdapter.setType(KkboxDetailAdapter.TYPE_SONG);
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void initData() {
        // Availability is checked only once, here; a network that comes back later does not create
        // the client.
        super.initData();
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            CustomToast.showMessage(getString(R.string.str_network_invalid));
        } else {
            if (kkboxAccessToken != null) {
                kkboxApi = new b(kkboxAccessToken, "TW", mActivity);
            }
        }
    }

    private void search() {
        if (TextUtils.isEmpty(searchEdit.getText())) {
            CustomToast.showMessage(getString(R.string.str_cannot_be_null));
        } else if (kkboxApi == null) {
            // No network or no token when the screen opened: there is nothing to search with.
            CustomToast.showMessage(getString(R.string.str_network_invalid));
        } else {
            new Thread(() -> {
                try {
                    // get() blocks this worker thread until the response arrives. Failures land in
                    // the catch below and only print a stack trace, with no message to the user.
                    JsonObject jsonObject = ((JsonObject) kkboxApi.sz()
                            .q(searchEdit.getText().toString(), "track, album, artist, playlist").l(50, 0).get())
                            .getAsJsonObject("tracks");
                    if (jsonObject != null) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                        // An empty data array, or a response without a tracks object, shows the
                        // search-error toast through showMessage and leaves the previous results
                        // on screen.
                        if (jsonArray.size() <= 0) {
                            showMessage(getString(R.string.str_search_error));
                        } else {
                            // The TypeToken keeps the generic element type, so gson builds
                            // SongBean items rather than generic maps.
                            results = gson.fromJson(jsonArray
                                    .toString(), new TypeToken<List<SongBean>>() {}.getType());
                            // Views are not touched from this worker thread; focus, keyboard
                            // hiding and the adapter update are posted together as one runnable to
                            // ApiUtil's handler.
                            ApiUtil.getHandler().post(() -> {
                                searchEdit.requestFocus();
                                hideKeyboard(searchEdit, mActivity);
                                if (resultAdapter != null) {
                                    resultAdapter.setData(results);
                                }
                            });
                        }
                    } else {
                        showMessage(getString(R.string.str_search_error));
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    private void showMessage(final String msg) {
        // Lets worker threads show toasts by running them on the handler's thread instead.
        ApiUtil.getHandler().post(() -> CustomToast.showMessage(msg));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                search();
                break;
            case R.id.search_cancel:
                finish();
                break;
        }
    }

    public static void hideKeyboard(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token to identify the window whose keyboard is closed.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes every editor action, so only the search action does anything and
        // other actions, such as done, are swallowed.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                search();
                break;
        }
        return true;
    }
}
