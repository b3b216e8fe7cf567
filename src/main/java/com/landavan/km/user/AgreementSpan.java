/*
 * Makes part of the login text clickable: a tap sets the activity's agreedOnce flag, restyles the
 * last paint it was given, and opens WebAppActivity with a slide animation.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 
 * <p>服务协议点击事件</p>
 */
class AgreementSpan extends ClickableSpan {

	final LoginActivity activity;
	AgreementSpan(LoginActivity activity){
		
		this.activity = activity;
	}
	private TextPaint paint;
	
	@Override
	public void onClick(View widget) {
		activity.agreedOnce = true;
		updateDrawState(paint);
		activity.startActivity(new Intent(activity, 
				WebAppActivity.class));
		activity.overridePendingTransition(R.anim.left1, R.anim.right1);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Keeps the paint the text view passes in so onClick can restyle it; paint stays null
		// until this has run once.
		paint = ds;
		if (activity.agreedOnce) {
			ds.setColor(Color.WHITE);
		} else {
			ds.setColor(Color.WHITE);
		}
		
		ds.setUnderlineText(true);
	}
}
