package com.obtelor.android.project.readKids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import schoolserver.SchoolServer;

/**
 * Plays Android's part for the app under Robolectric, and nothing more: it creates BeemService when
 * the app starts it and destroys it when the app stops it, routes binds to it, opens the
 * activities the app starts and runs the main looper. It also runs the stand-in school server and
 * points the app at it.
 */
public class Host {

	/** The singletons of the app that outlive one test in Robolectric's shared class loader. */
	private static final String[] SINGLETONS = { "service.login.SharePreferenceParamsManager",
			"service.login.AccountManager", "service.login.ConnectionManager", "service.PreferencesManager",
			"db.dao.GreenDaoHelper", "model.chatLogic.SendMessageQueue", "model.avatar.AvatarShowAdapter",
			"BeemService$NotificationSoundControl", "utils.UploadManager" };

	public final SchoolServer server;
	private ServiceController<BeemService> service;
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<ActivityController<? extends Activity>>();

	public Host() throws Exception {
		this(SchoolServer.start());
	}

	/** Runs the app against the given server. */
	public Host(SchoolServer server) throws Exception {
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName("com.obtelor.android.project.readKids." + name);
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		BeemService.hasBeemLoginSuccessed = false;
		this.server = server;
		SharePreferenceParamsManager.getInstance().setWeburl(server.webUrl());
	}

	/** Runs the main looper once, creating or destroying BeemService as the app asked. */
	public void idle() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent started;
		while ((started = app.getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(BeemService.class, started).create();
				app.setComponentNameAndServiceForBindService(
						new ComponentName(RuntimeEnvironment.getApplication(), BeemService.class),
						service.get().onBind(started));
			}
		}
		if (app.getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException e) {
			// Robolectric finishes a receiver's pending result twice when the receiver sends itself
			// an ordered broadcast from onReceive (MsgServiceBCReceiver does); Android doesn't.
			if (!"Broadcast already finished".equals(e.getMessage())) {
				throw e;
			}
			idle();
		}
	}

	/** Idles until the condition holds; fails after 60 seconds. */
	public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The controller of the activity opened last, to pause, resume or stop it as the user would. */
	public ActivityController<? extends Activity> current() {
		return activities.peek();
	}

	public BeemService service() {
		return service == null ? null : service.get();
	}

	/**
	 * Opens the activity an intent names, as Android would: the one below it stops, or is destroyed
	 * if it has finished.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Intent intent) {
		ActivityController<? extends Activity> below = activities.peek();
		if (below != null) {
			below.pause().stop();
			if (below.get().isFinishing()) {
				activities.pop().destroy();
			}
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			activities.push(Robolectric.buildActivity(type, intent).setup());
			idle();
			return (T) activities.peek().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Leaves the current activity (finishing it, as the back key does) and returns to the one below. */
	public Activity back() {
		ActivityController<? extends Activity> top = activities.pop();
		top.get().finish();
		top.pause().stop().destroy();
		while (activities.peek() != null && activities.peek().get().isFinishing()) {
			activities.pop().destroy();
		}
		activities.peek().restart().start().resume();
		idle();
		return activities.peek().get();
	}

	public <T extends Activity> T open(Class<T> type) {
		return open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the app to start an activity of the given class, and opens it. */
	public <T extends Activity> T follow(final Class<T> type) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
					next[0] = intent;
					return true;
				}
			}
			return false;
		});
		return open(next[0]);
	}

	/** Logs in from the login screen as a user would, and returns the main screen it opens. */
	public <T extends Activity> T login(String name, String password, Class<T> main) throws InterruptedException {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return follow(main);
	}

	/** Closes the activities and the service, and stops the server. */
	public void stop() {
		for (ActivityController<? extends Activity> activity : activities) {
			try {
				activity.pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity that was already paused or destroyed
			}
		}
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}
}
