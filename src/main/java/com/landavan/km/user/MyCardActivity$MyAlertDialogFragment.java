package com.landavan.km.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/*
 * 会员卡删除对话框处理
 */
public class MyCardActivity$MyAlertDialogFragment extends DialogFragment {
    /**
     * Set by showConfirm before every show, so the button listeners see the current choice.
     */
    boolean deletable = false;
    MyCardActivity owner;
    private String message;

    public MyCardActivity$MyAlertDialogFragment(MyCardActivity client) {
        super();
        this.owner = client;
    }

    /**
     * The fields must be set before show, because onCreateDialog reads message when the dialog is
     * built.
     */
    public void showConfirm(FragmentManager manager, String tag, String message, boolean deletable) {
        this.deletable = deletable;
        this.message = message;
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message is used as the title, and both buttons get this fragment.
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_delete)
                .setTitle(message).setPositiveButton("确定", new CardDialogOkListener(this))
                .setNegativeButton("取消", new CardDialogCancelListener(this)).create();

    }
}
