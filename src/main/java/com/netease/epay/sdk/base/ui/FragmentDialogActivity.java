/*
 * Hosts SDK fragments one at a time in a single container inside a full-screen, dialog-style
 * activity. showContentFragment adds the new fragment to R.id.fragment_content. In the same
 * transaction it closes the password keypad of the fragment already there and then detaches or
 * removes that fragment. On Lollipop and later the content frame is animated as a shared element
 * between the two. A stack of fragment simple names, cleared in onDestroy, lets getPageStyle
 * classify a page as first, forward or backward navigation.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.view.gridpwd.PasswordView;
import com.netease.epay.sdk.base0.R;

import java.util.Stack;

/**
 * 全屏dialog
 * 一个activity可以只加一个dialogFragment,也可以加很多个，不同的fragment之间通过动画演变
 */
public abstract class FragmentDialogActivity extends SdkActivity {

    /**
     * Holds simple class names, not instances, so two fragment classes with the same simple name
     * count as one entry; the bottom element is the earliest page.
     */
    private Stack<String> stack = new Stack<>();//保存fragment名字的stack

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment_dialog);
        // Keeps the soft keyboard hidden on entry and lets the window resize when an input method
        // does appear, so the dialog content is not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void back(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stack != null) {
            stack.clear();
        }
    }

    /**
     * Runs bounds, transform and image-transform changes at the same time rather than one after
     * another; one instance is used for the enter animation and one for the return animation.
     */
    public static class DetailsTransition extends TransitionSet {
        public DetailsTransition() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform());
        }
    }

    /**
     * 展示fragment
     */
    public void showContentFragment(SdkFragment f, boolean showCurrentSteps) {
        if(isDestroyed() || isFinishing()){
            return;
        }
        if (f != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View clickView = findViewById(R.id.fl_content);
                if (clickView != null) {
                    // The content frame is paired with the name MockDialogFragmentLayout.TAG, so a
                    // view in the new fragment carrying that transition name morphs from it.
                    transaction.addSharedElement(clickView, MockDialogFragmentLayout.TAG);
                    f.setSharedElementEnterTransition(new DetailsTransition());
                    f.setSharedElementReturnTransition(new DetailsTransition());
                }
            }
            transaction.add(R.id.fragment_content, f);
            // The lookup inside still finds the previously shown fragment, because the add above
            // only takes effect on commit, so the new fragment is never the one hidden.
            hideCurrentFragment(showCurrentSteps, transaction);
            transaction.commit();
        }
    }

    private void hideCurrentFragment(boolean showCurrentSteps, FragmentTransaction transaction) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment != null) {
            if (fragment.getView() != null) {
                //收起密码键盘
                PasswordView gridPasswordView = fragment.getView().findViewWithTag("GridPasswordView");
                if (gridPasswordView != null) {
                    gridPasswordView.hideKeyboard();
                }
            }
            // Detaching keeps the old fragment in the manager with its state, so it can be
            // reattached instead of recreated; removing discards it.
            if (showCurrentSteps) {//显示状态需要防止重复创建，detach
                transaction.detach(fragment);
            } else {//不显示状态则移除
                transaction.remove(fragment);
            }
        }
    }

    /**
     * 最初一个fragment的动画样式，子类若需要，可以改写
     */
    protected PageStyle getFirstPageStyle() {
        return PageStyle.FIRST;
    }


    /**
     * Example with stack [A, B, C]: showing B gives POP and pops C, leaving [A, B]; showing C
     * again gives FIRST with the stack unchanged; a new D gives ENTER and is pushed; a new
     * IPayDialogFragment empties the stack, is pushed alone and gives POP.
     */
    private PageStyle getPageStyle(SdkFragment fragment) {
        PageStyle pageStyle;
        String className = fragment.getClass().getSimpleName();
        if (stack.isEmpty()) {//第一个
            pageStyle = getFirstPageStyle();
            stack.push(className);
        } else {
            if (stack.contains(className)) {//如果原来存在，则直接pop到该fragment,回退效果
                if (className.equals(stack.peek())) {
                    pageStyle = PageStyle.FIRST;
                } else {
                    pageStyle = PageStyle.POP;
                    while (!stack.empty() && !className.equals(stack.peek())) {
                        stack.pop();
                    }
                }
            } else {
                if (fragment instanceof IPayDialogFragment) {
                    pageStyle = PageStyle.POP;
                    //清空栈中元素
                    while (!stack.empty()) {
                        stack.pop();
                    }
                } else {
                    pageStyle = PageStyle.ENTER;
                }
                stack.push(className);
            }
        }
        return pageStyle;
    }

    public enum PageStyle {

        FIRST,ENTER, POP
    }

    public void hideCurrentFragment() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only this public variant sets the dialog in/out animations, and it always removes rather
        // than detaches the current fragment.
        transaction.setCustomAnimations(R.anim.epaysdk_dialog_in, R.anim.epaysdk_dialog_out);
        hideCurrentFragment(false, transaction);
        transaction.commit();
    }
}
