/*
 * Launches the app twice. On the first launch the launcher screen finishes and passes to a
 * four-page guide, whose end button opens the index and sets isguide in the ppysp_info
 * preferences. On the second launch, with that flag set, the app lands straight on the index,
 * which stays open.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.dorraria.paipaiyi.views.GuideActivity;
import com.dorraria.paipaiyi.views.IndexActivity;

import org.junit.Test;

/** The app's start; run alone (mvn test -Dtest=StartTest) it shows which screen the launcher opens. */
public class StartTest extends AppRun {

	@Test
	public void firstRunShowsTheGuideThenTheIndex() throws Exception {
		Activity first = launch();
		assertTrue(first.isFinishing());
		Activity guide = next(first);
		System.out.println("first start opened " + guide.getClass().getSimpleName());
		assertTrue(guide instanceof GuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
		assertEquals(4, pager.getAdapter().getCount());
		// The end button is pressed on the last of the four pages, index 3.
		pager.setCurrentItem(3);
		click(guide, R.id.guide_btn_end);
		assertTrue(next(guide) instanceof IndexActivity);
		assertTrue(context.getSharedPreferences("ppysp_info", Context.MODE_PRIVATE).getBoolean("isguide", false));

		Activity again = launch();
		System.out.println("next start opened " + again.getClass().getSimpleName());
		assertTrue(again instanceof IndexActivity);
		assertFalse(again.isFinishing());
	}
}
