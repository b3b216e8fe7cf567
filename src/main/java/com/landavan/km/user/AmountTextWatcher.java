/*
 * Keeps the donation amount field in a valid money form by rewriting giveMoneyInput as the user
 * types; the before and after callbacks do nothing.
 */
package com.landavan.km.user;

import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {

    final DonationActivity activity;

    AmountTextWatcher(DonationActivity donationActivity) {
        activity = donationActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // keep at most two decimal places
        if (s.toString().contains(".")) {
            // The digits after the point are the length minus one minus the point's index. For
            // "3.456" that is 5-1-1=3, so the text is cut to "3.45" and the cursor moves to the
            // end.
            if (((s.length() - 1) - s.toString().indexOf(".")) > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                activity.giveMoneyInput.setText(s);
                activity.giveMoneyInput.setSelection(s.length());
            }
        }
        // A lone point becomes "0." with the cursor placed after the point.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            activity.giveMoneyInput.setText(s);
            activity.giveMoneyInput.setSelection(2);
        }

        // A leading zero not followed by a point is kept alone, so "05" becomes "0".
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                activity.giveMoneyInput.setText(s.subSequence(0, 1));
                activity.giveMoneyInput.setSelection(1);
            }
        }
    }
}
