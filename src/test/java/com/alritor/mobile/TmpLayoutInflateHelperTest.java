package com.alritor.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpLayoutInflateHelperTest {
	@Test
	public void inflateAll() throws Exception {
		String[] names = {"payhome","payhome_item","search","oldsearch_item","shopdetails","shopdetails_ticket_item","supportstore_item","participate","together_friend","shopticket_list","shopticket_item","dialog_consumption","dialog_use_card","dialog_selectpay","payshop_item","details","details_friend_item","dialog_selectshop","share_details","buyticket_details","confirmpayment","myticket_list","myticket_item","dialog_inviteshoplist","inviteshoplist_item","record","record_item","friend_itemtwo"};
		ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Light_NoTitleBar);
		StringBuilder bad = new StringBuilder();
		for (String n : names) {
			int id = R.layout.class.getField(n).getInt(null);
			try {
				View v = LayoutInflater.from(ctx).inflate(id, null);
				v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
				System.out.println("OK " + n + " " + v.getMeasuredWidth() + "x" + v.getMeasuredHeight());
			} catch (Throwable t) {
				bad.append(n).append(": ").append(t).append('\n');
				t.printStackTrace();
			}
		}
		if (bad.length() > 0) throw new AssertionError(bad.toString());
	}
}
