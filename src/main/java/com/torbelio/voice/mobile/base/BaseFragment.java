/*
 * Base fragment that inflates the layout a subclass names in getLayoutId, hands the root view to
 * initView before returning it, and keeps the host as a BaseActivity in mActivity from onAttach
 * onward.
 */
package com.torbelio.voice.mobile.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {
    public BaseActivity mActivity;
    public Map<String, String> extras = new HashMap<>();
    private static final String tag = "BaseFragment";
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        mActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container, so the root element's layout_ attributes are ignored;
        // initView runs on the fresh view before it is returned.
        rootView = inflater.inflate(getLayoutId(), null);
        initView(rootView);
        return rootView;
    }

    /**
     * 初始化界面
     * @param rootView
     */
    public abstract void initView(View rootView);

    /**
     * 获取布局资源id
     * @return int
     */
    public abstract int getLayoutId();

    /**
     * 根据类型更新当前view
     * @param viewType
     */
    public void onRefresh(Object viewType) {
        Log.e(tag, "onRefresh");
    }

}
