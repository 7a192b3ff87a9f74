/*
 * Tests the news detail screen: loading an item from intent extras, the photo and gallery,
 * sharing, the favourite star kept in step with server.favorites, attachment handling by file
 * type, failed downloads, and the gallery's pager. open starts the screen with an item id and
 * waits until either the title is filled or the screen is finishing. next waits for any started
 * activity. serve runs a small local HttpServer, used to relay or cut off responses.
 */
package ir.cyvalia.navad;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hadi.tools.ValueKeeper;
import hadi.tools.swipegallery.Act_SwipeGalleryView;
import hadi.tools.swipegallery.SwipeGalleryImageItem;
import ir.cyvalia.adapters.Ad_AttachmentsGrid;
import ir.cyvalia.models.Cls_AttachmentItem;
import ir.cyvalia.models.Cls_MainNewsItem;

public class NewsDetailTest extends AppTestBase {
	/**
	 * Attachments are saved under this directory on external storage, named after the last segment
	 * of their address.
	 */
	static File file(String n) {
		return new File(Environment.getExternalStorageDirectory() + "/90 Attachments", n);
	}

	static Act_NewsDetail open(int id, boolean archive) {
		Intent i = new Intent(getApplication(), Act_NewsDetail.class).putExtra("item", new Cls_MainNewsItem(id, "", "", "", true))
				.putExtra("date", "۱۴۰۳/۰۲/۱۵ - شماره ۹۰").putExtra("isArchive", archive);
		Act_NewsDetail a = Robolectric.buildActivity(Act_NewsDetail.class, i).setup().get();
		// An unknown id finishes the screen without filling the title, so both ends of the wait
		// are needed.
		await(() -> a.isFinishing() || text(a, R.id.lblNewsTitle).length() > 0);
		return a;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T v(Activity a, int id) {
		return (T) a.findViewById(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) v(a, id)).getText().toString();
	}

	static int res(ImageView v) {
		// Returns 0 when no drawable is set, so checks inside await can run before the image is
		// loaded.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static Intent next() {
		Intent[] i = new Intent[1];
		// Once found, the intent stays in i[0]; getNextStartedActivity removes what it returns, so
		// a second read would miss it.
		await(() -> i[0] != null || (i[0] = shadowOf(getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	static String galleryUrl(Intent i) {
		return ((SwipeGalleryImageItem) ((List<?>) i.getSerializableExtra("images")).get(0)).URL;
	}

	static HttpServer serve(HttpHandler h) throws IOException {
		// Port 0 lets the system choose a free port, which callers read back through
		// getAddress().getPort().
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", h);
		s.start();
		return s;
	}

	/** Job 1: title, date, HTML text, photo to the gallery, share chooser, and the star toggled through the server. */
	@Test
	public void detail() {
		// The star is toggled twice below; the copy lets the finally block restore the server's
		// favourites exactly.
		List<Integer> favs = new ArrayList<>(server.favorites);
		try {
			Act_NewsDetail a = open(2, false);
			String title = text(a, R.id.lblNewsTitle), body = text(a, R.id.lblNewsText);
			assertEquals("پرسپولیس در بازار بازیکن خارجی", title);
			// The date label shows only the part of the date extra before the dash, keeping its
			// trailing space.
			assertEquals("۱۴۰۳/۰۲/۱۵ ", text(a, R.id.lblNewsDate));
			// The body is HTML turned into text, so no tag character may remain.
			assertTrue(body, body.startsWith("مدیر فنی باشگاه این خبر را تایید کرد.") && !body.contains("<"));
			ImageView photo = v(a, R.id.imgvNewsImage);
			await(() -> photo.getDrawable() != null);
			photo.performClick();
			assertEquals(server.base() + "/files/photo2.png", galleryUrl(awaitStarted(Act_SwipeGalleryView.class)));
			v(a, R.id.imgvShare).performClick();
			Intent s = next();
			assertEquals(Intent.ACTION_CHOOSER, s.getAction());
			// The chooser wraps a send intent whose text is the title, a newline and the body.
			assertEquals(title + "\n" + body, ((Intent) s.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
			ImageView star = v(a, R.id.imgvFavorite);
			// Item 2 starts as a favourite; each tap goes through the server, which is checked
			// after each change.
			assertEquals(R.drawable.star_full_bg, res(star));
			star.performClick();
			await(() -> res(star) == R.drawable.star_empty_bg);
			assertFalse(server.favorites.contains(2));
			star.performClick();
			await(() -> res(star) == R.drawable.star_full_bg);
			assertTrue(server.favorites.contains(2));
		} finally {
			server.favorites.clear();
			server.favorites.addAll(favs);
		}
	}

	/** Job 1: archive items load through GetArchiveItemDetail; an id the server does not know closes the screen. */
	@Test
	public void archiveAndUnknown() throws Exception {
		List<String> paths = new CopyOnWriteArrayList<>();
		// Relay: records each request's raw path, fetches the same path and query from the content
		// server, and returns that body with status 200.
		HttpServer p = serve(x -> {
			paths.add(x.getRequestURI().getRawPath());
			byte[] b = new URL(server.base() + x.getRequestURI()).openStream().readAllBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		try {
			ValueKeeper.ServerURL = "http://127.0.0.1:" + p.getAddress().getPort() + "/api";
			assertEquals("پرسپولیس و رقابت در بازار دروازه‌بانان", text(open(13, true), R.id.lblNewsTitle));
			// The archive flag makes the first request go to the archive detail endpoint with id
			// 13.
			assertTrue(paths.toString(), paths.get(0).startsWith("/api/Contents/GetArchiveItemDetail/13/"));
		} finally {
			p.stop(0);
			// Restores the address the same way AppTestBase sets it, since later steps in this
			// test use the content server.
			ValueKeeper.ServerURL = server.base() + "/api";
		}
		// Id 999 is unknown to the server, so the screen closes and the server's message appears
		// in an alert.
		assertTrue(open(999, false).isFinishing());
		assertEquals("خبر پیدا نشد", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Job 2: jpg opens the gallery, mp4/mp3 are viewed by type, pdf is downloaded with progress then opened, zip with no app toasts. */
	@Test
	public void attachments() throws Exception {
		Act_NewsDetail a = open(2, false);
		GridView g = v(a, R.id.grdvAttachments);
		String f = server.base() + "/files/";
		// Grid positions 0 to 4 hold the jpg, mp4, mp3, pdf and zip attachments, in that order.
		g.getAdapter().getView(0, null, g).performClick();
		assertEquals(f + "pic.jpg", galleryUrl(awaitStarted(Act_SwipeGalleryView.class)));
		for (int i = 1; i < 3; i++) {
			g.getAdapter().getView(i, null, g).performClick();
			Intent o = next();
			assertEquals(Intent.ACTION_VIEW, o.getAction());
			assertEquals(f + (i == 1 ? "clip.mp4" : "voice.mp3"), o.getDataString());
			assertEquals(i == 1 ? "video/*" : "audio/*", o.getType());
		}
		// Registers the two extensions so the MIME lookup for the downloaded files returns these
		// types.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
		File pdf = file("report.pdf");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = ri.activityInfo.name = "pdf.viewer";
		// Only the pdf view intent gets a handler; with checkActivities on, starting an intent
		// that has none fails, which is how the zip produces its toast.
		shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(view, ri);
		shadowOf(getApplication()).checkActivities(true);
		g.getAdapter().getView(3, null, g).performClick();
		// filterEquals compares action, data and type, so the opened intent must point at the
		// downloaded local file.
		assertTrue(view.filterEquals(next()));
		assertArrayEquals(getClass().getResourceAsStream("/contentserver/files/report.pdf").readAllBytes(), Files.readAllBytes(pdf.toPath()));
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download progress runs to 100, and the dialog is dismissed once the file is saved.
		assertEquals(100, d.getMax());
		assertFalse(d.isShowing());
		g.getAdapter().getView(4, null, g).performClick();
		await(() -> a.getString(R.string.no_app_to_handle_this_file_type).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Job 3: one gallery page per picture, opening at the given position. */
	@Test
	public void gallery() {
		ArrayList<SwipeGalleryImageItem> l = new ArrayList<>();
		for (int i = 1; i <= 3; i++)
			l.add(new SwipeGalleryImageItem("", server.base() + "/files/photo" + i + ".png"));
		// Three pictures with position 2 must open on the third page.
		Activity a = Robolectric.buildActivity(Act_SwipeGalleryView.class, new Intent().putExtra("images", l).putExtra("position", 2)).setup().get();
		ViewPager p = v(a, R.id.pager);
		assertEquals(3, p.getAdapter().getCount());
		assertEquals(2, p.getCurrentItem());
	}

	/** Job 4: a missing file or one cut off mid-way leaves no file, opens nothing and shows error_download_file. */
	@Test
	public void downloadFailure() throws Exception {
		HttpServer p = serve(x -> {
			// A length of 0 starts a chunked response; after 20000 zero bytes the handler throws,
			// so the body ends mid-way.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(new byte[20000]);
			x.getResponseBody().flush();
			throw new IOException("cut");
		});
		try {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			// First a file the server does not have, then a download that is cut off part way.
			for (String u : new String[] { server.base() + "/files/missing.pdf", "http://127.0.0.1:" + p.getAddress().getPort() + "/cut.pdf" }) {
				// Keeps the previous alert so the wait below needs a new one, not the one from the
				// first case.
				AlertDialog prev = ShadowAlertDialog.getLatestAlertDialog();
				ArrayList<Cls_AttachmentItem> l = new ArrayList<>(List.of(new Cls_AttachmentItem(1, u)));
				new Ad_AttachmentsGrid(a, l).getView(0, null, null).performClick();
				await(() -> ShadowAlertDialog.getLatestAlertDialog() != prev && a.getString(R.string.error_download_file)
						.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
				// No partial file may be left under the name taken from the address.
				assertFalse(file(u.substring(u.lastIndexOf('/') + 1)).exists());
				assertNull(shadowOf(getApplication()).getNextStartedActivity());
			}
		} finally {
			p.stop(0);
		}
	}
}
