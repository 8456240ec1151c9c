/*
 * Drives the quiz page by page: page waits until question n is current and loaded, and answer taps
 * its right or a wrong option. Gold and the streak text are checked after each answer. Revival by
 * ad keeps the streak, and giving up resets it, which the server's conNum confirms. The last steps
 * advance the looper to reach the timed interstitial ad.
 */
package com.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.app.library.answer.AnswerActivity;
import com.app.library.answer.AnswerItemView;
import com.app.library.answer.AnswerPage;
import com.app.library.user.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The quiz: right answers and the streak bonus, a wrong answer revived by the ad or given up. */
public class RewardsQuizTest extends RewardsTest {

	/** The n-th question page once it is on screen with its answers. */
	private static AnswerPage page(AnswerActivity quiz, int n) {
		// A one-element array lets the lambda hand the found page back.
		AnswerPage[] page = new AnswerPage[1];
		waitFor(() -> {
			// The page is not ready until the list holds question n and the pager shows it.
			if (quiz.pageView.list.size() <= n || quiz.pageView.getCurrentItem() != n) return false;
			// Neighbouring pages may also be attached, so the child whose data is question n and
			// whose answers are loaded is chosen.
			for (int i = 0; i < quiz.pageView.getChildCount(); i++) {
				View v = quiz.pageView.getChildAt(i);
				if (v instanceof AnswerPage && ((AnswerPage) v).data == quiz.pageView.list.get(n) && !((AnswerPage) v).answerList.isEmpty()) page[0] = (AnswerPage) v;
			}
			return page[0] != null;
		});
		return page[0];
	}

	private static void answer(AnswerActivity quiz, int n, boolean right) {
		AnswerPage page = page(quiz, n);
		for (AnswerItemView item : page.answerList) {
			// Taps the first option whose correctness equals right: the correct answer when right
			// is true, the first wrong one otherwise.
			if ((item.item.i("answersId") == page.data.rightAnswers) == right) {
				item.performClick();
				break;
			}
		}
		settle();
	}

	@Test
	public void rightAnswersPayGoldAndTheStreakBonus() {
		login("13800000021");
		AnswerActivity quiz = open(AnswerActivity.class);
		page(quiz, 0);
		waitForText(quiz, "连续答对 5 题，领500金币");
		for (int n = 0; n < 5; n++) {
			answer(quiz, n, true);
			// 50 gold per right answer plus 500 on the fifth: after n = 4 the balance is 5 × 50 +
			// 500 = 750.
			int gold = 50 * (n + 1) + (n == 4 ? 500 : 0);
			waitFor(() -> User.get().goldCoin == gold);
		}
		waitForToast("金币 +500");
		// After the bonus, question 6 shows the five-answer streak target again.
		page(quiz, 5);
		waitForText(quiz, "第 6 题");
		waitForText(quiz, "连续答对 5 题，领500金币");
	}

	@Test
	public void aWrongAnswerIsRevivedByTheAdOrGivenUp() {
		login("13800000022");
		AnswerActivity quiz = open(AnswerActivity.class);
		answer(quiz, 0, true);
		waitFor(() -> User.get().goldCoin == 50);
		answer(quiz, 1, false);
		waitForText(quiz, "回答错误 连对终止");
		click(quiz, "立即复活");
		watchAd(quiz);
		page(quiz, 2);
		// Revival keeps the one right answer, so four more are needed.
		waitForText(quiz, "再答对 4 题，领500金币");
		answer(quiz, 2, false);
		waitForText(quiz, "残忍放弃");
		click(quiz, "残忍放弃");
		page(quiz, 3);
		waitForText(quiz, "连续答对 5 题，领500金币");
		// Giving up pays nothing; the balance stays at the first answer's 50 and the server's
		// streak is 0.
		assertEquals(50, User.get().goldCoin);
		assertEquals(0, call("/app/questionAnswer/takeOutQuestion", null).j("data").i("conNum"));
		// within 20 s of the start an interstitial comes; closing it schedules the next one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		AlertDialog ad = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("插屏广告（ANSWER）", shadowOf(ad).getMessage().toString());
		Object timer = quiz.adTimer;
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(ad.isShowing());
		// Closing the ad replaces adTimer with a new object.
		assertNotSame(timer, quiz.adTimer);
	}
}
