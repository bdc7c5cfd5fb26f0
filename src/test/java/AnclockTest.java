/*
 * Runs the applet end to end: open() writes a one-tag page, starts AppletHost.main on a daemon
 * thread and polls until the host window shows, then each test checks the applet's painting,
 * events, status line or printed output. Painting is read by calling paint() on an offscreen 300 x
 * 300 image, and waitForBackground() passes before any other check. Every page passes the value 60
 * under an empty param name, and a file named 60 beside the page supplies the image or text.
 * close() stops the applet and disposes every frame after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.BitSet;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the applet through the browser stand-in, on pages written into a temporary folder */
public class AnclockTest {
	/**
	 * The empty name is the key the host stores and looks the param up under, since it lower-cases
	 * names both ways.
	 */
	static final String VALUE = "<param name=\"\" value=\"60\">";
	/**
	 * The value 60 read as hex gives pure blue as RGB, which start paints over the whole area.
	 */
	static final int BACKGROUND = 0x000060;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Thread starter;
	AppletHost host;

	/** Writes a 300 x 300 page holding the given params and starts it as the start command does */
	anclock open(String params) throws Exception {
		final File page = folder.newFile("page.html");
		Files.write(page.toPath(), ("<applet code=\"anclock.class\" width=\"300\" height=\"300\">" + params + "</applet>").getBytes());
		starter = new Thread() {
			public void run() {
				try {
					AppletHost.main(new String[] { page.getPath() });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// A daemon thread, so a host whose init() never returns does not keep the JVM alive after
		// the tests.
		starter.setDaemon(true);
		starter.start();
		// The host is shown before init() runs, so this loop ends even when init() blocks;
		// isShowing() skips hosts an earlier test disposed, which getFrames() still lists.
		while (host == null) {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof AppletHost && frame.isShowing())
					host = (AppletHost) frame;
			Thread.sleep(50);
		}
		return (anclock) host.applet;
	}

	/** The applet's painted area, as the host's window shows it */
	static BufferedImage painted(anclock applet) {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		applet.paint(image.getGraphics());
		return image;
	}

	static int rgb(BufferedImage image, int x, int y) {
		// Drops the alpha byte so pixels compare with plain 0xRRGGBB constants.
		return image.getRGB(x, y) & 0xffffff;
	}

	/** Waits for the running applet's first frames; its failed image loads take twenty seconds by design */
	static void waitForBackground(anclock applet) throws InterruptedException {
		// At most 600 checks 100 ms apart, one minute in all; (290, 290) stays in the background
		// colour even when an image is drawn.
		for (int i = 0; i < 600 && rgb(painted(applet), 290, 290) != BACKGROUND; i++)
			Thread.sleep(100);
		assertEquals(BACKGROUND, rgb(painted(applet), 290, 290));
	}

	@After
	public void close() {
		if (host != null)
			host.applet.stop();
		// Disposing every frame leaves none showing, which the next open() needs to find only its
		// own host.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	@Test
	public void startPaintsTheBackgroundInTheValueReadAsHex() throws Exception {
		anclock applet = open(VALUE);
		waitForBackground(applet);
		assertEquals(BACKGROUND, rgb(painted(applet), 10, 10));
		// stop and start again: the old frame loop ends by itself, and is not killed inside AWT's locks
		Thread runner = applet.runner;
		final Throwable[] uncaught = new Throwable[1];
		// A failure in the old runner thread would reach only this handler, never the test thread.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				uncaught[0] = e;
			}
		});
		try {
			applet.stop();
			applet.start();
			// Up to five seconds for the old loop to see the stop and end.
			runner.join(5000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals(null, uncaught[0]);
		// The thread saved before stop() has ended, while the field now holds a new, live one.
		assertTrue(!runner.isAlive() && applet.runner.isAlive());
	}

	@Test
	public void withoutTheRequiredParameterInitNeverReturns() throws Exception {
		anclock applet = open("");
		// After three seconds the starter thread must still be inside init().
		Thread.sleep(3000);
		assertTrue(starter.isAlive());
		assertTrue(Arrays.toString(starter.getStackTrace()).contains("showStatusForever"));
		// init() never returned, so start() was never called and no frame thread exists.
		assertEquals(null, applet.runner);
	}

	@Test
	public void clickShowsTheDocumentNamedByTheValue() throws Exception {
		anclock applet = open(VALUE);
		waitForBackground(applet);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flush is on, and postEvent runs the handler on this thread, so the host's println
		// is captured before System.out is put back.
		System.setOut(new PrintStream(printed, true));
		try {
			applet.postEvent(new Event(applet, 0, Event.MOUSE_DOWN, 10, 10, 0, 0));
		} finally {
			System.setOut(out);
		}
		// The value is resolved against the page's URL: 60 becomes the file 60 next to page.html,
		// followed by println's line end.
		assertEquals(new File(folder.getRoot(), "60").toURI().toURL() + System.lineSeparator(), printed.toString());
	}

	@Test
	public void mouseOverShowsTheValueInTheStatusLineAndLeavingClearsIt() throws Exception {
		anclock applet = open(VALUE);
		waitForBackground(applet);
		applet.postEvent(new Event(applet, 0, Event.MOUSE_MOVE, 10, 10, 0, 0));
		assertEquals("60", host.status.getText());
		applet.postEvent(new Event(applet, 0, Event.MOUSE_EXIT, 10, 10, 0, 0));
		assertEquals("", host.status.getText());
		applet.postEvent(new Event(applet, 0, Event.MOUSE_ENTER, 10, 10, 0, 0));
		assertEquals("60", host.status.getText());
		// The cursor is read from the host frame, the window the applet sits in.
		assertEquals(Frame.HAND_CURSOR, host.getCursorType());
	}

	@Test
	public void drawsTheBackgroundAndOverlayImageNamedByTheValue() throws Exception {
		BufferedImage red = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((java.awt.image.DataBufferInt) red.getRaster().getDataBuffer()).getData(), 0xff0000);
		// The one file named 60 is loaded as both the background and the overlay image.
		ImageIO.write(red, "gif", folder.newFile("60"));
		anclock applet = open(VALUE);
		waitForBackground(applet);
		// the background alone at (10, 150), the overlay at (60, 60) alone at (250, 250), in one whole frame
		BufferedImage image = painted(applet);
		// The overlay at (60, 60) spans to 260, so (250, 250) lies in it; frames are painted, up
		// to 50, until one shows both points red.
		for (int i = 0; i < 50 && (rgb(image, 10, 150) != 0xff0000 || rgb(image, 250, 250) != 0xff0000); i++)
			image = painted(applet);
		assertEquals(0xff0000, rgb(image, 10, 150));
		assertEquals(0xff0000, rgb(image, 250, 250));
		assertEquals(BACKGROUND, rgb(image, 290, 290));
	}

	/** The places of the pixels in the text colour (60, 60, 60), waiting for a frame that holds some */
	static BitSet textPixels(anclock applet) throws InterruptedException {
		BitSet text = new BitSet();
		// At most 100 tries 20 ms apart, about two seconds; an empty set comes back if no frame
		// shows text.
		for (int i = 0; i < 100 && text.isEmpty(); i++) {
			BufferedImage image = painted(applet);
			// n walks all 90000 pixels row by row: x is n % 300 and y is n / 300, so pixel (5, 1)
			// is bit 305.
			for (int n = 0; n < 300 * 300; n++)
				if (rgb(image, n % 300, n / 300) == 0x3c3c3c)
					text.set(n);
			Thread.sleep(20);
		}
		return text;
	}

	@Test
	public void textFromTheFileNamedByTheValueScrolls() throws Exception {
		Files.write(new File(folder.getRoot(), "60").toPath(), "scrolling text".getBytes());
		anclock applet = open(VALUE);
		waitForBackground(applet);
		BitSet first = textPixels(applet);
		assertTrue(!first.isEmpty());
		BitSet later = first;
		// Whole pixel sets are compared, so any shift of the text changes which bits are set.
		for (int i = 0; i < 50 && later.equals(first); i++)
			later = textPixels(applet);
		assertTrue(!later.isEmpty() && !later.equals(first));
	}
}
