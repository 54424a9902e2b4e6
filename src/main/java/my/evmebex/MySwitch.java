package my.evmebex;

import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class MySwitch extends SwitchPreference {
	public MySwitch(Context con) {
		super(con);
	}
	public MySwitch(Context con, AttributeSet atts) {
		super(con,atts);
	}
	public MySwitch(Context con, AttributeSet atts, int i) {
		super(con,atts,i);
	}

	/**
	 * Checks only direct children, not deeper nesting.
	 */
	private boolean containsSwitchOrText(ViewGroup vg) {
		for (int i=vg.getChildCount()-1;i>=0;i--) {
			View v=vg.getChildAt(i);
			if (v instanceof Switch)
				return true; // contains a switch
			else if (v instanceof TextView)
				return true; // contains text
		}
		return false;

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The cast assumes the default preference layout has a LinearLayout root with a title
		// view. Any other layout throws.
		LinearLayout ll=(LinearLayout) super.onCreateView(parent);
		TextView textview=(TextView)ll.findViewById(android.R.id.title);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		// on older versions hide child groups that hold neither a switch nor text
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) for (int i=0;i<ll.getChildCount();i++) {
			View v=ll.getChildAt(i);
			// Keeps the title's container and the switch. Plain non-group views are left visible.
			if (textview.getParent()==v || v instanceof Switch)
				continue; // title or switch
			if (v instanceof ViewGroup) {
				if (containsSwitchOrText((ViewGroup)v)) {
					continue; // subgroup contains a switch or text
				} // otherwise safe to hide
				v.setVisibility(View.GONE);
			}
		}
		return ll;
	}

}
