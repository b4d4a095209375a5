package com.galrevan.vlink;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Base of the app's screens. doBack() answers the home screen's back, doBack2() the back key on a
 * screen shown inside another.
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;

    public abstract void doBack();

    public void doBack2() {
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
}
