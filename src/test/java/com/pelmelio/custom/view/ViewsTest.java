/*
 * Exercises the custom views inside a running main activity: the paged ViewFlow with its circle
 * indicator, the splash of keyword bubbles, the two-sided DisplayButton, the loading view, the tab
 * bars, the top button, scroll containers that can be told to stop intercepting, and CustomDialog.
 * Views are either built in code and set as content with show, or taken from the tests' layout
 * through inflated; both idle the main looper so that layout has run and sizes are known. Gestures
 * are synthetic MotionEvents whose times make a drag slow or a fling quick, and colours are read
 * by drawing into bitmaps.
 */
package com.pelmelio.custom.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.PelmelioMainActivity;
import com.pelmelio.tools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	/**
	 * A fresh activity for each test, built by start.
	 */
	private PelmelioMainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(PelmelioMainActivity.class).setup().get();
	}

	/** One of the views of the tests' layout pelmelio_views, shown in the activity. */
	private <T extends View> T inflated(String id) {
		// The whole layout replaces the content on each call, so views found before an earlier
		// call are no longer attached.
		activity.setContentView(R.layout("pelmelio_views"));
		// Running the looper lets the layout pass finish before the view is looked up and
		// measured.
		idle(0);
		return activity.findViewById(R.id(id));
	}

	private View show(View view) {
		activity.setContentView(view);
		idle(0);
		return view;
	}

	/**
	 * Advances the main looper's clock by millis and runs what falls due in that time, such as
	 * posted runnables and animation frames.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touch(View view, int action, float x, float y, long time) {
		// The down time is 0 for every event and time is the event time, which gives the gesture
		// its speed.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// An event from obtain goes back to the pool once it has been dispatched.
		event.recycle();
	}

	/** A drag from fromX to toX across the middle of the view, taking the given time. */
	private static void drag(View view, float fromX, float toX, long millis) {
		float y = view.getHeight() / 2;
		touch(view, MotionEvent.ACTION_DOWN, fromX, y, 0);
		// Ten equal steps. For a width of 1000 and a drag from 0.9 to 0.2, each move goes 70
		// pixels left, and the i-th move comes at millis*i/10.
		for (int i = 1; i <= 10; i++) {
			touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, millis * i / 10);
		}
		touch(view, MotionEvent.ACTION_UP, toX, y, millis);
		// A second of idle time lets the scroll that settles the page finish before the position
		// is read.
		idle(1000);
	}

	/**
	 * Adds count empty image views to the flow, each one a page.
	 */
	private static ViewFlow pages(ViewFlow flow, int count) {
		for (int i = 0; i < count; i++) {
			flow.addView(new ImageView(flow.getContext()));
		}
		return flow;
	}

	/** The colour at the centre of the indicator: with three pages, the middle circle. */
	private static int centre(CircleFlowIndicator indicator) {
		// Draws the whole indicator into an off-screen bitmap, so the pixel read is exactly what
		// the indicator paints.
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		return bitmap.getPixel(indicator.getWidth() / 2, indicator.getHeight() / 2);
	}

	@Test
	public void advAndNoviceGuidePageWithTheirIndicator() {
		AdvView adv = new AdvView(activity);
		ViewFlow flow = pages(adv.getViewFlow(), 3);
		flow.setFlowIndicator(adv.getCircleFlowIndicator());
		show(adv);
		int width = flow.getWidth();
		// On the first page the middle circle is grey; after one page forward it is white, so the
		// indicator follows the flow.
		assertEquals(Color.parseColor("#888888"), centre(adv.getCircleFlowIndicator()));

		// A slow drag over 0.7 of a width, past half a page, still turns the page.
		drag(flow, width * 0.9f, width * 0.2f, 2000);
		assertEquals(width, flow.getScrollX());
		assertEquals(Color.WHITE, centre(adv.getCircleFlowIndicator()));

		// The guide's flow is checked against the width measured for the adv flow, so it is
		// expected to be just as wide.
		NoviceGuideView guide = new NoviceGuideView(activity);
		flow = pages(guide.getViewFlow(), 3);
		flow.setFlowIndicator(guide.getCircleFlowIndicator());
		show(guide);
		drag(flow, width * 0.9f, width * 0.2f, 2000);
		assertEquals(width, flow.getScrollX());
	}

	@Test
	public void viewFlowSettlesOnTheNearestPageOrTheFlungNeighbourWithinItsPages() {
		ViewFlow flow = pages(new ViewFlow(activity), 3);
		show(flow);
		int width = flow.getWidth();
		// a slow drag under half a page springs back
		drag(flow, width * 0.8f, width * 0.5f, 2000);
		// 0.3 of a width over two seconds is neither far nor fast enough, so scrollX returns to 0.
		assertEquals(0, flow.getScrollX());
		// a short fling turns the page
		drag(flow, width * 0.8f, width * 0.6f, 50);
		// Only 0.2 of a width, but within 50 ms, and the speed alone turns the page to one full
		// width.
		assertEquals(width, flow.getScrollX());
		drag(flow, width * 0.8f, width * 0.6f, 50);
		assertEquals(2 * width, flow.getScrollX());
		// nothing after the last page, nothing before the first
		drag(flow, width * 0.8f, width * 0.6f, 50);
		// Already on the third of three pages, the fling leaves scrollX at two widths.
		assertEquals(2 * width, flow.getScrollX());
		// Three flings back from the last page: two reach the first page and the third is held
		// there at 0.
		for (int i = 0; i < 3; i++) {
			drag(flow, width * 0.6f, width * 0.8f, 50);
		}
		assertEquals(0, flow.getScrollX());
	}

	@Test
	public void charSplashViewShowsKeywordsAndTellsClicks() {
		// The second constructor argument is the attribute set, null here.
		CharSplashView splash = (CharSplashView) show(new CharSplashView(activity, null));
		final int[] clicked = { -1, 0 };
		// Nine keywords, the last one null. The first callback gets the clicked bubble's index;
		// the second counts presses of the get-more view.
		splash.startKeywordAnimation(new String[] { "PM2.5", "甲醛", "滤网", "定时", "睡眠", "童锁", "风速", "智能", null },
				(v, position) -> clicked[0] = position, () -> clicked[1]++);

		// The bubbles sit in the splash's first child, one TextView per keyword in array order.
		RelativeLayout bubbles = (RelativeLayout) splash.getChildAt(0);
		TextView third = (TextView) bubbles.getChildAt(2);
		assertEquals("滤网", third.getText().toString());
		assertTrue(third.getBackground() instanceof BitmapDrawable);
		assertNotNull(third.getAnimation());
		// The null keyword gives an empty bubble text instead of failing.
		assertEquals("", ((TextView) bubbles.getChildAt(8)).getText().toString());

		third.performClick();
		assertEquals(2, clicked[0]);
		splash.findViewById(R.id("get_more")).performClick();
		assertEquals(1, clicked[1]);
	}

	@Test
	public void displayButtonSwitchesSides() {
		DisplayButton display = inflated("pelmelio_display_button");
		final List<Integer> told = new ArrayList<Integer>();
		// Each selection is reported as an integer for its side, and the list records the reports
		// in order.
		display.setOnSelectionItemListener(told::add);
		Button left = (Button) display.getChildAt(0);
		Button right = (Button) display.getChildAt(1);
		assertEquals("室外", right.getText().toString());

		right.performClick();
		// The selected side turns green and the other side goes back to dark grey.
		assertEquals(DisplayButton.RIGHT_BUTTON, display.getCurrentItem());
		assertEquals(Color.GREEN, right.getCurrentTextColor());
		assertEquals(Color.parseColor("#424242"), left.getCurrentTextColor());
		left.performClick();
		assertEquals(Color.GREEN, left.getCurrentTextColor());
		assertEquals(Color.parseColor("#424242"), right.getCurrentTextColor());
		// Right was reported as 1 and left as 0, in the order they were clicked.
		assertEquals(Arrays.asList(1, 0), told);
	}

	@Test
	public void loadingViewCyclesItsFrames() throws Exception {
		LoadingView loading = (LoadingView) show(new LoadingView(activity));
		assertEquals("正在加载....", loading.getTextView().getText().toString());
		ImageView image = loading.getImageView();
		Drawable first = image.getDrawable();
		loading.startAnim();
		// The frames change with real time, so the test sleeps for 400 ms rather than advancing
		// the looper's clock.
		Thread.sleep(400);
		image.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		loading.stopAnim();
		assertNotSame(first, image.getDrawable());
	}

	@Test
	public void plainTextAttributesShowAsTheyAre() {
		// This layout sets the text attributes as plain strings, and both views show them
		// unchanged.
		activity.setContentView(R.layout("pelmelio_plain_views"));
		LoadingView loading = activity.findViewById(R.id("pelmelio_plain_loading"));
		assertEquals("正在加载数据", loading.getTextView().getText().toString());
		TabBarView bar = activity.findViewById(R.id("pelmelio_plain_tab_bar"));
		// The view with id 10012 holds the tabs, and the label of the second tab is the first
		// child of its first child.
		ViewGroup second = (ViewGroup) ((ViewGroup) bar.findViewById(10012)).getChildAt(1);
		assertEquals("湿度", ((TextView) ((ViewGroup) second.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	/**
	 * A press and a release at 1,1 within 100 ms, which the views take as a click.
	 */
	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1, 1, 0);
		touch(view, MotionEvent.ACTION_UP, 1, 1, 100);
	}

	@Test
	public void tabBarsSelectTabsAndTellTheirListener() {
		final List<String> told = new ArrayList<String>();
		MainTabBarView main = inflated("pelmelio_main_tab_bar");
		// The listener gets the tab index and its value, joined into one string for each call.
		main.setOnSelectTabListener((tab, index, value) -> told.add(index + value));
		LinearLayout tabs = (LinearLayout) main.getChildAt(0);
		tap(tabs.getChildAt(2));
		// A second tap on the tab that is already selected is not reported.
		tap(tabs.getChildAt(2));
		// Selecting a tab in code is reported as well, and it turns the home tab's label white.
		main.setTabSelection(0);
		assertEquals(Arrays.asList("2me", "0home"), told);
		assertEquals(Color.WHITE, ((TextView) ((LinearLayout) tabs.getChildAt(0)).getChildAt(1)).getCurrentTextColor());

		told.clear();
		TabBarView bar = activity.findViewById(R.id("pelmelio_tab_bar"));
		bar.setOnTabChangeListener((view, position, value) -> told.add(position + value));
		LinearLayout items = (LinearLayout) bar.findViewById(10012);
		tap(items.getChildAt(1));
		// Here too the repeated tap adds nothing, and the bar's current index follows the tap.
		tap(items.getChildAt(1));
		assertEquals(Arrays.asList("1温度"), told);
		assertEquals(1, bar.getCurrentIndex());
	}

	@Test
	public void tabBarGoesWithoutNamesAndWithoutAListener() {
		// With an empty attribute set the bar has no tab names and builds no children.
		assertEquals(0, new TabBarView(activity, Robolectric.buildAttributeSet().build()).getChildCount());
		TabBarView bar = inflated("pelmelio_tab_bar");
		// No listener is set, yet the tap still moves the selected index.
		tap(((LinearLayout) bar.findViewById(10012)).getChildAt(2));
		assertEquals(2, bar.getCurrentIndex());
	}

	@Test
	public void topButtonShowsItsTextAndTellsClicks() {
		TopButton top = inflated("pelmelio_top_button");
		final int[] clicks = { 0 };
		top.setOnClickListener(v -> clicks[0]++);
		Button button = (Button) top.getChildAt(0);
		assertEquals("编辑", button.getText().toString());
		button.performClick();
		assertEquals(1, clicks[0]);
	}

	/** Whether the view takes over a drag from its children: a press at 50,50, then a move to x, y. */
	private static boolean intercepts(ViewGroup view, float x, float y) {
		// The press at 50,50 comes first, so the move that follows is measured from it.
		view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		return view.onInterceptTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	@Test
	public void scrollViewAndPagerStopInterceptingWhenTold() {
		CustomScrollview scroll = new CustomScrollview(activity);
		View tall = new View(activity);
		tall.setMinimumHeight(2000);
		scroll.addView(tall);
		show(scroll);
		// A vertical move of 40 pixels, on content taller than the view, is taken over by the
		// scroll view.
		assertTrue(intercepts(scroll, 50, 10));
		// A listener returning true makes the view leave that same move to its children.
		scroll.setOnInterceptTouchListener(ev -> true);
		assertFalse(intercepts(scroll, 50, 10));

		ViewPagerView pager = new ViewPagerView(activity, null);
		// Two plain pages, so that the pager has a page to move to.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
		});
		show(pager);
		// A horizontal move of 40 pixels, from x 50 to x 10, is taken over by the pager until a
		// listener returning true stops it.
		assertTrue(intercepts(pager, 10, 50));
		pager.setOnInterceptTouchListener(ev -> true);
		assertFalse(intercepts(pager, 10, 50));
	}

	@Test
	public void customDialogShowsTitleTextProgressAndButtons() {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle("固件升级");
		// The content is read as HTML: the bold tags drop out and only the words remain.
		dialog.setContent("正在下载<b>新固件</b>");
		// 45 shows as 45% beside a visible progress bar.
		dialog.setPercent(45);
		dialog.setLeftButtonText("后台下载");
		final int[] clicks = { 0 };
		dialog.setLeftButtonOnClick(v -> clicks[0]++);
		dialog.show();
		idle(0);

		assertTrue(dialog.isShowing());
		assertEquals("固件升级", ((TextView) dialog.findViewById(R.id("title"))).getText().toString());
		assertEquals("正在下载新固件", ((TextView) dialog.findViewById(R.id("content"))).getText().toString());
		assertEquals("45%", ((TextView) dialog.findViewById(R.id("percent"))).getText().toString());
		assertTrue(dialog.findViewById(R.id("progress")).isShown());
		Button left = dialog.findViewById(R.id("leftButton"));
		assertEquals("后台下载", left.getText().toString());
		assertTrue(dialog.findViewById(R.id("rightButton")).isShown());
		left.performClick();
		assertEquals(1, clicks[0]);

		// built with a theme of its own, it hides its title too
		CustomDialog themed = new CustomDialog(activity, R.style("CustomDialogStyle"));
		// hideTitle, called before show, hides the title view of the themed dialog.
		themed.hideTitle();
		themed.show();
		idle(0);
		assertFalse(themed.findViewById(R.id("title")).isShown());
	}
}
