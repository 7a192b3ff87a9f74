package ir.cyvalia.navad;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.cyvalia.models.Cls_MainNewsItem;

/**
 * The README's start: the launcher under Robolectric, with the content server stand-in running,
 * until Act_Main shows the newest issue; prints what that screen lists.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		Robolectric.buildActivity(Act_SplashScreen.class).setup();
		Intent main = awaitStarted(Act_Main.class);
		Act_Main activity = Robolectric.buildActivity(Act_Main.class, main).setup().get();
		final ListView lstvNews = (ListView) activity.findViewById(R.id.lstvNews);
		await(() -> lstvNews.getAdapter() != null && lstvNews.getAdapter().getCount() > 0);
		System.out.println(((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.lblTitle)).getText());
		for (int i = 0; i < lstvNews.getAdapter().getCount(); i++) {
			Cls_MainNewsItem item = (Cls_MainNewsItem) lstvNews.getAdapter().getItem(i);
			System.out.println((item.IsFree ? "  " : "* ") + item.Title);
		}
	}
}
