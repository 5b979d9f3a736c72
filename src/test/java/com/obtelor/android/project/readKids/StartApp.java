/*
 * Runs the app against a SchoolServer on ports 8080 and 5222, one screen after another, through
 * the shared Host. Each step waits on a condition through host.waitFor, and when the waited screen
 * is reached it is drawn to a numbered picture. The update screen's result is handed back to the
 * launcher by hand, because the test drives the activities itself. The login fields take the
 * system properties account and password, and fall back to fixed values when those are not set.
 * The finally block stops the host whether or not a step throws.
 */
package com.obtelor.android.project.readKids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.ForcedUpdateActivity;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.LoginAnim;

import de.greenrobot.dao.Property;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import schoolserver.SchoolServer;

/**
 * The start command (README): the stand-in school server on its default ports and the app under
 * Robolectric, its host: the launcher, the login screen with a seeded account, then the main screen's
 * recent chats and organisation tree.
 * Each screen reached is printed and saved as target/screens/<n>-<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Counts the screens saved so far. It numbers both the printed line and the file name, so the
	 * main screen's two pictures get different names.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		// The server is started first and handed to the host, and the host's stop in finally ends
		// both.
		Host host = new Host(SchoolServer.start(8080, 5222));
		try {
			LoginAnim splash = host.open(LoginAnim.class);
			reached(splash);
			ForcedUpdateActivity update = host.follow(ForcedUpdateActivity.class);
			host.waitFor("the update check", update::isFinishing);
			// Robolectric does not deliver activity results by itself. The update screen's result
			// code and intent are passed to the splash for the request it started, and only then
			// does the login screen follow.
			shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
					shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
			LoginActivity login = host.follow(LoginActivity.class);
			((EditText) login.findViewById(R.id.login_name)).setText(System.getProperty("account", "teacher2"));
			((EditText) login.findViewById(R.id.login_pwd)).setText(System.getProperty("password", "t223456"));
			// Saved after the fields are filled, so the picture shows the account typed in.
			reached(login);
			login.findViewById(R.id.login_btn).performClick();
			ContactList main = host.follow(ContactList.class);
			ListView chats = (ListView) main.findViewById(R.id.rencentcontactlist);
			// The adapter can still be null right after the screen opens, so it is checked before
			// isEmpty.
			host.waitFor("the recent chats", () -> chats.getAdapter() != null && !chats.getAdapter().isEmpty());
			reached(main);
			((RadioGroup) main.findViewById(R.id.contactlist_tabs)).getChildAt(1).performClick();
			// The end of the tree's load is seen only through the database. A query with empty
			// property and value arrays stops waiting as soon as any row is returned.
			host.waitFor("the organisation tree", () -> !TreeModelDaoImpl.query(new Property[0], new String[0]).isEmpty());
			host.idle();
			reached(main);
		} finally {
			host.stop();
		}
	}

	private void reached(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("reached screen " + (++screens) + ": " + name);
		View root = activity.getWindow().getDecorView();
		// A root not yet laid out reports a width or height of 0, which createBitmap rejects, so
		// at least 1 pixel is used on each side.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screens + "-" + name + ".png");
		// Creates target/screens on the first save; on later saves mkdirs finds it there and does
		// nothing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
