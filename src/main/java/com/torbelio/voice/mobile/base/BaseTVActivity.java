/*
 * D-pad focus handling for TV screens. Views register in order, and each registration index is
 * their slot in registeredViews; a view registered as TYPE_ROOT acts as a tab, and views
 * registered with a non-negative group join that group's list in tabGroups. When focus lands on a
 * root view, updateTabGroup loads that root's group into selectedGroupPositions and its non-root
 * members into unselectedGroupPositions, then onTabSelected fires. onKeyDown routes arrow keys
 * through dispatchDirectionKey, which moves focusIndex with ViewFocusUtil according to whether
 * focus sits on a root view.
 */
package com.torbelio.voice.mobile.base;

import android.view.KeyEvent;
import android.view.View;

import com.torbelio.voice.mobile.audio.ViewFocusUtil;
import com.solvifen.alaya.core.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * tv界面需要逐个添加试图间关系，然后封装好上下左右键切换指定元素的方法
 * 本类试图根据根试图、切换试图、普通试图为页面分组并控制整体焦点
 */
public abstract class BaseTVActivity extends BaseRecordActivity
        implements View.OnFocusChangeListener {
    // 根试图
    public static final int TYPE_ROOT = -1;
    // 普通成员
    public static final int TYPE_DEFAULT = -2;

    // 注册过的试图总列表
    private List<View> registeredViews = new ArrayList<>();
    // 根试图列表
    private List<View> rootViews = new ArrayList<>();
    // 根试图索引
    private List<Integer> rootPositions = new ArrayList<>();
    // 在当前切换试图集合中的试图
    private List<Integer> selectedGroupPositions = new ArrayList<>();
    // 在当前切换试图集合中的其他试图
    private List<Integer> unselectedGroupPositions = new ArrayList<>();
    // tab分组集合
    private Map<Integer, List<Integer>> tabGroups = new HashMap<>(8);

    // 当前焦点试图
    private int focusIndex = 0;
    /**
     * True while focusIndex is a root position; set in requestFocusView and chooses the key
     * mapping in dispatchDirectionKey.
     */
    private boolean focusInRoot = false;
    /**
     * Next registration index, equal to registeredViews.size() before each add.
     */
    private int registerCounter = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registeredViews != null) registeredViews.clear();
        if (rootViews != null) rootViews.clear();
        if (selectedGroupPositions != null) selectedGroupPositions.clear();
        if (unselectedGroupPositions != null) unselectedGroupPositions.clear();
        if (rootPositions != null) rootPositions.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume the group lists are emptied and focus restarts from a search at position
        // 0 of the root list, or of all registered views when there are no roots.
        if (registeredViews != null && !registeredViews.isEmpty()) {
            //先重置当前选择项
            selectedGroupPositions.clear();
            unselectedGroupPositions.clear();

            //定位到根集合的第一个子项，没有根集合时定位到全部注册试图的第一个
            focusIndex = ViewFocusUtil.findNextVisible(rootViews.isEmpty() ? registeredViews : rootViews, selectedGroupPositions, 0);
            requestFocusView(registeredViews.get(focusIndex));
        }
    }

    /**
     * 注册的view所在组，不进行切换
     *
     * @param view
     */
    public void registerFocusView(View view) {
        registerFocusViewInTab(view, TYPE_DEFAULT);
    }

    /**
     * 注册到指定的view所在组，切换tab时会加载对应名下的子成员
     *
     * @param view
     * @param selectGroup
     */
    public void registerFocusViewInTab(View view, int selectGroup) {
        view.setOnFocusChangeListener(this);
        registeredViews.add(view);

        //根视图为-1,默认不属于任何集合
        if (TYPE_ROOT == selectGroup) {
            rootViews.add(view);
            rootPositions.add(registerCounter);
        } else if (selectGroup >= 0) {
            // Negative values other than TYPE_ROOT leave the view in registeredViews only. A new
            // group list starts with the group key itself, and updateTabGroup looks groups up by
            // the focused root's registration index, so the key must be that root's index.
            // Example: roots at 0 and 1, then views 2 and 3 in group 0 and view 4 in group 1 give
            // {0:[0,2,3], 1:[1,4]}.
            if (!tabGroups.containsKey(selectGroup)) {
                List<Integer> tabSelects = new ArrayList<>();
                tabSelects.add(selectGroup);
                tabGroups.put(selectGroup, tabSelects);
            }

            tabGroups.get(selectGroup).add(registerCounter);
        }

        registerCounter++;
    }

    public void setFocusIndex(int selectIndex) {
        if(registeredViews == null || registeredViews.isEmpty()){
            return;
        }
        focusIndex = selectIndex;
        // The index is clamped to the registered range, e.g. 7 with five views becomes 4 and -2
        // becomes 0.
        if (focusIndex < 0) focusIndex = 0;
        if (focusIndex > registeredViews.size() - 1) focusIndex = registeredViews.size() - 1;

        requestFocusView(registeredViews.get(focusIndex));
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public void moveFocusVertically(boolean down) {
        dispatchDirectionKey(down ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
    }

    /**
     * 在父类中拦截，并分发到此执行
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Arrow keys the focus logic handles are consumed; everything else, including keys that
        // only restored lost focus, goes to the superclass.
        return dispatchDirectionKey(keyCode) ? true : super.onKeyDown(keyCode, event);
    }

    private boolean dispatchDirectionKey(int keyCode) {
        boolean focusFlag = false;

        // The key mapping below applies only when one of the registered views holds focus.
        for (View v : registeredViews) {
            if (v.isFocused()) {
                focusFlag = true;
                break;
            }
        }
        if (focusFlag) {
            // On a root, up and down cycle through the root views limited to rootPositions, while
            // left and right step forward through the current group's positions.
            if (focusInRoot) {
                if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                    moveFocus(rootViews, rootPositions, false);
                    return true;
                } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                    moveFocus(registeredViews, selectedGroupPositions, true);
                    return true;
                } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                    moveFocus(rootViews, rootPositions, true);
                    return true;
                } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                    moveFocus(registeredViews, selectedGroupPositions, true);
                    return true;
                }
            } else {
                // Away from the roots, up and down step through the current group's non-root
                // members.
                if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                    moveFocus(registeredViews, unselectedGroupPositions, false);
                    return true;
                } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && !selectedGroupPositions.isEmpty()) {
                    // With a selected tab group this jumps back to its first entry, the group's
                    // key; without one the key passes on.
                    setFocusIndex(selectedGroupPositions.get(0));
                    return true;
                } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                    moveFocus(registeredViews, unselectedGroupPositions, true);
                    return true;
                } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && !selectedGroupPositions.isEmpty()) {
                    setFocusIndex(selectedGroupPositions.get(0));
                    return true;
                }
            }
        } else {
            // With no registered view focused, focus returns to the first match from position 0
            // and false lets the key continue to the superclass.
            if (registeredViews != null && !registeredViews.isEmpty()) {
                //定位到根集合的第一个子项，没有根集合时定位到全部注册试图的第一个
                focusIndex = ViewFocusUtil.findNextVisible(rootViews.isEmpty() ? registeredViews : rootViews, selectedGroupPositions, 0);
                requestFocusView(registeredViews.get(focusIndex));
            }
        }
        return false;
    }

    /**
     * 控制上下键
     *
     * @param regists
     * @param selectPos
     * @param plus
     */
    private void moveFocus(List<View> regists, List<Integer> selectPos, boolean plus) {
        int maxRegistPos = regists.size() - 1;
        // Moving past either end wraps: forward from the last index searches again from 0,
        // backward from 0 searches from the last index; with five views, forward at index 4
        // restarts at 0.
        if (plus) {
            if (focusIndex < maxRegistPos) {
                focusIndex = ViewFocusUtil.findNextVisible(regists, selectPos, ++focusIndex);
            } else if (focusIndex == maxRegistPos) {
                focusIndex = ViewFocusUtil.findNextVisible(regists, selectPos, 0);
            }
        } else {
            if (focusIndex > 0) {
                focusIndex = ViewFocusUtil.findPreviousVisible(regists, selectPos, --focusIndex);
            } else if (0 == focusIndex) {
                focusIndex = ViewFocusUtil.findPreviousVisible(regists, selectPos, maxRegistPos);
            }
        }
        requestFocusView(regists.get(focusIndex));
    }

    private void requestFocusView(View requestFoceView) {
        // focusInRoot and the tab update both read focusIndex, so callers must set it before
        // calling.
        this.focusInRoot = isRootPosition(focusIndex);
        ViewFocusUtil.requestViewFocus(requestFoceView);
        updateTabGroup(focusIndex);
    }

    public boolean isRootPosition(int currentPos) {
        return !rootPositions.isEmpty() && rootPositions.contains(currentPos);
    }

    /**
     * 焦点切换后更新当前tab的子成员，焦点在根试图上时回调onTabSelected
     *
     * @param currentIndex
     */
    protected void updateTabGroup(int currentIndex) {

        LogUtils.e("BaseTVActivity", "onAfterFocusModify:currentIndex = " + currentIndex);
        // Only root positions update the group lists; a root with no group keeps the previous
        // lists but still triggers onTabSelected.
        if (!rootPositions.isEmpty() && rootPositions.contains(currentIndex)) {
            if (!tabGroups.isEmpty() && tabGroups.containsKey(currentIndex)) {
                List<Integer> temp = tabGroups.get(currentIndex);
                selectedGroupPositions.clear();
                unselectedGroupPositions.clear();

                int size = temp.size();

                // Example: focusing root 0 with group [0,2,3] makes selectedGroupPositions [0,2,3]
                // and unselectedGroupPositions [2,3].
                for (int i = 0; i < size; i++) {
                    int registPos = temp.get(i);
                    selectedGroupPositions.add(registPos);
                    if (!isRootPosition(registPos)) {
                        unselectedGroupPositions.add(registPos);
                    }
                }
            }
            onTabSelected(currentIndex);
        }
    }

    /**
     * tab切换后的回调
     *
     * @param index
     */
    protected void onTabSelected(int index) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ViewFocusUtil.onFocusChanged(v, hasFocus);
    }
}
