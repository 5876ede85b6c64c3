package com.dravizo;

import com.dravizo.stubs.webservice.StandInWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in web service and the app under Robolectric, its host here, then reads
 * commands from standard input: tap TEXT, click ID, click ID N, type ID TEXT, scan TEXT, back, screen, shot FILE,
 * pick FILE, quit; after each it prints what the app started for the phone's other apps. While it waits, the app's alarms
 * that fall due are delivered, and each notification that the app posts is printed.
 * Not a test (surefire doesn't run this name); the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a screen tall enough for every row of the app's lists (the campus guide's tiles), as CampusGuideJobsTest's
@Config(qualifiers = "w400dp-h2400dp")
public class AppStart {

	public static void main(String[] args) {
		// Running this class through JUnitCore lets the Robolectric runner set up the Android
		// environment that AppHost needs. A plain main would have none.
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status is 0 only if the run succeeded, so a script can tell whether the session
		// failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandInWebService webService = StandInWebService.start();
		AppHost host = AppHost.start();
		// the commands are read on their own thread: while none comes, the app runs on with real time, as on a phone
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String read = in.readLine(); read != null; read = in.readLine()) {
					lines.add(read);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			// At end of input or on a read error, "quit" is queued so the loop ends instead of
			// polling forever.
			lines.add("quit");
		});
		// A daemon thread still blocked in readLine does not keep the JVM alive after the loop
		// quits.
		reader.setDaemon(true);
		reader.start();
		System.out.println("> ready");
		long idleSince = System.currentTimeMillis();
		while (true) {
			// With no input, the loop still wakes about every 16 ms so the app's time, alarms and
			// notifications keep moving.
			String line = lines.poll(16, TimeUnit.MILLISECONDS);
			// The real time elapsed since the last call is handed on, so the app's clock follows
			// the wall clock.
			host.idle(System.currentTimeMillis() - idleSince);
			idleSince = System.currentTimeMillis();
			// the phone's notification shade, as the app posts to it
			for (String notification : host.notificationsPosted()) {
				System.out.println(notification);
			}
			if (line == null) {
				continue;
			}
			// The split makes at most 3 words, so in "type ID TEXT" the TEXT keeps its spaces.
			// "rest" is everything after the command, trimmed.
			String[] words = line.trim().split(" ", 3);
			String command = words[0];
			String rest = line.trim().substring(command.length()).trim();
			if (command.equals("quit")) {
				break;
			}
			else if (command.equals("screen")) {
				System.out.println("> screen");
				for (String text : host.screenTexts()) {
					System.out.println(text);
				}
				System.out.println("ids: " + String.join(" ", host.textlessClickableIds()));
			}
			else if (command.equals("click") && words.length == 3 && words[2].matches("[0-9]+")) {
				System.out.println(host.click(words[1], Integer.parseInt(words[2])) ? "> clicked " + rest : notReached(host, rest));
			}
			else if (command.equals("click")) {
				System.out.println(host.click(rest) ? "> clicked " + rest : notReached(host, rest));
			}
			else if (command.equals("tap")) {
				System.out.println(host.tap(rest) ? "> tapped " + rest : notReached(host, rest));
			}
			else if (command.equals("type") && words.length == 3) {
				System.out.println(host.type(words[1], words[2]) ? "> typed into " + words[1] : host.refused() ? "> not enabled: " + words[1] : "> no field: " + words[1]);
			}
			else if (command.equals("scan") && !rest.isEmpty()) {
				System.out.println(host.scan(rest) ? "> scanned " + rest : "> no scanning page is shown");
			}
			else if (command.equals("back")) {
				host.back();
				System.out.println("> back");
			}
			else if (command.equals("shot") && !rest.isEmpty()) {
				host.shot(rest);
				System.out.println("> wrote " + rest);
			}
			else if (command.equals("pick") && !rest.isEmpty()) {
				System.out.println(host.pick(rest) ? "> picked " + rest : "> the app asks for no picture");
			}
			else if (!command.isEmpty()) {
				System.out.println("> commands: tap TEXT, click ID, click ID N, type ID TEXT, scan TEXT, back, screen, shot FILE, pick FILE, quit");
			}
			// what the app handed to the phone's other apps (a mail, a call, a web page...)
			for (String started : host.startedElsewhere()) {
				System.out.println(started);
			}
			// The time spent handling this command is not counted in the next idle step.
			idleSince = System.currentTimeMillis();
		}
		host.stop();
		webService.stop();
	}

	/**
	 * @return the answer to a tap or click that did nothing: its view is not shown, or the app has disabled it
	 */
	private static String notReached(AppHost host, String target) {
		return host.refused() ? "> not enabled: " + target : "> no view shows: " + target;
	}
}
