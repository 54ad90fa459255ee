package com.pelvirex;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirex.activities.AnimWelcomeActivity;
import com.pelvirex.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a user would: the launcher activity in Robolectric, against the stand-in
 * server (started here unless one already runs). Prints what each screen shows. Run it with the
 * README's start command; it is not part of the test suite.
 */
public class AppRun extends AppTest {

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get();
		ViewPager welcome = (ViewPager) screen.findViewById(R.id.vp_anim_welcome);
		if (welcome != null && welcome.getAdapter() != null) {
			System.out.println("== welcome pages: " + welcome.getAdapter().getCount() + "; swiping to page 3, tapping the browse button");
			welcome.setCurrentItem(1);
			welcome.setCurrentItem(2);
			screen.findViewById(R.id.iv_welcome2_fram3_look).performClick();
		}
		screen = open(nextStarted(screen));
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
