/*
 * Robolectric tests of the scratch card and the prize claim. signIn registers a user with a direct
 * HTTP call and saves it through Utils. The backend.winChance system property decides whether the
 * draw wins. The tests scratch the card with drags, then check the day and win flag saved in the
 * cache preferences and the screens and dialogs that follow. They compare Utils.mHttpTask before
 * and after a step to show that no new HttpTask was made.
 */
package com.cyroto.weizifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.activity.GuaguaWinActivity;
import com.cyroto.activity.GuagualeActivity;
import com.cyroto.activity.HomepageActivity;
import com.cyroto.weizifu.entity.UserRegisterEntity;
import com.cyroto.weizifu.misc.Constants;
import com.cyroto.weizifu.misc.Utils;
import com.cyroto.weizifu.net.HttpActionID;
import com.cyroto.weizifu.net.HttpParams;
import com.cyroto.weizifu.net.HttpRequest;
import com.cyroto.weizifu.parser.HttpParser;
import com.cyroto.weizifu.view.touchview.GuaguaImageView;
import com.cyroto.weizifu.net.HttpTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuaguaTest extends AppTestBase {

	private static int today() {
		// Gives whole UTC days since the epoch; for example, 86,400,000 ms is day 1. The tests
		// compare this number with the saved USER_LAST_GUAGUADAY.
		return (int) (System.currentTimeMillis() / (24 * 3600 * 1000L));
	}

	/** A user registered at the backend and saved as signed in. */
	private static String signIn(String key) {
		HttpParams register = new HttpParams();
		register.setActionUrl(Constants.kCyrotoAPI + "wzf_user/register?from=qq&key=" + key + "&nickname=" + key + "&iconURL=");
		// Element 1 of the array from doGet is parsed as the register action's entity, and its
		// mUID is kept.
		UserRegisterEntity user = (UserRegisterEntity) new HttpParser().parseData(
				HttpActionID.REQUEST_REGISTER_USER_ACTION_ID, HttpRequest.doGet(register)[1]);
		Utils.getInstance().saveUserInfo("qq", key, user.mUID, "", key, key);
		return user.mUID;
	}

	/** The app started for a newly registered user, the backend drawing with this win chance. */
	private static HomepageActivity startSignedIn(String key, String winChance) {
		signIn(key);
		// AppTestBase clears this property after each test, so each test sets its own chance.
		System.setProperty("backend.winChance", winChance);
		return startApp().get();
	}

	private static GuagualeActivity openCard(HomepageActivity home) {
		click(home, R.id.guaguale_control_id);
		return next(home, GuagualeActivity.class);
	}

	private static int pictureOf(GuagualeActivity card) {
		// The id of the resource the drawable was created from tells which result picture the card
		// shows.
		return shadowOf(((ImageView) card.findViewById(R.id.guagua_mask_id)).getDrawable()).getCreatedFromResId();
	}

	private static void waitForDraw(GuagualeActivity card) {
		waitFor("the draw", () -> ((ImageView) card.findViewById(R.id.guagua_mask_id)).getDrawable() != null);
	}

	private static void scratchAll(GuagualeActivity card) {
		GuaguaImageView mask = (GuaguaImageView) card.findViewById(R.id.guagua_mask_id);
		assertFalse(mask.canFinishScratch());
		// Strokes run at rows y = 20, 75 and 130, each from x = -10 in seven 50-pixel steps to x =
		// 340; they must take canFinishScratch from false to true.
		for (int y = 20; y < 150; y += 55) {
			Gestures.drag(mask, -10, y, 50, 0, 50, 0, 50, 0, 50, 0, 50, 0, 50, 0, 50, 0);
		}
		assertTrue(mask.canFinishScratch());
	}

	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CACHE_PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	private static void waitForDialog(String title) {
		waitFor("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	private static void pressButton(String title, int which) {
		waitForDialog(title);
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Advancing the clock lets the button's handler run.
		idleFor(10);
	}

	private static void pressBack(android.app.Activity activity) {
		// Back is delivered straight to onKeyUp instead of being dispatched through the window.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void winningCardLeadsToPrizeClaim() {
		// A winChance of "1" makes the draw win, as the win_awards picture below confirms.
		GuagualeActivity card = openCard(startSignedIn("winner", "1"));
		waitForDraw(card);
		assertEquals(R.drawable.win_awards, pictureOf(card));

		scratchAll(card);
		// After a win the card screen finishes by itself and starts the claim screen.
		waitFor("the win", card::isFinishing);
		assertEquals(today(), saved().getInt(Constants.USER_LAST_GUAGUADAY, 0));
		assertTrue(saved().getBoolean(Constants.USER_LAST_GUAGUAWIN, false));

		GuaguaWinActivity claim = next(card, GuaguaWinActivity.class);
		String prize = claim.getIntent().getStringExtra("prize_name");
		assertTrue(((TextView) claim.findViewById(R.id.win_prompts)).getText().toString().endsWith(prize));
		ImageView thumb = (ImageView) claim.findViewById(R.id.win_prize_img_id);
		waitFor("the prize picture", () -> thumb.getDrawable() != null);

		pressBack(claim);
		// The positive button of the give-up dialog keeps the claim screen open.
		pressButton("放弃领奖？", DialogInterface.BUTTON_POSITIVE);
		assertFalse(claim.isFinishing());

		HttpTask before = Utils.getInstance().mHttpTask;
		click(claim, R.id.submit_id);
		waitForDialog("信息不完整");
		// The same HttpTask instance means that a submit with empty email and mobile makes no new
		// task and only shows the dialog.
		assertSame(before, Utils.getInstance().mHttpTask);

		((TextView) claim.findViewById(R.id.input_email_id)).setText("winner@example.com");
		((TextView) claim.findViewById(R.id.input_mobile_id)).setText("13800000000");
		click(claim, R.id.submit_id);
		waitForDialog("提交成功");
		assertEquals("已提交", ((TextView) claim.findViewById(R.id.submit_id)).getText().toString());
		assertFalse(claim.findViewById(R.id.input_email_id).isEnabled());
		pressButton("提交成功", DialogInterface.BUTTON_POSITIVE);
		// Confirming the success dialog starts a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(claim).getNextStartedActivity().getAction());
	}

	@Test
	public void refusedClaimShowsFailure() {
		signIn("not-a-winner");
		// This user never won, so the claim launched straight from extras is refused and shows a
		// failure toast and dialog.
		GuaguaWinActivity claim = launch(GuaguaWinActivity.class, new Intent().putExtra("prize_name", "剧组纪念T恤")
				.putExtra("prize_id", 2).putExtra("prize_thumb_url", Constants.kCyrotoBaseURL + "img/prize.png"));
		((TextView) claim.findViewById(R.id.input_email_id)).setText("a@example.com");
		((TextView) claim.findViewById(R.id.input_mobile_id)).setText("13800000001");
		click(claim, R.id.submit_id);
		waitFor("the failure toast", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		waitForDialog("提交失败");
		// After the failure the button keeps its default text.
		assertEquals("提交", ((TextView) claim.findViewById(R.id.submit_id)).getText().toString());
	}

	@Test
	public void losingCardOnceADayAndFromYuanbao() {
		HomepageActivity home = startSignedIn("loser", "0");
		GuagualeActivity card = openCard(home);
		waitForDraw(card);
		assertEquals(R.drawable.not_win_awards, pictureOf(card));
		scratchAll(card);
		waitForDialog("没有中奖");
		assertEquals(today(), saved().getInt(Constants.USER_LAST_GUAGUADAY, 0));
		assertFalse(saved().getBoolean(Constants.USER_LAST_GUAGUAWIN, true));

		HttpTask before = Utils.getInstance().mHttpTask;
		GuagualeActivity again = openCard(home);
		// A second card on the same day shows the losing picture at once and makes no new
		// HttpTask.
		assertEquals(R.drawable.not_win_awards, pictureOf(again));
		assertSame(before, Utils.getInstance().mHttpTask);

		// The from_yb extra opens another card variant with its own title, which still draws after
		// today's loss.
		GuagualeActivity fromYuanbao = launch(GuagualeActivity.class, new Intent().putExtra("from_yb", true));
		assertEquals("元宝刮刮乐", ((TextView) fromYuanbao.findViewById(R.id.title_id)).getText().toString());
		waitForDraw(fromYuanbao);
		assertEquals(R.drawable.not_win_but_goon, pictureOf(fromYuanbao));
		// The daily loss dialog is kept so that the wait below can spot the new dialog the yuanbao
		// card opens.
		AlertDialog dailyLoss = ShadowAlertDialog.getLatestAlertDialog();
		scratchAll(fromYuanbao);
		waitFor("the yuanbao card's end", () -> ShadowAlertDialog.getLatestAlertDialog() != dailyLoss);
		assertEquals(today(), saved().getInt(Constants.USER_LAST_GUAGUADAY, 0));

		before = Utils.getInstance().mHttpTask;
		// Even after the yuanbao card, the daily card still shows today's loss without a new
		// HttpTask.
		assertEquals(R.drawable.not_win_awards, pictureOf(openCard(home)));
		assertSame(before, Utils.getInstance().mHttpTask);
	}

	@Test
	public void backOnDrawnCardAsksToConfirm() {
		GuagualeActivity card = openCard(startSignedIn("quitter", "1"));
		waitForDraw(card);

		pressBack(card);
		pressButton("放弃刮奖？", DialogInterface.BUTTON_POSITIVE);
		assertFalse(card.isFinishing());
		// Keeping the card open saves nothing; the day stays at its default of 0.
		assertEquals(0, saved().getInt(Constants.USER_LAST_GUAGUADAY, 0));

		click(card, R.id.return_btn_id);
		// The negative button gives up the drawn card: the screen finishes, and today and the win
		// flag are saved.
		pressButton("放弃刮奖？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(card.isFinishing());
		assertEquals(today(), saved().getInt(Constants.USER_LAST_GUAGUADAY, 0));
		assertTrue(saved().getBoolean(Constants.USER_LAST_GUAGUAWIN, false));
	}
}
