package com.galrevan.vlink;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.galrevan.vlink.navi.utils.NaviFragmentManager;

/**
 * Base of the app's screens. doBack() answers the home screen's back, doBackKey() the back key on a
 * screen shown inside another.
 * <p>
 * Navigation screens show inside the navigation home screen (NaviFragment, the parent fragment of
 * the others), one over another; NaviFragmentManager keeps that stack, the home screen at its foot.
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;

    public abstract void doBack();

    public void doBackKey() {
    }

    public void showShortToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String message) {
        dismissDialog();
        progressDialog = ProgressDialog.show(getActivity(), null, message);
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Shows a new screen of the given class over the one showing, in the home screen's container. */
    public void autoSkipFragment(Class<? extends BaseFragment> cls, int containerId, Bundle bundle) {
        BaseFragment home = naviHome();
        BaseFragment fragment = (BaseFragment) Fragment.instantiate(getActivity(), cls.getName(), bundle);
        NaviFragmentManager stack = NaviFragmentManager.getInstance();
        FragmentTransaction transaction = home.getChildFragmentManager().beginTransaction().add(containerId, fragment);
        if (stack.getTopFragment() != home) {
            transaction.hide(stack.getTopFragment());
        }
        transaction.commit();
        stack.addFrament(fragment);
    }

    /** Closes the screen showing and shows the one below it. */
    public void popFragmentStack() {
        BaseFragment home = naviHome();
        NaviFragmentManager stack = NaviFragmentManager.getInstance();
        FragmentTransaction transaction = home.getChildFragmentManager().beginTransaction().remove(stack.getTopFragment());
        stack.popFragment();
        if (stack.getTopFragment() != home) {
            transaction.show(stack.getTopFragment());
        }
        transaction.commit();
    }

    /** Closes every screen over the navigation home screen. */
    public void popALLStack() {
        BaseFragment home = naviHome();
        NaviFragmentManager stack = NaviFragmentManager.getInstance();
        FragmentTransaction transaction = home.getChildFragmentManager().beginTransaction();
        while (stack.getTopFragment() != home) {
            transaction.remove(stack.getTopFragment());
            stack.popFragment();
        }
        transaction.commit();
    }

    /** Whether this is the navigation screen showing. */
    public boolean isShow() {
        return NaviFragmentManager.getInstance().getTopFragment() == this;
    }

    private BaseFragment naviHome() {
        return getParentFragment() instanceof BaseFragment ? (BaseFragment) getParentFragment() : this;
    }
}
