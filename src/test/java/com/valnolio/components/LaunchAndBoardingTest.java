/*
 * Robolectric checks of the first-run path: the splash screen starting onboarding only after its
 * delay, the onboarding pager drawing its page indicator and Skip, and the pager rebuilding its
 * pages when the activity is recreated. The main looper is idled by hand, so delayed posts run
 * only when a test advances the clock.
 */
package com.valnolio.components;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.page.indicator.CirclePageIndicator;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** First run: the splash opens onboarding after its delay; onboarding pages and Skip. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAndBoardingTest extends AppTestBase {

	@Test
	public void firstRunOpensOnboardingAfterTheSplashDelay() {
		LGOMSplashActivity splash = launch(LGOMSplashActivity.class);
		// 1900 ms must start nothing, yet 2100 ms in total must start onboarding, which pins the
		// splash delay between those two times.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(nextStarted());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(LGOMBoardingActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void onboardingShowsSixPagesWithTheCurrentOneFilledAndSkipOpensLogin() {
		LGOMBoardingActivity boarding = launch(LGOMBoardingActivity.class);
		ViewPager pager = (ViewPager) boarding.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());

		pager.setCurrentItem(3);
		shadowOf(getMainLooper()).idle();
		CirclePageIndicator indicator = (CirclePageIndicator) boarding.findViewById(R.id.indicator);
		Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(drawn));
		int fill = Color.parseColor(boarding.getString(R.color.theme));
		// The check assumes six dots spaced step apart and centred, so the first centre sits at
		// (width − 5·step)/2; with step 12 and width 100 the centres fall at 20, 32, 44, 56, 68
		// and 80.
		float step = 3 * boarding.convertSizeToDeviceDependent(4);
		float first = (indicator.getWidth() - 5 * step) / 2;
		int y = indicator.getHeight() / 2;
		for (int page = 0; page < 6; page++) {
			// Only the dot of the current page, 3, may be the theme colour at its centre pixel.
			assertEquals("page " + page, page == 3, drawn.getPixel((int) (first + page * step), y) == fill);
		}

		boarding.findViewById(R.id.txtSkip).performClick();
		// Skip must record the first visit before moving on to login.
		assertTrue(SmartApplication.readSharedPreferences().getBoolean("appfirstvisit", false));
		assertEquals(LGOMLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(boarding.isFinishing());
	}

	@Test
	public void onboardingPagesComeBackWithTheirOwnImagesAfterARotation() {
		ActivityController<LGOMBoardingActivity> controller = Robolectric.buildActivity(LGOMBoardingActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(3);
		shadowOf(getMainLooper()).idle();
		// recreate() rebuilds the activity as a rotation does, and the restored pager must rebuild
		// the pages around item 3.
		ViewPager pager = (ViewPager) controller.recreate().get().findViewById(R.id.viewpager);
		shadowOf(getMainLooper()).idle();
		Set<Integer> shown = new HashSet<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// getCreatedFromResId gives the drawable resource each page's image background was
			// loaded from.
			shown.add(shadowOf(pager.getChildAt(i).findViewById(R.id.imgBoarding).getBackground()).getCreatedFromResId());
		}
		// Pages 2 to 4 were restored around page 3, each with its own image.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(R.drawable.boarding_screen_3, R.drawable.boarding_screen_4,
				R.drawable.boarding_screen_5)));
	}
}
