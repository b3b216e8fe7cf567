// Stand-in for the Baidu SDK start-up class the app calls as com.baidu.a.a_2.a(Context): the
// stand-in push service needs no start-up, so it does nothing.
package com.baidu.a;

import android.content.Context;

public class a_2 {

	public static void a(Context context) {
	}
}
