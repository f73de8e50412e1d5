/*
 * Checks how the engine's store, games, ads, analytics and sharing entry points answer under test.
 * The store follows StoreService's static paid switch, and the games service's state is read from
 * the GamesService held by the activity. Analytics events are read from MainActivity's session,
 * and sharing from the intents the shadow activity records as started.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.BPApp.MainActivity.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import services.GamesService;
import services.KinsightSession;
import services.StoreService;

public class OutsideServicesTest extends GameTestBase {
	@After
	public void unpaid() {
		// The paid switch is static, so it is reset after each test to keep a paid state from
		// reaching the next one.
		StoreService.setPaid(false);
	}

	@Test
	public void theStoreAnswersUnpaidUnlessATestPays() throws Exception {
		// Unpaid, a purchase fails with the product id and a reason, a restore fails with no
		// arguments, and nothing is completed.
		engine("Inapp_SetBuy", "gems_100");
		assertEquals("[gems_100, not paid]", Arrays.toString(sent("nativePurchaseFail").get(0).args));
		engine("Inapp_Restore");
		assertEquals("[]", Arrays.toString(sent("nativeRestoreFail").get(0).args));
		assertTrue(sent("nativePurchaseComplete").isEmpty());

		// Paid, the same purchase completes and the restore lists it.
		StoreService.setPaid(true);
		engine("Inapp_SetBuy", "gems_100");
		assertEquals("gems_100", sent("nativePurchaseComplete").get(0).args[0]);
		engine("Inapp_Restore");
		assertEquals("[gems_100]", Arrays.toString(sent("nativeRestoreSuccess").get(0).args));
	}

	@Test
	public void theGamesServiceSignsInAndKeepsWhatItIsSent() throws Exception {
		engine("Playgame_Login");
		assertEquals("[true]", Arrays.toString(sent("nativePlayGameConnect").get(0).args));
		engine("Playgame_SendScore", 2048);
		engine("Playgame_SendStage", 12);
		engine("Playgame_SendSward", 3);
		engine("Playgame_SendAchievement", "first_merge");
		engine("Playgame_SavedGame_Save", "{\"best\":2048}");
		// The service is read from the activity's private m_Games field; the value sent through
		// Playgame_SendSward is read back under "sword".
		GamesService games = (GamesService) field(activity, "m_Games");
		assertEquals(Integer.valueOf(2048), games.getScore("score"));
		assertEquals(Integer.valueOf(12), games.getScore("stage"));
		assertEquals(Integer.valueOf(3), games.getScore("sword"));
		assertTrue(games.getAchievements().contains("first_merge"));
		assertEquals("{\"best\":2048}", games.getSavedGame());

		engine("Playgame_ShowAchivement");
		// Each show call starts an activity with the service's action, taken in turn from the
		// started-intent queue.
		assertEquals(GamesService.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
		engine("Playgame_ShowLeaderBoard");
		assertEquals(GamesService.ACTION_SHOW_LEADERBOARD, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void adsHaveNothingToShow() throws Exception {
		assertEquals(false, engine("UnityAds_CanShow"));
		assertEquals(false, engine("UnityAds_Show"));
		assertEquals(false, engine("Vungle_CanShow"));
		assertEquals(false, engine("Vungle_Show"));
	}

	@Test
	public void logsReachTheAnalyticsSessionUnderValue() throws Exception {
		// A long and a string are both stored under the key "value", and events keep the order in
		// which they were logged.
		engine("sendLog", "stage_clear", 7L);
		engine("sendLog", "shop_open", "gems");
		KinsightSession.Event number = MainActivity.kinsightSession.getEvents().get(0);
		KinsightSession.Event text = MainActivity.kinsightSession.getEvents().get(1);
		assertEquals("stage_clear", number.name);
		assertEquals(7L, number.values.get("value"));
		assertEquals("shop_open", text.name);
		assertEquals("gems", text.values.get("value"));
	}

	@Test
	public void kakaoLinkSharesToKakaoTalkWhenItIsInstalled() throws Exception {
		// Sharing is off until a package named com.kakao.talk is installed, and the share intent
		// is then aimed at that package.
		assertEquals(false, engine("KakaoLinkEnable"));
		PackageInfo talk = new PackageInfo();
		talk.packageName = "com.kakao.talk";
		shadowOf(activity.getPackageManager()).installPackage(talk);
		assertEquals(true, engine("KakaoLinkEnable"));

		engine("KakaoLinkSend");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.kakao.talk", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Puzzle Game "));

		// With an image and a link, the text is the prefix followed by the link, and the image URL
		// goes in as the stream extra.
		engine("KakaoLinkSendImageURL", "http://localhost/card.png", "http://localhost/invite");
		share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.kakao.talk", share.getPackage());
		assertEquals("Puzzle Game http://localhost/invite", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("http://localhost/card.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
