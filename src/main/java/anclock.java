/*
 * Renders a clock applet in one of three modes chosen by a parameter: a rotating 3D clock made of
 * dots, a text clock built from a format string, or an analog face with hands and ticks. Each
 * frame is drawn into an offscreen image, and paint copies that image to the screen. init reads
 * the parameters, loads images and scroll text, checks the page host to set the registered flag,
 * and prepares the state for the chosen mode. start launches a thread whose run loop calls
 * run_clock3d, drawDigital or drawAnalog, then repaint and waitsync to pace the frames. All three
 * modes can layer scrolling text and an overlay image, possibly animated, over the clock, while
 * the mouse handlers show status text, change the cursor, open the link or show the Lware window,
 * and toggle pause.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Random;

public class anclock extends Applet implements Runnable {
	public static int flowFlag;

	/**
	 * Link resolved in init against the document base; when non-null the cursor becomes a hand and
	 * a registered click opens it.
	 */
	URL linkUrl;
	/**
	 * When true, mouseDown passes a target frame name, read from a parameter at click time, to
	 * showDocument.
	 */
	boolean useTarget = false;
	boolean spareFlag = false;
	String frameTarget = decode("");
	/**
	 * Status bar text shown on mouse move and enter; it stays null when its parameter is absent.
	 */
	String statusText;

	// The frame that holds the applet, used to change the cursor
	Frame parentFrame;

	/**
	 * Size of the visible drawing area, set to the applet size in init; the offscreen image itself
	 * is taller by waveBandHeight to hold the wave strip.
	 */
	int bufferWidth;
	int bufferHeight;
	/**
	 * Window owned by the applet: hidden in init, shown by mouseDown while unregistered, hidden
	 * again in destroy.
	 */
	Lware linkware;
	/**
	 * Set by init when the page's protocol or host passes the checks; decides whether a click
	 * opens the link or shows the Lware window.
	 */
	boolean registered = false, checkAnimation = false;
	private Image aniImage;
	int aniX, aniY;
	/**
	 * Written by the image-update thread in imageUpdate and cleared by prepaniframe, so it is
	 * volatile to make the hand-off visible across threads.
	 */
	volatile boolean frameReady = false;
	/**
	 * Extra milliseconds slept at the end of every frame in waitsync.
	 */
	int sleepTime;
	/**
	 * Time of the previous waitsync, used to keep at least 10 ms between frames.
	 */
	long lastSync;
	/**
	 * Frames between forced System.gc calls; at 0 the incremented counter never matches, so no
	 * periodic collection happens.
	 */
	int gcInterval;
	/**
	 * Priority for the render thread, clamped in init to the range
	 * Thread.MIN_PRIORITY..MAX_PRIORITY.
	 */
	int threadPriority;
	Toolkit toolkit;
	int frameCount;
	int appletWidth;
	int appletHeight;
	/**
	 * When pauseOnClick is set, each click flips paused; only run_clock3d checks paused.
	 */
	boolean pauseOnClick = false;
	boolean paused = false;

	// 0: 3D clock, 1: digital clock, 2: analog clock
	int clockMode = 1;
	/**
	 * Drawn first in every frame; two parameters can load it, and the one read later in init
	 * replaces the earlier image.
	 */
	private Image backgroundImage;
	/**
	 * Double buffer of appletWidth × (appletHeight + waveBandHeight); every mode draws here and
	 * paint only copies it.
	 */
	private Image offscreenImage;
	private Graphics offscreen;
	String xParam;
	String yParam;
	boolean animatedGif = false;
	final String extraText = decode("");
	/**
	 * Scroll area, equal to the applet size when scrolling is set up.
	 */
	int scrollWidth;
	int scrollHeight;
	/**
	 * scrollX is the left edge of the horizontal text, moving leftward; scrollY is its baseline,
	 * clamped in scrollinitial so the text fits vertically.
	 */
	int scrollX;
	int scrollY;
	int textWidth;
	int textHeight;
	int textDescent;
	int lineIndex;
	String scrollString;
	/**
	 * Pixels moved per frame for horizontal and vertical scrolling, and font steps per frame for
	 * zooming.
	 */
	int scrollSpeed;
	boolean scrollEnabled;
	boolean textShadow;
	Color textColor, shadowColor;
	Font scrollFont;
	/**
	 * Wave parameters for horizontal text; a zero amplitude turns the wave off and the plain or
	 * bouncing path is used instead.
	 */
	int waveAmplitude;
	int waveSpeed;
	int waveFrequency;
	/**
	 * Start offset into the wave tables; it begins at 360 and then stays in 0..359, so wavePhase +
	 * column stays below scrollWidth + 360.
	 */
	int wavePhase;
	/**
	 * Per column, the top y of the band the text occupies at that wave position.
	 */
	int[] waveOffsets;
	/**
	 * Per column, the copyArea dy that moves a column from the strip at bufferHeight back to its
	 * wave position.
	 */
	int[] waveReturn;
	String[] scrollLines;
	/**
	 * 0 horizontal, 1 vertical, 2 zoom with growing fonts, 3 zoom with shrinking fonts.
	 */
	int scrollMode;
	/**
	 * Number of prepared zoom fonts, zoomMaxSize - zoomMinSize; zoomIndex stays below it.
	 */
	int zoomSteps;
	Font[] zoomFonts;
	int zoomMinSize;
	int zoomMaxSize;
	/**
	 * Peak height of the bounce in pixels; 0 keeps the baseline fixed at scrollY.
	 */
	private int bounceHeight;
	int bounceY;
	int bounceAngle;
	int bounceSpeed;
	/**
	 * How far the vertical text block has risen from its start below the bottom edge.
	 */
	int vertOffset;
	int lineHeight;
	int[] lineX;
	/**
	 * Index into zoomFonts for the next frame; zoomLine selects which line of scrollLines is
	 * shown.
	 */
	int zoomIndex;
	int zoomLine;
	float zoomCenterX, zoomCenterY;
	/**
	 * waveBandHeight is the height of the spare strip below the visible area; waveCopyHeight is
	 * one less and is used when copying columns back.
	 */
	int waveBandHeight, waveCopyHeight;

	// 3D clock stuff
	private static final int MAX_POINTS = 150;
	/**
	 * Number of model points filled by buildPoints; the largest total is 19 points per digit for
	 * six digits, 4 colon dots and 25 for the extra 12-hour glyph, 143 in all, which fits the
	 * 150-slot arrays.
	 */
	private int pointCount;
	/**
	 * Frame period computed from the frames-per-second parameter in init.
	 */
	private int frameDelay;
	/**
	 * Reused Date reset to the current time on every rotatePoints call, so no new object is made
	 * per frame.
	 */
	private Date currentDate;
	/**
	 * Selects how buildPoints lays digits out; init fixes it at 1, which wraps the digits around a
	 * vertical cylinder.
	 */
	private int layoutMode;
	/**
	 * 1 adds the 12-hour glyph and converts hours to 1..12; 0 shows hours 0..23.
	 */
	private int twelveHour;
	/**
	 * Model geometry: pointScale is the vertical spacing between dot rows, columnAngle the degrees
	 * between dot columns, radius the cylinder radius before the ×256 sine scale, viewDistance the
	 * depth added after rotation, depthStep and depthBase map depth to a color index,
	 * dotSizeFactor sets the dot size against depth.
	 */
	private int pointScale, columnAngle, radius, viewDistance, depthStep, depthBase, dotSizeFactor;
	/**
	 * Rotated coordinates of each point, with viewDistance already added to projZ.
	 */
	private int[] projZ, projY, projX;
	/**
	 * Model coordinates rebuilt by buildPoints once per second.
	 */
	private float[] pointZ;
	private int[] pointY;
	private float[] pointX;
	/**
	 * Permutation of point indices sorted farthest first, so nearer dots are painted over farther
	 * ones.
	 */
	private int[] drawOrder;
	/**
	 * Screen position of the clock's center, from parameters or the applet center.
	 */
	private int clockX, clockY;
	private int hours, minutes, seconds;
	/**
	 * Rotation angles in radians, accumulated each frame by the matching speeds.
	 */
	private float angleX, angleY, angleZ, speedY, speedX, speedZ;
	/**
	 * Column count used only by layout 2 to center the digits: 51 for 12-hour, 40 for 24-hour.
	 */
	private int columnCount;
	private Color bgColor;
	/**
	 * 65 colors, from the front color at index 0 fading toward bgColor, picked by depth in
	 * drawPoints.
	 */
	private Color[] depthColors;
	/**
	 * One row per glyph: the first value is the count of values that follow, read as (column, row)
	 * pairs; shiftPatterns lowers each row value by 3 once in init.
	 */
	private int[][] digitPatterns;
	private Random random;

	/**
	 * The render thread; run keeps looping only while this field still refers to it, so stop ends
	 * the loop by clearing it.
	 */
	volatile Thread runner;
	private Dimension appletSize;
	/**
	 * Sine and cosine for whole degrees 0..359, scaled by 256; sinOf and cosOf reduce the angle
	 * modulo 360.
	 */
	private float[] sinTable;
	private float[] cosTable;
	/**
	 * Names filled by readNames from comma-separated parameters, indexed by Date.getMonth and
	 * Date.getDay.
	 */
	String[] monthNames;
	String[] dayNames;
	/**
	 * Texts returned by getPM; readNames replaces them with the two parts of a comma-separated
	 * parameter.
	 */
	String pmText = decode("");
	String amText = decode("");
	/**
	 * Text of the digital clock, rebuilt from dateFormat on every frame by formatDate.
	 */
	private String timeText;
	private boolean dropShadow;
	private Color digitalShadow;
	/**
	 * Template read by formatDate, where letters select date fields and a backslash makes the next
	 * letter literal.
	 */
	private String dateFormat;
	private Color digitalBackground, digitalForeground;
	private Font digitalFont;
	/**
	 * When set, the clock is centered on that axis and clockX or clockY is ignored.
	 */
	boolean centerHorizontal = false;
	boolean centerVertical = false;

	boolean showTicks = true;
	/**
	 * Analog colors; handShadow stays null unless a shadow is requested, and every shadow branch
	 * tests that null.
	 */
	private Color faceColor, handColor, handShadow;
	/**
	 * Lets drawAnalog call setupAnalog only on its first frame.
	 */
	private boolean analogReady = false;
	/**
	 * Radius of the analog face, half the smaller applet side unless a parameter sets it.
	 */
	private int clockRadius;

	// Center of the analog clock
	private int handCenterX;
	private int handCenterY;
	/**
	 * Colors copied from handColor and faceColor by setupAnalog; all hands and ticks draw in
	 * drawColor.
	 */
	private Color drawColor;
	private Color fillColor;
	/**
	 * Hand angles in degrees measured clockwise from the positive x axis, since the AWT y axis
	 * points down; -90 points straight up.
	 */
	private int secondAngle;
	private int lastSecondAngle;
	private int minuteAngle;
	private int lastMinuteAngle;
	private int hourAngle;

	// Lengths of the hands
	private int secondLength;
	private int minuteLength;
	/**
	 * Distance from the center to the two side corners of the minute and hour hand polygons.
	 */
	private int minuteBase;
	private int hourLength;
	private int hourBase;
	/**
	 * Multiplier that turns degrees into radians (π/180) for Math.cos and Math.sin.
	 */
	private final double degToRad = 0.017453292519943295;
	private Date analogDate;

	private Font labelFont;
	private int faceWidth;
	private int faceHeight;
	private int faceRadius;
	private String labelText;

	private int cachedX;
	private int cachedY;

	// The number of hours to add to the displayed time
	private double hourOffset;

	Thread clockThread;
	/**
	 * 3,600,000 ms; drawAnalog multiplies hourOffset by it, so an offset of 1.5 shifts the time by
	 * 5,400,000 ms.
	 */
	private final long millisPerHour;

	/**
	 * Calls loadImageDirect and repeats the call once if it throws NoSuchMethodError; a second
	 * such error propagates to the caller.
	 */
	Image loadImage(String s) {
		try {
			return loadImageDirect(s);
		} catch (NoSuchMethodError ignored) {
			return loadImageDirect(s);
		}
	}

	/**
	 * Resolves s against the document base, tries the class resources, then fetches over the
	 * network, and blocks until the image's width is known or loading has given up.
	 */
	synchronized Image loadImageDirect(String s) {
		URL url = null;
		Image image = null;
		try {
			url = new URL(getDocumentBase(), s);
		} catch (MalformedURLException ignored) {
		}
		try {
			try {
				// Tries the resolved URL string as a class resource, so an image stored with the
				// classes is read as bytes before any network fetch.
				InputStream inputstream = getClass().getResourceAsStream(url.toString());
				if (inputstream != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
					byte buffer[] = new byte[512];
					boolean done = false;
					byte data[];
					try {
						while (!done) {
							int i = inputstream.read(buffer, 0, 512);
							if (i != -1) {
								bytes.write(buffer, 0, i);
								bytes.flush();
							} else {
								done = true;
							}
						}
						data = bytes.toByteArray();
						bytes.close();
						inputstream.close();
					} catch (IOException ignored) {
						data = null;
					}
					// The image is built from the bytes just copied into data, and prepareImage
					// starts decoding it with this applet as observer.
					System.gc();
					if (data != null) {
						image = getToolkit().createImage(data);
						prepareImage(image, this);
					}
				}
			} catch (NoSuchMethodError ignored) {
			}
		} catch (SecurityException ignored) {
		}
		// Falls back to up to five fetches that alternate between the default toolkit and the
		// applet's getImage; k counts attempts and is set to 6 on success to leave the loop.
		if (image == null) {
			int k = 0;
			while (k < 5) {
				try {
					if (k % 2 == 0)
						image = Toolkit.getDefaultToolkit().getImage(url);
					else
						image = getImage(url);
					k++;
					MediaTracker mediatracker = new MediaTracker(this);
					notifyAll();
					Thread.yield();
					try {
						mediatracker.addImage(image, 0);
						mediatracker.waitForID(0);
					} catch (InterruptedException ignored) {
						image = null;
					}
					// An error status drops the image and moves on to the next attempt; a
					// NullPointerException instead runs gc and tries again.
					if (mediatracker.isErrorID(0)) {
						image = null;
						continue;
					}
					k = 6;
				} catch (NullPointerException ignored) {
					System.gc();
				}
			}

		}
		// When every attempt fails, the file name flashes in the status bar 25 times at 250 ms,
		// about 6.25 s, and null is returned, which init treats as no image.
		if (image == null) {
			for (int j = 0; j < 25; j++) {
				showStatus(decode("") + s + decode(""));
				try {
					Thread.sleep(250L);
				} catch (InterruptedException ignored) {
				}
			}

			return image;
		}
		// getWidth returns -1 until the size is known, so this polls every 100 ms before handing
		// the image back.
		while (image.getWidth(this) < 0) {
			notifyAll();
			Thread.yield();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException ignored) {
			}
		}
		return image;
	}

	/** This method checks to see if the overlay GIF is animated */
	public synchronized boolean CheckAniGIF() {
		// prepareImage starts loading, so imageUpdate can report frames; when checkAnimation is
		// set it waits about 300 ms and returns whether a complete frame was seen, otherwise
		// false.
		prepareImage(aniImage, this);
		if (checkAnimation) {
			for (int i = 0; i < 3; i++) {
				notifyAll();
				Thread.yield();
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ignored) {
				}
			}

			return frameReady;
		}
		return false;
	}

	/** This method add the next frame of the animated GIF to the double buffer */
	public synchronized void prepaniframe() {
		// For animated overlays this waits, polling every 8 ms, until imageUpdate reports a new
		// frame or the image is complete, has an error or was aborted; the flag is then cleared so
		// the next frame waits again.
		if (animatedGif) {
			notifyAll();
			while (!frameReady && (checkImage(aniImage, this) & (ALLBITS | ERROR | ABORT)) == 0) {
				Thread.yield();
				try {
					Thread.sleep(8L);
				} catch (InterruptedException ignored) {
				}
			}
			frameReady = false;
		}
		// The overlay is drawn last, above the clock and the scroll text, at the aniX, aniY
		// parameter position.
		offscreen.drawImage(aniImage, aniX, aniY, this);
	}

	/**
	 * Local implementation of imageUpdate(). This method keeps track of updates on
	 * the image being tracked.
	 */
	public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {

		// Overrides the observer callback for every image this applet watches; it always returns
		// true, so updates keep arriving, and it triggers no repaint for other images.
		if (image == aniImage) {

			// Only a notice made of FRAMEBITS alone counts as a finished frame; combined flags
			// leave frameReady unchanged.
			if (flags == FRAMEBITS)
				frameReady = true;
			return true;
		}
		return true;
	}

	byte wrapValue(int value, int amount, int low, int high) {
		// Subtracts amount from value and wraps anything below low around to the top of low..high;
		// e.g. (2, 5, 0, 255) gives -3, wrapped to 253, which as a byte reads -3.
		int result = value - amount;
		if (result >= low)
			return (byte) result;
		return (byte) (high - (low - result - 1));
	}

	public void destroy() {
		// Hides the window, flushes all three images and disposes the offscreen Graphics; the
		// fields are nulled so nothing keeps a reference to them.
		if (linkware != null)
			linkware.hide();
		linkware = null;

		if (aniImage != null)
			aniImage.flush();
		aniImage = null;
		if (offscreenImage != null)
			offscreenImage.flush();
		offscreenImage = null;
		if (backgroundImage != null)
			backgroundImage.flush();
		backgroundImage = null;
		if (offscreen != null)
			offscreen.dispose();
		offscreen = null;
		System.gc();
	}

	/** Syncs the toolkit and sleeps to pace the frames. */
	public synchronized void waitsync() {
		// toolkit.sync pushes pending drawing to the screen; the sleeps then make each frame take
		// at least 10 ms, plus sleepTime.
		Thread.yield();
		toolkit.sync();
		// For example, if 4 ms passed since the last sync it sleeps 6 ms; if 12 ms passed it
		// sleeps only 1 ms, then sleepTime more.
		long remaining = 10L - (System.currentTimeMillis() - lastSync);
		if (remaining > 0L)
			try {
				Thread.sleep(remaining);
			} catch (InterruptedException ignored) {
			}
		else
			try {
				Thread.sleep(1L);
			} catch (InterruptedException ignored) {
			}
		lastSync = System.currentTimeMillis();
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException ignored) {
		}
	}

	public final void update(Graphics g) {
		// Skips the default clear-then-paint, because the offscreen image covers the whole applet
		// and clearing would flicker.
		paint(g);
	}

	/** Displays a status bar message when the mouse is moved */
	public boolean mouseMove(Event event, int x, int y) {
		// Rewritten on every move so the message comes back after the browser has replaced it.
		showStatus(statusText);
		return true;
	}

	/** Sets the cursor and shows the status message when the mouse enters the applet */
	public boolean mouseEnter(Event event, int x, int y) {
		// A hand cursor signals a clickable link; parentFrame is the Frame found in init.
		if (linkUrl != null)
			parentFrame.setCursor(Frame.HAND_CURSOR);
		else
			parentFrame.setCursor(Frame.DEFAULT_CURSOR);
		showStatus(statusText);
		return true;
	}

	/** Reset status bar */
	public boolean mouseExit(Event event, int x, int y) {
		showStatus("");
		return true;
	}

	// Blocks forever, repeatedly showing a status message
	private final void showStatusForever() {
		// Never returns: init comes here when its checked parameter is missing or lacks the
		// expected prefix, so setup never completes.
		do {
			showStatus(decode(""));
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ignored) {
			}
		} while (true);
	}

	public synchronized void prepscaled() {

		// Starts preparing the offscreen image at buffer size and yields until checkImage reports
		// a frame, completion, error or abort.
		int i = 0;
		prepareImage(offscreenImage, bufferWidth, bufferHeight, this);
		notifyAll();
		while ((i & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0) {
			Thread.yield();
			i = checkImage(offscreenImage, bufferWidth, bufferHeight, this);
		}
	}

	/** Responds to clicks on the Linkware applet */
	public final boolean mouseDown(Event event, int x, int y) {
		// While unregistered, a click shows the Lware window at (100, 100) instead of opening the
		// link; once registered, dck runs and the link opens, in the target frame when useTarget
		// is set.
		if (!registered) {
			linkware.show();
			try {
				linkware.move(100, 100);
			} catch (Exception ignored) {
			}
			linkware.toFront();
			linkware.requestFocus();
		} else if (linkUrl != null)
			try {
				linkware.dck();
				if (useTarget) {
					getAppletContext().showDocument(linkUrl, getParameter(decode("")));

				} else {
					getAppletContext().showDocument(linkUrl);

				}
			} catch (Exception ignored) {
			}
		// The pause toggle runs after either branch, so a click can both open the link and pause
		// the 3D clock.
		if (pauseOnClick)
			paused = !paused;
		return true;
	}

	public void start() {
		// Only one render thread is started; a second start while runner is set does nothing.
		if (runner == null) {
			runner = new Thread(this);
			runner.start();
		}
	}

	public void stop() {
		// Clearing runner ends the run loop after the current frame, and the interrupt cuts short
		// any sleep it is in.
		if (runner != null && runner.isAlive())
			runner.interrupt();
		runner = null;
	}

	/** Initializes the startup settings for scrolling text */
	public void scrollinitial() {
		// Scrolling stays off unless a source file is named and loads; the lines that follow read
		// font, colors and mode-specific settings into the fields that horizscroll, vertscroll and
		// zoomscroll use.
		scrollEnabled = false;
		String source = getParameter(decode(""));
		if (source != null && !source.equalsIgnoreCase(decode(""))) {
			String mode = getParameter(decode(""));
			if (mode == null)
				mode = decode("");
			// A mode value matching none of the four leaves scrollMode at its previous value, 0 by
			// default.
			if (mode.equals(decode("")))
				scrollMode = 0;
			else if (mode.equals(decode("")))
				scrollMode = 1;
			else if (mode.equals(decode("")))
				scrollMode = 2;
			else if (mode.equals(decode("")))
				scrollMode = 3;
			// Horizontal mode reads the file as one string, while the other modes split it into
			// lines.
			if (scrollMode == 0) {
				GetTheString(source, 0);
				if (scrollString != null)
					scrollEnabled = true;
			} else {
				GetTheString(source, 1);
				if (scrollLines != null)
					scrollEnabled = true;
			}
		}
		if (scrollEnabled) {
			String s = getParameter(decode(""));
			if (s == null)
				s = "";
			scrollSpeed = Integer.valueOf(s).intValue();
			String fontName = getParameter(decode(""));
			if (fontName == null)
				fontName = decode("");
			// Bold and italic are added together, giving Font.BOLD | Font.ITALIC when both are
			// set.
			int style = 0;
			s = getParameter(decode(""));
			if (s != null && s.equalsIgnoreCase(decode("")))
				style += Font.BOLD;
			s = getParameter(decode(""));
			if (s == null)
				s = decode("");
			if (s.equalsIgnoreCase(decode("")))
				style += Font.ITALIC;
			s = getParameter(decode(""));
			if (s == null)
				s = decode("");
			int size = Integer.valueOf(s).intValue();
			scrollFont = new Font(fontName, style, size);
			s = getParameter(decode(""));
			if (s != null && s.equalsIgnoreCase(decode("")))
				textShadow = true;
			else
				textShadow = false;
			textColor = new Color(Integer.valueOf(getParameter(decode(""))).intValue(),
					Integer.valueOf(getParameter(decode(""))).intValue(),
					Integer.valueOf(getParameter(decode(""))).intValue());
			shadowColor = new Color(Integer.valueOf(getParameter(decode(""))).intValue(),
					Integer.valueOf(getParameter(decode(""))).intValue(),
					Integer.valueOf(getParameter(decode(""))).intValue());
			scrollWidth = size().width;
			scrollHeight = size().height;
			if (scrollMode == 0) {
				s = getParameter(decode(""));
				if (s == null)
					s = "";
				// The baseline is then clamped into textHeight - textDescent .. scrollHeight -
				// textDescent; e.g. height 40, text height 16, descent 4 and y 0 gives 12.
				scrollY = Integer.valueOf(s).intValue();
				if (scrollY < 0)
					scrollY = 0;
				s = getParameter(decode(""));
				if (s == null)
					s = "";
				bounceHeight = Integer.valueOf(s).intValue();
				s = getParameter(decode(""));
				if (s == null)
					s = "";
				bounceSpeed = Integer.valueOf(s).intValue();
				s = getParameter(decode(""));
				if (s == null)
					s = "";
				waveAmplitude = Integer.valueOf(s).intValue();
				s = getParameter(decode(""));
				if (s == null)
					s = "";
				waveSpeed = Integer.valueOf(s).intValue();
				s = getParameter(decode(""));
				if (s == null)
					s = "";
				waveFrequency = Integer.valueOf(s).intValue();
				FontMetrics fontmetrics = getGraphics().getFontMetrics(scrollFont);
				textWidth = fontmetrics.stringWidth(scrollString);
				textHeight = fontmetrics.getHeight();
				textDescent = fontmetrics.getMaxDescent();
				// The text starts just beyond the right edge and moves left.
				scrollX = scrollWidth;
				if (scrollY < textHeight - textDescent)
					scrollY = textHeight - textDescent;
				else if (scrollY > scrollHeight - textDescent)
					scrollY = scrollHeight - textDescent;
				// Precomputes, for every column plus one extra 360-entry cycle, the top of the
				// text band at that wave position, so each frame only indexes the tables from
				// wavePhase.
				if (waveAmplitude != 0) {
					waveOffsets = new int[scrollWidth + 360];
					waveReturn = new int[scrollWidth + 360];
					for (int k = 0; k < scrollWidth + 360; k++) {
						waveOffsets[k] = (int) (waveAmplitude
								* Math.sin(((double) waveFrequency * k * Math.PI) / 180D))
								- textHeight - textDescent + scrollY;
						// Subtracting bufferHeight gives the dy that moves a column from the strip
						// at y = bufferHeight back to that band top.
						waveReturn[k] = waveOffsets[k] - bufferHeight;
					}

					wavePhase = 360;
					// One pixel taller than the glyph height plus descent; init reads this value
					// when it sizes offscreenImage, so the strip exists under the visible area.
					waveBandHeight = textHeight + textDescent + 1;
					waveCopyHeight = waveBandHeight - 1;
				}
			} else if (scrollMode == 1) {
				s = getParameter(decode(""));
				if (s == null)
					s = decode("");
				int spacing = Integer.valueOf(s).intValue();
				FontMetrics fontmetrics = getGraphics().getFontMetrics(scrollFont);
				// Line pitch is the font height plus the spacing parameter.
				lineHeight = fontmetrics.getHeight() + spacing;
				// Each line is centered horizontally once here, so vertscroll only draws it.
				lineX = new int[scrollLines.length];
				for (lineIndex = 0; lineIndex < scrollLines.length; lineIndex++)
					lineX[lineIndex] = (scrollWidth - fontmetrics.stringWidth(scrollLines[lineIndex])) / 2;

				// Starting at -lineHeight puts the first baseline just below the bottom edge.
				vertOffset = -lineHeight;
			} else if (scrollMode >= 2) {
				s = getParameter(decode(""));
				if (s == null)
					s = "";
				zoomMinSize = Integer.valueOf(s).intValue();
				s = getParameter(decode(""));
				if (s == null)
					s = decode("");
				zoomMaxSize = Integer.valueOf(s).intValue();
				// One font per size from zoomMinSize up to zoomMaxSize - 1; e.g. 10 and 30 give 20
				// fonts, sizes 10..29.
				zoomSteps = zoomMaxSize - zoomMinSize;
				scrollFont = null;
				zoomFonts = new Font[zoomSteps];
				int fontSize = zoomMinSize;
				for (lineIndex = 0; lineIndex < zoomSteps;) {
					zoomFonts[lineIndex] = new Font(fontName, style, fontSize);
					lineIndex++;
					fontSize++;
				}

				zoomCenterX = scrollWidth / 2.0F;
				zoomCenterY = scrollHeight / 2.0F;
				// Shrinking text starts at the largest font, growing text at the smallest.
				if (scrollMode == 3)
					zoomIndex = zoomSteps - 1;
				else
					zoomIndex = 0;
			}
		}
	}

	/**
	 * This method depends on the scroll mode which was initialized in
	 * scrollinitial. (horizontal, vertical, or zoom)
	 */
	public void scrolltext(Graphics g) {
		// Every mode other than 0 and 1 falls to zoomscroll, which tells modes 2 and 3 apart.
		switch (scrollMode) {
		case 0:
			horizscroll(g);
			break;
		case 1:
			vertscroll(g);
			break;
		default:
			zoomscroll(g);
			break;
		}
	}

	/** Used for vertical scrolling text */
	public void vertscroll(Graphics g) {
		g.setFont(scrollFont);
		vertOffset += scrollSpeed;
		// Resets once the last line has passed the top; e.g. height 100 with 3 lines of 20 resets
		// after 160, when the last baseline is at -20.
		if (vertOffset > scrollHeight + scrollLines.length * lineHeight)
			vertOffset = -lineHeight;
		if (textShadow) {
			for (int i = 0; i < scrollLines.length; i++) {
				String s = scrollLines[i];
				int j = lineX[i];
				// The block rises as vertOffset grows, with each line one lineHeight below the one
				// before it.
				int k = scrollHeight - vertOffset + i * lineHeight;
				g.setColor(shadowColor);
				g.drawString(s, j + 1, k + 1);
				g.setColor(textColor);
				g.drawString(s, j, k);
			}

		} else {
			g.setColor(textColor);
			for (int l = 0; l < scrollLines.length; l++)
				g.drawString(scrollLines[l], lineX[l], scrollHeight - vertOffset + l * lineHeight);

		}
	}

	/** Used for zoomed text */
	public void zoomscroll(Graphics g) {
		String s = scrollLines[zoomLine];
		g.setFont(zoomFonts[zoomIndex]);
		FontMetrics fontmetrics = g.getFontMetrics(zoomFonts[zoomIndex]);
		// Centers the line horizontally on the area and puts the baseline a quarter of the font
		// height below the center, so the text sits near the middle.
		int i = (int) (zoomCenterX - fontmetrics.stringWidth(s) / 2.0F);
		int j = (int) (zoomCenterY + fontmetrics.getHeight() / 4F);
		if (textShadow) {
			g.setColor(shadowColor);
			g.drawString(s, i + 1, j + 1);
		}
		g.setColor(textColor);
		g.drawString(s, i, j);
		// Mode 3 shrinks and wraps to the largest font once the index reaches 1 or less; mode 2
		// grows and wraps to 0 at zoomSteps. Each wrap moves to the next line, cycling back to the
		// first.
		if (scrollMode == 3) {
			zoomIndex -= scrollSpeed;
			if (zoomIndex <= 1) {
				zoomIndex = zoomSteps - 1;
				zoomLine++;
				if (zoomLine >= scrollLines.length)
					zoomLine = 0;
			}
		} else {
			zoomIndex += scrollSpeed;
			if (zoomIndex >= zoomSteps) {
				zoomIndex = 0;
				zoomLine++;
				if (zoomLine >= scrollLines.length)
					zoomLine = 0;
			}
		}
	}

	/** Used for horizontal text */
	public void horizscroll(Graphics g) {
		g.setFont(scrollFont);
		// The bounce follows |sin(bounceAngle·π/90)|, so a bounce lasts 90 angle units;
		// bounceSpeed 3 gives 30 frames per bounce. bounceY is used only when the wave is off.
		if (bounceHeight == 0)
			bounceY = scrollY;
		else {
			bounceAngle += bounceSpeed;
			bounceY = scrollY - (int) Math.abs(bounceHeight * Math.sin((bounceAngle / 90D) * Math.PI));
		}
		// Wave text works in three passes: copy each column's band into the strip below the
		// visible area, draw the text flat in that strip, then copy each column back up to its
		// wave-shifted y.
		if (waveAmplitude != 0) {
			for (int i = 0; i < scrollWidth; i++) {
				int j = waveOffsets[wavePhase + i];
				// dy of bufferHeight - j lands the band at exactly y = bufferHeight, so the
				// background under the text travels with it.
				g.copyArea(i, j, 1, waveBandHeight, 0, bufferHeight - j);
			}

			if (textShadow) {
				g.setColor(shadowColor);
				g.drawString(scrollString, scrollX + 1, bufferHeight + textHeight + 1);
			}
			g.setColor(textColor);
			g.drawString(scrollString, scrollX, bufferHeight + textHeight);
			// waveReturn[wavePhase + i] puts column i back at waveOffsets[wavePhase + i], the same
			// band it was lifted from, now with text.
			for (int i = 0; i < scrollWidth; i++)
				g.copyArea(i, bufferHeight, 1, waveCopyHeight, 0, waveReturn[wavePhase + i]);

			// Lowering the phase shifts the wave pattern across the text between frames; adding
			// 360 keeps table indices non-negative.
			wavePhase -= waveSpeed;
			if (wavePhase < 0)
				wavePhase += 360;
		} else {
			if (textShadow) {
				g.setColor(shadowColor);
				g.drawString(scrollString, scrollX + 1, bounceY + 1);
			}
			g.setColor(textColor);
			g.drawString(scrollString, scrollX, bounceY);
		}
		// Once the whole string has passed the left edge it restarts at the right edge.
		scrollX -= scrollSpeed;
		if (scrollX < -textWidth)
			scrollX = scrollWidth;
	}

	/**
	 * This method converts a remote URL into a string. Then it correctly formats
	 * the string for displaying. (Replaces CR and LF with spaces, or splits it
	 * into lines)
	 */

	public void GetTheString(String file, int mode) {
		try {
			// Repeats the call once if it throws NoSuchMethodError.
			GetTheString1(file, mode);
		} catch (NoSuchMethodError ignored) {
			GetTheString1(file, mode);
		}
	}

	public void GetTheString1(String file, int mode) {
		try {
			// Reads the whole file named by file, relative to the document base, into memory; I/O
			// or URL errors leave scrollString and scrollLines untouched.
			URL url = new URL(getDocumentBase(), file);
			try {
				DataInputStream datainputstream = new DataInputStream(url.openStream());
				if (datainputstream != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
					byte buffer[] = new byte[512];
					int total = 0;
					boolean done = false;
					try {
						while (!done) {
							int read = datainputstream.read(buffer, 0, 512);
							if (read == -1) {
								done = true;
							} else {
								bytes.write(buffer, 0, read);
								bytes.flush();
								total += read;
							}
						}
						byte data[] = bytes.toByteArray();
						bytes.close();
						datainputstream.close();
						System.gc();
						// Mode 0 turns every CR (13) and LF (10) into a space, so the text stays
						// on one line.
						if (mode == 0) {
							for (int n = 0; n < total; n++)
								if (data[n] == 13 || data[n] == 10)
									data[n] = 32;

							try {
								// The byte-to-String constructor uses the platform charset; the
								// catch falls back to the older constructor that takes a high
								// byte.
								scrollString = new String(data);
							} catch (NoSuchMethodError ignored) {
								scrollString = new String(data, 0);
							}
						} else {
							// Counts lines: one plus one per LF, plus one more when the data does
							// not end in LF, then one is taken off. Both "a\nb" and "a\nb\n" give
							// 2 lines; empty data gives 0.
							int lineCount = 1;
							for (int n = 0; n < total; n++)
								if (data[n] == 10)
									lineCount++;
							if (total > 0 && data[total - 1] != 10)
								lineCount++;

							scrollLines = new String[lineCount - 1];
							int starts[] = new int[lineCount + 1];
							int lengths[] = new int[lineCount + 1];
							starts[0] = 0;
							int line = 0;
							byte previous = 0;
							for (int n = 0; n < total; n++) {
								byte current = data[n];
								if (current == 10) {
									// Each LF starts a new line after it; a CR just before the LF
									// is left out of the previous line's length, so CRLF and LF
									// files give the same lines.
									starts[line + 1] = n + 1;
									if (previous == 13)
										lengths[line] = (n - starts[line]) - 1;
									else
										lengths[line] = n - starts[line];
									line++;
								}
								previous = current;
							}

							// The last line runs to the end of the data.
							lengths[line] = total - starts[line];
							try {
								for (int n = 0; n < lineCount - 1; n++)
									try {
										scrollLines[n] = new String(data, starts[n], lengths[n]);
									} catch (NoSuchMethodError ignored) {
										scrollLines[n] = new String(data, 0, starts[n], lengths[n]);
									}

							} catch (StringIndexOutOfBoundsException ignored) {
								// A bad offset discards all lines, so scrollinitial leaves
								// scrolling off.
								scrollLines = null;
							}
						}
					} catch (IOException ignored) {
					}
				}
			} catch (IOException ignored) {
			}
		} catch (MalformedURLException ignored) {
		}
	}

	/**
	 * Initializes the applet, and reads in any applet tags from the HTML page. All
	 * parameters are read into variables for later use.
	 */
	public void init() {
		// Reads every setting from applet parameters in a fixed order; scrollinitial has to run
		// before the offscreen image is created, and the mode-specific blocks come last.
		toolkit = getToolkit();
		Container parent = getParent();
		// Walks up the containers to the enclosing Frame, whose cursor the handlers change.
		while (!(parent instanceof Frame))
			parent = parent.getParent();
		parentFrame = (Frame) parent;
		// The wait cursor stays until run sets the final cursor.
		parentFrame.setCursor(Frame.WAIT_CURSOR);
		appletWidth = size().width;
		appletHeight = size().height;
		bufferWidth = appletWidth;
		bufferHeight = appletHeight;

		statusText = getParameter(decode(""));
		// The required parameter's value is checked for a prefix; if it is absent or does not
		// match, showStatusForever blocks init for good.
		String s = getParameter(decode(""));
		if (s == null)
			showStatusForever();
		if (!s.startsWith(decode("")))
			showStatusForever();

		linkware = new Lware(this, decode(""));
		linkware.hide();
		String protocol;
		try {
			protocol = getDocumentBase().getProtocol();
		} catch (SecurityException ignored) {
			protocol = decode("");
		}
		String host;
		try {
			host = getDocumentBase().getHost();
		} catch (SecurityException ignored) {
			host = "";
		}
		host.toLowerCase();
		protocol.toLowerCase();
		// Any protocol other than the one compared here goes to the host checks. Otherwise, an
		// empty host, a host with the accepted prefix or the one accepted host each set registered
		// at once, as does the matched protocol itself.
		if (!protocol.equals(decode(""))) {
			if (host.length() < 1) {
				registered = true;
				scrollinitial();
				s = getParameter(decode(""));
			} else if (host.startsWith(decode(""))) {
				registered = true;
				scrollinitial();
				s = getParameter(decode(""));
			} else if (host.equals(decode(""))) {
				registered = true;
				scrollinitial();
				s = getParameter(decode(""));
			} else {
				// A host starting with the compared prefix loses its first four characters before
				// the site comparison.
				if (host.startsWith(decode("")))
					host = host.substring(4);
				int length = host.length();
				if (length > 0) {
					char chars[] = new char[length];
					host.getChars(0, length, chars, 0);
					// Every fifth character from index 0 that is '0' becomes '1'; e.g. "0abcd0"
					// becomes "1abcd1".
					for (int k = 0; k < length; k += 5)
						if (chars[k] == '0')
							chars[k] = '1';

					host = new String(chars);
				}
				// Checks the document host against the listed sites
				String sites = getParameter(decode(""));
				// The site list is split on '+'; e.g. "a+b+c" gives count 3, end offsets 1, 3 and
				// 5, and parts "a", "b" and "c".
				if (sites != null && sites.length() > 5) {
					sites.toLowerCase();
					int count = 1;
					try {
						for (int k = 0; k < sites.length(); k++)
							if (sites.charAt(k) == '+')
								count++;

					} catch (StringIndexOutOfBoundsException ignored) {
					}
					int ends[] = new int[count];
					if (count == 1) {
						ends[0] = sites.length();
					} else {
						int n = 0;
						try {
							for (int k = 0; k < sites.length(); k++)
								if (sites.charAt(k) == '+') {
									ends[n] = k;
									n++;
								}

						} catch (StringIndexOutOfBoundsException ignored) {
						}
						ends[n] = sites.length();
					}
					String parts[] = new String[count];
					int start = 0;
					for (int k = 0; k < count; k++) {
						try {
							parts[k] = sites.substring(start, ends[k]);
						} catch (StringIndexOutOfBoundsException ignored) {
						}
						start = ends[k] + 1;
					}
					// Each part is passed through linkware.dr and compared with the altered host;
					// a single match sets registered.
					for (int k = 0; k < count; k++)
						if (host.equals(linkware.dr(parts[k], 0, registered)))
							registered = true;
				}
				scrollinitial();
				s = getParameter(decode(""));
			}
		} else {
			registered = true;
			scrollinitial();
			s = getParameter(decode(""));
		}
		// Whatever branch ran above, s now holds the overlay image parameter; loading it blocks
		// until it is sized or has failed.
		if (s != null && !s.equalsIgnoreCase(decode("")))
			aniImage = loadImage(s);
		if (aniImage != null) {
			s = getParameter(decode(""));
			if (s == null)
				s = "";
			aniX = Integer.valueOf(s).intValue();
			s = getParameter(decode(""));
			if (s == null)
				s = "";
			aniY = Integer.valueOf(s).intValue();
		}
		s = getParameter(decode(""));
		if (s != null && !s.equalsIgnoreCase(decode("")))
			backgroundImage = loadImage(s);
		// A link that does not parse leaves linkUrl null, so clicks open nothing.
		s = getParameter(decode(""));
		if (s != null && !s.equalsIgnoreCase(decode("")))
			try {
				linkUrl = new URL(getDocumentBase(), s);
			} catch (MalformedURLException ignored) {
				linkUrl = null;
			}
		s = getParameter(decode(""));
		if (s != null && s.equalsIgnoreCase(decode("")))
			useTarget = true;
		frameTarget = getParameter(decode(""));
		s = getParameter(decode(""));
		if (s == null)
			s = decode("");
		// These parameters go through Integer.valueOf; then the gc interval is kept non-negative
		// and the priority inside the Thread limits.
		sleepTime = Integer.valueOf(s).intValue();
		s = getParameter(decode(""));
		String priority = getParameter(decode(""));
		gcInterval = Integer.valueOf(s).intValue();
		threadPriority = Integer.valueOf(priority).intValue();
		if (gcInterval < 0)
			gcInterval = 0;
		if (threadPriority > Thread.MAX_PRIORITY)
			threadPriority = Thread.MAX_PRIORITY;
		else if (threadPriority < Thread.MIN_PRIORITY)
			threadPriority = Thread.MIN_PRIORITY;
		// The extra waveBandHeight rows, set in scrollinitial, hold the wave strip below the
		// visible area.
		offscreenImage = createImage(appletWidth, appletHeight + waveBandHeight);
		offscreen = offscreenImage.getGraphics();
		s = getParameter(decode(""));
		if (s != null && s.equalsIgnoreCase(decode("")))
			centerHorizontal = true;
		s = getParameter(decode(""));
		if (s != null && s.equalsIgnoreCase(decode("")))
			centerVertical = true;
		xParam = getParameter(decode(""));
		// Without explicit x and y the clock is centered; the center flags override explicit
		// values too.
		if (xParam == null) {
			clockX = appletWidth / 2;
		} else {
			clockX = Integer.valueOf(xParam).intValue();
		}
		yParam = getParameter(decode(""));
		if (yParam == null) {
			clockY = appletHeight / 2;
		} else {
			clockY = Integer.valueOf(yParam).intValue();
		}
		if (centerHorizontal)
			clockX = appletWidth / 2;
		if (centerVertical)
			clockY = appletHeight / 2;

		s = getParameter(decode(""));
		if (s != null && !s.equalsIgnoreCase(decode("")))
			backgroundImage = loadImage(s);
		s = getParameter(decode(""));
		if (s != null && s.equalsIgnoreCase(decode("")))
			pauseOnClick = true;
		// Mode names are compared without case; an absent or unmatched value keeps the default
		// digital mode 1.
		s = getParameter(decode(""));
		if (s != null) {
			if (s.equalsIgnoreCase(decode("")))
				clockMode = 0;
			if (s.equalsIgnoreCase(decode("")))
				clockMode = 2;
		}
		if (clockMode == 2) {
			faceWidth = appletWidth;
			faceHeight = appletHeight;
			// Default analog radius is half the smaller side, e.g. 200×150 gives 75.
			clockRadius = Math.min(faceWidth, faceHeight) / 2;
			s = getParameter(decode(""));
			if (s != null && s.equalsIgnoreCase(decode("")))
				showTicks = false;
			s = "";
			hourOffset = Double.valueOf(s).doubleValue();
			if (hourOffset < -12D)
				hourOffset = -12D;
			if (hourOffset > 12D)
				hourOffset = 12D;
			s = getParameter(decode(""));
			if (s != null)
				clockRadius = Integer.valueOf(s).intValue();
			faceColor = parseColor(getParameter(decode("")), Color.black);
			handColor = parseColor(getParameter(decode("")), Color.white);
			s = getParameter(decode(""));
			// A shadow color is set only when shadows are requested and a shadow color parameter
			// exists.
			if (s != null && s.equalsIgnoreCase(decode("")) && getParameter(decode("")) != null)
				handShadow = parseColor(getParameter(decode("")), Color.black);

		}
		// The digital mode builds dateFormat from date parts and time parts; each separator is
		// added only between parts that are both non-empty, and a parameter decides whether date
		// or time comes first.
		if (clockMode == 1) {
			timeText = "";
			digitalBackground = parseColor(getParameter(decode("")), Color.white);
			digitalForeground = parseColor(getParameter(decode("")), Color.black);
			digitalShadow = parseColor(getParameter(decode("")), Color.gray);
			digitalFont = parseFont(getParameter(decode("")), getParameter(decode("")), getParameter(decode("")), decode(""), Font.PLAIN, 12);
			dropShadow = parseBoolean(getParameter(decode("")), false);
			String dayPart = "";
			String monthPart = "";
			String yearPart = "";
			String hourPart = "";
			String minutePart = "";
			String secondPart = "";
			dateFormat = "";
			String timeSeparator = getParameter(decode(""));
			String dateSeparator = " ";
			String setting = getParameter(decode(""));
			if (setting != null && setting.equalsIgnoreCase(decode("")))
				dayPart = "";
			setting = getParameter(decode(""));
			if (setting != null) {
				if (setting.equalsIgnoreCase(decode(""))) {
					monthPart = "";
					dateSeparator = "";
				} else if (setting.equalsIgnoreCase(decode("")))
					monthPart = "";
			}
			setting = getParameter(decode(""));
			if (setting != null) {
				if (setting.equalsIgnoreCase(decode("")))
					yearPart = "";
				else if (setting.equalsIgnoreCase(decode("")))
					yearPart = "";
			}
			boolean showAmPm = false;
			setting = getParameter(decode(""));
			if (setting != null && setting.equalsIgnoreCase(decode("")))
				showAmPm = true;
			setting = getParameter(decode(""));
			if (setting != null && setting.equalsIgnoreCase(decode("")))
				if (showAmPm)
					hourPart = "";
				else
					hourPart = "";
			setting = getParameter(decode(""));
			if (setting != null && setting.equalsIgnoreCase(decode("")))
				minutePart = "";
			setting = getParameter(decode(""));
			if (setting != null && setting.equalsIgnoreCase(decode("")))
				secondPart = "";
			// The date order parameter puts month before day or day before month; the year is
			// appended after a separator when any date part exists.
			String datePart = "";
			setting = getParameter(decode(""));
			if (setting != null) {
				if (setting.equalsIgnoreCase(decode(""))) {
					if (!monthPart.equalsIgnoreCase("") && !dayPart.equalsIgnoreCase("")) {
						datePart = monthPart + dateSeparator + dayPart;
						if (!dateSeparator.equalsIgnoreCase(""))
							datePart += "";
					} else {
						datePart = monthPart + dayPart;
						if (!dateSeparator.equalsIgnoreCase("") && !datePart.equalsIgnoreCase(""))
							datePart += "";
					}
				} else if (!monthPart.equalsIgnoreCase("") && !dayPart.equalsIgnoreCase("")) {
					datePart = dayPart + dateSeparator + monthPart;
				} else {
					datePart = dayPart + monthPart;
				}
			}
			if (!yearPart.equalsIgnoreCase("")) {
				if (!datePart.equalsIgnoreCase(""))
					datePart += dateSeparator;
				datePart += yearPart;
			}
			setting = getParameter(decode(""));
			if (setting != null && setting.equalsIgnoreCase(decode("")))
				datePart = decode("") + datePart;
			// Hour, minute and second parts are joined with timeSeparator, and the 12-hour suffix
			// is added only when an hour part exists.
			String timePart = "";
			if (!hourPart.equalsIgnoreCase(""))
				timePart = hourPart;
			if (!minutePart.equalsIgnoreCase("")) {
				if (!hourPart.equalsIgnoreCase(""))
					timePart += timeSeparator;
				timePart += minutePart;
			}
			if (!secondPart.equalsIgnoreCase("")) {
				if (!minutePart.equalsIgnoreCase(""))
					timePart += timeSeparator;
				timePart += secondPart;
			}
			if (showAmPm)
				if (!hourPart.equalsIgnoreCase(""))
					timePart += decode("");
			setting = getParameter(decode(""));
			if (setting != null) {
				if (setting.equalsIgnoreCase(decode(""))) {
					if (!datePart.equalsIgnoreCase("") && !timePart.equalsIgnoreCase(""))
						dateFormat = datePart + decode("") + timePart;
					else
						dateFormat = datePart + timePart;
				} else {
					if (!timePart.equalsIgnoreCase("") && !datePart.equalsIgnoreCase(""))
						dateFormat = timePart + decode("") + datePart;
					else
						dateFormat = timePart + datePart;
				}
			}
			xParam = getParameter(decode(""));
			yParam = getParameter(decode(""));
			// Must run before the first frame: formatDate reads monthNames, dayNames, amText and
			// pmText through the getters.
			readNames();
			// drawDigital draws in getForeground, so setting the foreground here sets the text
			// color.
			setForeground(digitalForeground);
			setBackground(digitalBackground);
			offscreen.setFont(digitalFont);
		}

		// Only the 3D mode needs the rest of the setup.
		if (clockMode != 0)
			return;

		random = new Random();
		int fps = 0;
		s = getParameter(decode(""));
		try {
			if (s != null)
				fps = Integer.parseInt(s);
		} catch (Exception ignored) {
		}
		// frameDelay is 1000/fps ms; e.g. 20 fps gives 50, and a missing, bad or non-positive
		// value gives 75.
		if (fps <= 0)
			frameDelay = 75;
		else
			frameDelay = 1000 / fps;

		getParameter(decode(""));
		// The layout parameter is read but its value is not used; layout 1 is always chosen.
		layoutMode = 1;
		int hourFormat = 1;
		s = getParameter(decode(""));
		try {
			if (s != null) {
				if (s.equalsIgnoreCase(decode("")))
					hourFormat = 1;
				if (s.equalsIgnoreCase(decode("")))
					hourFormat = 0;
			}
		} catch (Exception ignored) {
		}
		// twelveHour becomes 1 only when hourFormat is 1, which is the default, and 0 otherwise.
		twelveHour = hourFormat != 1 ? 0 : hourFormat;
		s = getParameter(decode(""));
		int scale = 0;
		try {
			if (s != null)
				scale = Integer.parseInt(s);
		} catch (Exception ignored) {
		}
		// The parameter is multiplied by 16, e.g. 10 gives 160; a missing or non-positive value
		// gives 256.
		if (scale <= 0)
			pointScale = 256;
		else
			pointScale = scale << 4;
		s = getParameter(decode(""));
		int angle = 0;
		try {
			if (s != null)
				angle = Integer.parseInt(s);
		} catch (Exception ignored) {
		}
		// Column spacing defaults to 8 degrees and is always positive, which keeps the table
		// lookups in sinOf and cosOf non-negative.
		if (angle <= 0)
			angle = 8;
		columnAngle = angle;
		s = getParameter(decode(""));
		int size = 0;
		try {
			if (s != null)
				size = Integer.parseInt(s);
		} catch (Exception ignored) {
		}
		if (size <= 0)
			size = 15;
		radius = size;
		s = getParameter(decode(""));
		int distance = 0;
		try {
			if (s != null)
				distance = Integer.parseInt(s);
		} catch (Exception ignored) {
		}
		if (distance <= 0)
			distance = 5000;
		viewDistance = distance;
		s = getParameter(decode(""));
		int value = 0;
		try {
			if (s != null)
				value = (int) new Double(s).doubleValue();
		} catch (Exception ignored) {
		}
		// Speeds are the parameter, parsed as a double and truncated to int, divided by 64, in
		// radians per frame; e.g. 32 gives 0.5. The X speed falls back to 1024, i.e. 16 per frame,
		// when its parameter is missing or bad.
		speedY = value / 64.0F;
		value = 1024;
		s = getParameter(decode(""));
		try {
			if (s != null)
				value = (int) new Double(s).doubleValue();
		} catch (Exception ignored) {
		}
		speedX = value / 64.0F;
		value = 0;
		s = getParameter(decode(""));
		try {
			if (s != null)
				value = (int) new Double(s).doubleValue();
		} catch (Exception ignored) {
		}
		speedZ = value / 64.0F;
		value = 0;
		s = getParameter(decode(""));
		try {
			if (s != null)
				value = (int) new Double(s).doubleValue();
		} catch (Exception ignored) {
		}
		angleY = value / 64.0F;
		value = 0;
		s = getParameter(decode(""));
		try {
			if (s != null)
				value = (int) new Double(s).doubleValue();
		} catch (Exception ignored) {
		}
		angleX = value / 64.0F;
		value = 0;
		s = getParameter(decode(""));
		try {
			if (s != null)
				value = (int) new Double(s).doubleValue();
		} catch (Exception ignored) {
		}
		angleZ = value / 64.0F;
		// Only 0..359 are filled; index 360 stays 0 and is never reached, because lookups use i %
		// 360.
		sinTable = new float[361];
		for (int n = 0; n < 360; n++)
			sinTable[n] = (float) (Math.sin((n / 180D) * Math.PI) * 256D);

		cosTable = new float[361];
		for (int n = 0; n < 360; n++)
			cosTable[n] = (float) (Math.cos((n / 180D) * Math.PI) * 256D);

		s = getParameter(decode(""));
		if (s != null)
			bgColor = parseHexColor(s);
		if (bgColor == null)
			bgColor = new Color(0);
		// bgColor must be set before this gradient, because every step moves toward it.
		depthColors = new Color[65];
		s = getParameter(decode(""));
		if (s != null)
			depthColors[0] = parseHexColor(s);
		if (depthColors[0] == null)
			depthColors[0] = new Color(0xff0000);
		double rgb[] = new double[3];
		double rgbStep[] = new double[3];
		rgb[0] = depthColors[0].getRed();
		rgb[1] = depthColors[0].getGreen();
		rgb[2] = depthColors[0].getBlue();
		// Each of the 64 steps moves 1/110 of the way to bgColor, so index 64 is 64/110 of the way
		// there; e.g. red 255 toward black ends near 106.
		rgbStep[0] = (bgColor.getRed() - rgb[0]) / 110D;
		rgbStep[1] = (bgColor.getGreen() - rgb[1]) / 110D;
		rgbStep[2] = (bgColor.getBlue() - rgb[2]) / 110D;
		for (int n = 1; n < 65; n++) {
			rgb[0] += rgbStep[0];
			rgb[1] += rgbStep[1];
			rgb[2] += rgbStep[2];
			depthColors[n] = new Color((int) rgb[0], (int) rgb[1], (int) rgb[2]);
		}

		// Fixed-size arrays shared by buildPoints, rotatePoints and drawPoints.
		projX = new int[MAX_POINTS];
		projY = new int[MAX_POINTS];
		projZ = new int[MAX_POINTS];
		drawOrder = new int[MAX_POINTS];
		pointX = new float[MAX_POINTS];
		pointY = new int[MAX_POINTS];
		pointZ = new float[MAX_POINTS];
		// With the default scale 256 this is 30720, so a dot at depth 5000 is 6 pixels wide.
		dotSizeFactor = pointScale * 120;
		// Any twelveHour value other than 0 or 1 falls back to 24-hour with 40 columns.
		switch (twelveHour) {
		case 0:
			columnCount = 40;
			break;

		case 1:
			columnCount = 51;
			break;

		default:
			twelveHour = 0;
			columnCount = 40;
			break;
		}
		// Under layout 1 depthStep becomes radius << 8, the cylinder radius in the same units as
		// pointX (radius times the ×256 sine table).
		switch (layoutMode) {
		case 0:
			break;

		case 1:
			depthStep = radius << 8;
			break;

		case 2:
			depthStep = pointScale * columnCount;
			break;

		default:
			layoutMode = 1;
			depthStep = radius << 8;
			break;
		}
		// depthBase is the nearest expected depth; dividing depthStep by 32 makes the 2·depthStep
		// range around viewDistance span color indices 0..64. Defaults give step 3840, then 120,
		// and base 1160.
		depthBase = viewDistance - depthStep;
		depthStep /= 32;
		// Runs once per init, moving pattern rows 0..6 to -3..3 so the digits are centered on y =
		// 0.
		shiftPatterns();
	}

	/**
	 * Reads s as a hex RGB value; null is returned for text that does not parse, and the caller
	 * then uses its default.
	 */
	private Color parseHexColor(String s) {
		try {
			int rgb = Integer.parseInt(s, 16);
			return new Color(rgb);
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	private synchronized void drawPoints(Graphics g) {
		// Points are drawn in drawOrder, farthest first, as perspective-scaled dots at least 3
		// pixels wide centered on their projected position.
		for (int i = 0; i < pointCount; i++) {
			int index = drawOrder[i];
			int size = dotSizeFactor / projZ[index];
			if (size < 3)
				size = 3;
			// Perspective divide with a factor of 128: projX 1000 at depth 5000 lands 25 pixels
			// right of clockX.
			int px = clockX + ((projX[index] << 7) / projZ[index]) - (size >> 1);
			int py = clockY + ((projY[index] << 7) / projZ[index]) - (size >> 1);
			// Depth picks the shade; with the defaults a dot at depth 5000 uses color (5000 -
			// 1160) / 120 = 32.
			g.setColor(depthColors[(projZ[index] - depthBase) / depthStep]);
			g.fillOval(px, py, size, size);
		}

	}

	private float sinOf(int i) {
		// Expects a non-negative angle in degrees; % 360 wraps larger angles into the table.
		return sinTable[i % 360];
	}

	private float cosOf(int i) {
		return cosTable[i % 360];
	}

	private void shiftPatterns() {
		// Lowers every even-index entry of each of the 12 rows by 3; those are the row values of
		// the (column, row) pairs, which buildPoints uses for y.
		int j = 0;
		do {
			for (int i = 2; i <= digitPatterns[j][0]; i += 2)
				digitPatterns[j][i] -= 3;

		} while (++j < 12);
	}

	private synchronized void rotatePoints() {
		// Points are rebuilt only when the second changes, so the digit model changes once a
		// second while rotation advances every frame.
		currentDate.setTime(System.currentTimeMillis());
		if (currentDate.getSeconds() != seconds) {
			seconds = currentDate.getSeconds();
			minutes = currentDate.getMinutes();
			hours = currentDate.getHours();
			buildPoints();
		}
		angleX += speedX;
		angleY += speedY;
		angleZ += speedZ;
		float ax = angleX;
		float ay = angleY;
		float az = angleZ;
		// Builds a rotation matrix from the three accumulated angles and applies it to each point;
		// adding viewDistance pushes the model away, so projZ stays positive while the model is
		// smaller than viewDistance.
		float xx = (float) (Math.cos(ax) * Math.cos(az) + Math.sin(ax) * Math.sin(ay) * Math.sin(az));
		float xy = (float) (Math.cos(ay) * Math.sin(az));
		float xz = (float) (Math.cos(ax) * Math.sin(ay) * Math.sin(az) - Math.sin(ax) * Math.cos(az));
		float yx = (float) (Math.sin(ax) * Math.sin(ay) * Math.cos(az) - Math.sin(az) * Math.cos(ax));
		float yy = (float) (Math.cos(ay) * Math.cos(az));
		float yz = (float) (Math.sin(ax) * Math.sin(az) + Math.cos(ax) * Math.sin(ay) * Math.cos(az));
		float zx = (float) (Math.sin(ax) * Math.cos(ay));
		float zy = (float) -Math.sin(ay);
		float zz = (float) (Math.cos(ax) * Math.cos(ay));
		for (int i = 0; i < pointCount; i++) {
			projX[i] = (int) (pointX[i] * xx + pointY[i] * xy + pointZ[i] * xz);
			projY[i] = (int) (pointX[i] * yx + pointY[i] * yy + pointZ[i] * yz);
			projZ[i] = (int) (pointX[i] * zx + pointY[i] * zy + pointZ[i] * zz + viewDistance);
		}

		// Exchange sort of drawOrder by descending depth, farthest first; O(n²), but n is at most
		// 143.
		for (int j = 0; j < pointCount - 1; j++) {
			for (int l = j + 1; l < pointCount; l++)
				if (projZ[drawOrder[l]] > projZ[drawOrder[j]]) {
					int k = drawOrder[l];
					drawOrder[l] = drawOrder[j];
					drawOrder[j] = k;
				}

		}

	}

	public anclock() {
		// Glyph table: each row's first value is the count of values that follow, read as (column,
		// row) pairs.
		digitPatterns = new int[][] {
				{ 38, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 1, 0, 1, 4, 1, 6, 2, 0, 2, 3, 2, 6, 3, 0, 3, 2, 3, 6, 4, 1, 4, 2,
						4, 3, 4, 4, 4, 5 },
				{ 20, 1, 1, 1, 6, 2, 0, 2, 1, 2, 2, 2, 3, 2, 4, 2, 5, 2, 6, 3, 6 },
				{ 28, 0, 1, 0, 6, 1, 0, 1, 5, 1, 6, 2, 0, 2, 4, 2, 6, 3, 0, 3, 3, 3, 6, 4, 1, 4, 2, 4, 6 },
				{ 28, 0, 0, 0, 5, 1, 0, 1, 6, 2, 0, 2, 2, 2, 6, 3, 0, 3, 1, 3, 3, 3, 6, 4, 0, 4, 4, 4, 5 },
				{ 28, 0, 3, 0, 4, 1, 2, 1, 4, 2, 1, 2, 4, 3, 0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3, 6, 4, 4 },
				{ 34, 0, 0, 0, 1, 0, 2, 0, 5, 1, 0, 1, 2, 1, 6, 2, 0, 2, 2, 2, 6, 3, 0, 3, 2, 3, 6, 4, 0, 4, 3, 4, 4,
						4, 5 },
				{ 30, 0, 2, 0, 3, 0, 4, 0, 5, 1, 1, 1, 3, 1, 6, 2, 0, 2, 3, 2, 6, 3, 0, 3, 3, 3, 6, 4, 4, 4, 5 },
				{ 22, 0, 0, 1, 0, 1, 4, 1, 5, 1, 6, 2, 0, 2, 3, 3, 0, 3, 2, 4, 0, 4, 1 },
				{ 34, 0, 1, 0, 2, 0, 4, 0, 5, 1, 0, 1, 3, 1, 6, 2, 0, 2, 3, 2, 6, 3, 0, 3, 3, 3, 6, 4, 1, 4, 2, 4, 4,
						4, 5 },
				{ 30, 0, 1, 0, 2, 1, 0, 1, 3, 1, 6, 2, 0, 2, 3, 2, 6, 3, 0, 3, 3, 3, 5, 4, 1, 4, 2, 4, 3, 4, 4 },
				{ 50, 0, 3, 0, 4, 0, 5, 0, 6, 1, 2, 1, 4, 2, 2, 2, 4, 3, 3, 3, 4, 3, 5, 3, 6, 5, 2, 5, 3, 5, 4, 5, 5,
						5, 6, 6, 3, 7, 4, 8, 3, 9, 2, 9, 3, 9, 4, 9, 5, 9, 6 },
				{ 46, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 1, 2, 1, 4, 2, 2, 2, 4, 3, 3, 5, 2, 5, 3, 5, 4, 5, 5, 5, 6, 6, 3,
						7, 4, 8, 3, 9, 2, 9, 3, 9, 4, 9, 5, 9, 6 } };

		labelFont = new Font(decode(""), Font.BOLD, 16);
		cachedY = -1;
		cachedX = -1;
		// Final field assigned here; drawAnalog multiplies hourOffset by it.
		millisPerHour = 3600000L;
		currentDate = new Date();
	}

	public void run() {
		// The thread priority comes from init; the animation check runs once, before the first
		// frame, so prepaniframe knows whether to wait for frames.
		Thread.currentThread().setPriority(threadPriority);
		showStatus("");
		System.gc();
		lastSync = System.currentTimeMillis();
		if (aniImage != null && !animatedGif)
			animatedGif = CheckAniGIF();
		if (linkUrl != null)
			parentFrame.setCursor(Frame.HAND_CURSOR);
		else
			parentFrame.setCursor(Frame.DEFAULT_CURSOR);
		// Calls linkware.dr with the registered flag before the loop starts; its result is not
		// used here.
		linkware.dr(decode(""), 1, registered);
		// Loops only while this thread is still runner; stop clears runner, ending the loop after
		// the current frame.
		while (runner == Thread.currentThread()) {
			// Counts frames and runs gc every gcInterval frames, then restarts the count.
			if (++frameCount == gcInterval) {
				System.gc();
				frameCount = 0;
			}
			if (clockMode == 0)
				run_clock3d();
			else if (clockMode == 1)
				drawDigital();
			else if (clockMode == 2)
				drawAnalog();
			repaint();
			waitsync();
		}
	}

	// Builds the 3D points of the digits for the current time
	private void buildPoints() {
		// Fills pointX, pointY and pointZ with one point per pattern pair for each digit of hours,
		// minutes and seconds, plus colon dots, then resets drawOrder to identity for rotatePoints
		// to sort.
		int j = 0;
		int pm = 0;
		// 12-hour conversion: 0 becomes 12 with pm 0, 12 sets pm 1, and 13..23 lose 12 with pm 1;
		// e.g. 15 gives 3 with pm 1.
		if (twelveHour == 1) {
			if (hours == 12)
				pm = 1;
			if (hours == 0) {
				hours = 12;
				pm = 0;
			}
			if (hours > 12) {
				hours -= 12;
				pm = 1;
			}
		}
		switch (layoutMode) {
		case 0:
			j = buildCircularPoints(j, pm);
			break;

		case 1: {
			int angle = 0;
			// The tens digit picks the pattern row; each pair's column becomes an angle around the
			// cylinder and its row becomes the height.
			int digit = hours / 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = digitPatterns[digit][n + 1] * pointScale;
				pointX[j] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
				pointZ[j] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
				j++;
			}

			// Each digit advances 6 columns and each colon slot 8; with 8° columns, hour units
			// start at 48°, the colon sits at 96°, and minute tens start at 112°.
			angle += 6 * columnAngle;
			digit = hours % 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = digitPatterns[digit][n + 1] * pointScale;
				pointX[j] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
				pointZ[j] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
				j++;
			}

			// The two colon dots share one angle, one above the center row and one below.
			pointY[j] = -pointScale;
			pointX[j] = radius * sinOf(angle + 6 * columnAngle);
			pointZ[j] = -radius * cosOf(angle + 6 * columnAngle);
			j++;
			pointY[j] = pointScale;
			pointX[j] = radius * sinOf(angle + 6 * columnAngle);
			pointZ[j] = -radius * cosOf(angle + 6 * columnAngle);
			j++;
			angle += 8 * columnAngle;
			digit = minutes / 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = digitPatterns[digit][n + 1] * pointScale;
				pointX[j] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
				pointZ[j] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
				j++;
			}

			angle += 6 * columnAngle;
			digit = minutes % 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = digitPatterns[digit][n + 1] * pointScale;
				pointX[j] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
				pointZ[j] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
				j++;
			}

			pointY[j] = pointScale;
			pointX[j] = radius * sinOf(angle + 6 * columnAngle);
			pointZ[j] = -radius * cosOf(angle + 6 * columnAngle);
			j++;
			pointY[j] = -pointScale;
			pointX[j] = radius * sinOf(angle + 6 * columnAngle);
			pointZ[j] = -radius * cosOf(angle + 6 * columnAngle);
			j++;
			angle += 8 * columnAngle;
			digit = seconds / 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = digitPatterns[digit][n + 1] * pointScale;
				pointX[j] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
				pointZ[j] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
				j++;
			}

			angle += 6 * columnAngle;
			digit = seconds % 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = digitPatterns[digit][n + 1] * pointScale;
				pointX[j] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
				pointZ[j] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
				j++;
			}

			// pm picks pattern row 10 or 11 for the extra 12-hour glyph.
			if (twelveHour == 1) {
				angle += 6 * columnAngle;
				digit = pm + 10;
				for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
					pointY[j] = digitPatterns[digit][n + 1] * pointScale;
					pointX[j] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
					pointZ[j] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
					j++;
				}

			}
			break;
		}

		case 2: {
			// Layout 2 starts at a column offset that centers columnCount columns around 0.
			int offset = -(columnCount / 2) + 1;
			int digit = hours / 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = (digitPatterns[digit][n] + offset) * pointScale;
				pointZ[j] = (float) (pointScale * digitPatterns[digit][n + 1] * Math.sin((offset + digitPatterns[digit][n]) * columnAngle));
				pointX[j] = (float) -(pointScale * digitPatterns[digit][n + 1] * Math.cos((offset + digitPatterns[digit][n]) * columnAngle));
				j++;
			}

			offset += 6;
			digit = hours % 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = (digitPatterns[digit][n] + offset) * pointScale;
				pointZ[j] = (float) (pointScale * digitPatterns[digit][n + 1] * Math.sin((offset + digitPatterns[digit][n]) * columnAngle));
				pointX[j] = (float) -(pointScale * digitPatterns[digit][n + 1] * Math.cos((offset + digitPatterns[digit][n]) * columnAngle));
				j++;
			}

			pointY[j] = (offset + 6) * pointScale;
			pointZ[j] = (float) -(pointScale * Math.sin((offset + 6) * columnAngle));
			pointX[j] = (float) (pointScale * Math.cos((offset + 6) * columnAngle));
			j++;
			pointY[j] = (offset + 6) * pointScale;
			pointZ[j] = (float) (pointScale * Math.sin((offset + 6) * columnAngle));
			pointX[j] = (float) -(pointScale * Math.cos((offset + 6) * columnAngle));
			j++;
			offset += 8;
			digit = minutes / 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = (digitPatterns[digit][n] + offset) * pointScale;
				pointZ[j] = (float) (pointScale * digitPatterns[digit][n + 1] * Math.sin((offset + digitPatterns[digit][n]) * columnAngle));
				pointX[j] = (float) -(pointScale * digitPatterns[digit][n + 1] * Math.cos((offset + digitPatterns[digit][n]) * columnAngle));
				j++;
			}

			offset += 6;
			digit = minutes % 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = (digitPatterns[digit][n] + offset) * pointScale;
				pointZ[j] = (float) (pointScale * digitPatterns[digit][n + 1] * Math.sin((offset + digitPatterns[digit][n]) * columnAngle));
				pointX[j] = (float) -(pointScale * digitPatterns[digit][n + 1] * Math.cos((offset + digitPatterns[digit][n]) * columnAngle));
				j++;
			}

			pointY[j] = (offset + 6) * pointScale;
			pointZ[j] = (float) -(pointScale * Math.sin((offset + 6) * columnAngle));
			pointX[j] = (float) (pointScale * Math.cos((offset + 6) * columnAngle));
			j++;
			pointY[j] = (offset + 6) * pointScale;
			pointZ[j] = (float) (pointScale * Math.sin((offset + 6) * columnAngle));
			pointX[j] = (float) -(pointScale * Math.cos((offset + 6) * columnAngle));
			j++;
			offset += 8;
			digit = seconds / 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = (digitPatterns[digit][n] + offset) * pointScale;
				pointZ[j] = (float) (pointScale * digitPatterns[digit][n + 1] * Math.sin((offset + digitPatterns[digit][n]) * columnAngle));
				pointX[j] = (float) -(pointScale * digitPatterns[digit][n + 1] * Math.cos((offset + digitPatterns[digit][n]) * columnAngle));
				j++;
			}

			offset += 6;
			digit = seconds % 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[j] = (digitPatterns[digit][n] + offset) * pointScale;
				pointZ[j] = (float) (pointScale * digitPatterns[digit][n + 1] * Math.sin((offset + digitPatterns[digit][n]) * columnAngle));
				pointX[j] = (float) -(pointScale * digitPatterns[digit][n + 1] * Math.cos((offset + digitPatterns[digit][n]) * columnAngle));
				j++;
			}

			if (twelveHour == 1) {
				offset += 6;
				digit = pm + 10;
				for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
					pointY[j] = (digitPatterns[digit][n] + offset) * pointScale;
					pointZ[j] = (float) (pointScale * digitPatterns[digit][n + 1] * Math.sin((offset + digitPatterns[digit][n]) * columnAngle));
					pointX[j] = (float) -(pointScale * digitPatterns[digit][n + 1] * Math.cos((offset + digitPatterns[digit][n]) * columnAngle));
					j++;
				}

			}
			break;
		}

		default:
			break;
		}
		// pointCount marks how many entries in the arrays are valid for this second.
		pointCount = j;
		for (int k2 = 0; k2 < pointCount; k2++)
			drawOrder[k2] = k2;

	}

	private int buildCircularPoints(int start, int pm) {
		// Fills the same points as layout 1 of buildPoints, starting at index start, and returns
		// the next free index.
		int index = start;
		int angle = 0;
		int digit = hours / 10;
		for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
			pointY[index] = digitPatterns[digit][n + 1] * pointScale;
			pointX[index] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
			pointZ[index] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
			index++;
		}

		angle += 6 * columnAngle;
		digit = hours % 10;
		for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
			pointY[index] = digitPatterns[digit][n + 1] * pointScale;
			pointX[index] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
			pointZ[index] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
			index++;
		}

		pointY[index] = -pointScale;
		pointX[index] = radius * sinOf(angle + 6 * columnAngle);
		pointZ[index] = -radius * cosOf(angle + 6 * columnAngle);
		index++;
		pointY[index] = pointScale;
		pointX[index] = radius * sinOf(angle + 6 * columnAngle);
		pointZ[index] = -radius * cosOf(angle + 6 * columnAngle);
		index++;
		angle += 8 * columnAngle;
		digit = minutes / 10;
		for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
			pointY[index] = digitPatterns[digit][n + 1] * pointScale;
			pointX[index] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
			pointZ[index] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
			index++;
		}

		angle += 6 * columnAngle;
		digit = minutes % 10;
		for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
			pointY[index] = digitPatterns[digit][n + 1] * pointScale;
			pointX[index] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
			pointZ[index] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
			index++;
		}

		pointY[index] = pointScale;
		pointX[index] = radius * sinOf(angle + 6 * columnAngle);
		pointZ[index] = -radius * cosOf(angle + 6 * columnAngle);
		index++;
		pointY[index] = -pointScale;
		pointX[index] = radius * sinOf(angle + 6 * columnAngle);
		pointZ[index] = -radius * cosOf(angle + 6 * columnAngle);
		index++;
		angle += 8 * columnAngle;
		digit = seconds / 10;
		for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
			pointY[index] = digitPatterns[digit][n + 1] * pointScale;
			pointX[index] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
			pointZ[index] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
			index++;
		}

		angle += 6 * columnAngle;
		digit = seconds % 10;
		for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
			pointY[index] = digitPatterns[digit][n + 1] * pointScale;
			pointX[index] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
			pointZ[index] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
			index++;
		}

		if (twelveHour == 1) {
			angle += 6 * columnAngle;
			digit = pm + 10;
			for (int n = 1; n <= digitPatterns[digit][0]; n += 2) {
				pointY[index] = digitPatterns[digit][n + 1] * pointScale;
				pointX[index] = radius * sinOf(angle + digitPatterns[digit][n] * columnAngle);
				pointZ[index] = -radius * cosOf(angle + digitPatterns[digit][n] * columnAngle);
				index++;
			}

		}
		return index;
	}

	/** Draws one frame of the 3D clock */
	public void run_clock3d() {
		// While paused the offscreen image keeps the last frame, which paint goes on showing.
		if (!paused) {
			offscreen.setColor(bgColor);
			offscreen.fillRect(0, 0, bufferWidth, bufferHeight);
			if (backgroundImage != null)
				offscreen.drawImage(backgroundImage, 0, 0, this);
			rotatePoints();
			drawPoints(offscreen);
			if (scrollEnabled)
				scrolltext(offscreen);
			if (aniImage != null)
				prepaniframe();
		}
	}

	public void paint(Graphics g) {
		// Copies the finished frame; all drawing happens in the render thread on offscreen.
		g.drawImage(offscreenImage, 0, 0, this);
	}

	public String getHour(Date date) {
		// 13..23 become 1..11, 1..12 stay as they are, and 0 returns a fixed string.
		if (date.getHours() > 12)
			return String.valueOf(date.getHours() - 12);
		if (date.getHours() != 0)
			return String.valueOf(date.getHours());
		else
			return decode("");

	}

	public String getYear(Date date) {
		// Date.getYear counts from 1900, so 2024 gives 124, shown as "24"; 2005 gives "5" and 1999
		// gives "99".
		if (date.getYear() >= 100) {
			int year = date.getYear() - 100;
			if (year < 10)
				return "" + year;
			else
				return String.valueOf(date.getYear() - 100);
		} else {
			return String.valueOf(date.getYear());
		}
	}

	public String getDay(Date date) {
		// Day of the month, 1..31, without padding.
		return String.valueOf(date.getDate());
	}

	/** This method formats the date into a readable form. */
	public void formatDate() {
		// Rebuilds timeText from dateFormat: d, D, m, M, y, Y, h, H, n, s and p insert date fields
		// unless a backslash comes just before them, and a backslash itself is never copied.
		timeText = "";
		char previous = ' ';
		long millis = System.currentTimeMillis();
		Date date = new Date(millis);
		for (int i = 0; i < dateFormat.length(); i++) {
			char current = dateFormat.charAt(i);
			// E.g. "h:n" at 14:05 gives "2:5", while "\h" gives a literal "h".
			if (current == 'd' && previous != '\\')
				timeText += getDay(date);
			else if (current == 'D' && previous != '\\')
				timeText += getDayName(date);
			else if (current == 'm' && previous != '\\')
				timeText += getMonth(date);
			else if (current == 'M' && previous != '\\')
				timeText += getMonthName(date);
			else if (current == 'y' && previous != '\\')
				timeText += getYear(date);
			else if (current == 'Y' && previous != '\\')
				timeText += getLongYear(date);
			else if (current == 'h' && previous != '\\')
				timeText += getHour(date);
			else if (current == 'H' && previous != '\\')
				timeText += getHourMil(date);
			else if (current == 'n' && previous != '\\')
				timeText += "" + getMinute(date);
			else if (current == 's' && previous != '\\')
				timeText += "" + getSecond(date);
			else if (current == 'p' && previous != '\\')
				timeText += "" + getPM(date);
			else if (current == '\\' && previous == '\\')
				timeText += "";
			else if (current != '\\')
				timeText += current;
			// previous tracks the raw character, so a backslash affects only the character right
			// after it.
			previous = current;
		}

	}

	public String getMinute(Date date) {
		// Returns the minute as a decimal number without padding; 7 gives "7".
		if (date.getMinutes() > 9)
			return String.valueOf(date.getMinutes());
		else
			return "" + date.getMinutes();

	}

	public String getMonth(Date date) {
		// Date.getMonth is 0-based, so one is added; March gives "3".
		return String.valueOf(date.getMonth() + 1);
	}

	private Font parseFont(String fontName, String styleName, String sizeText, String defaultName, int defaultStyle, int defaultSize) {
		int style;
		int size;
		String name;
		// Known names are replaced with their mapped font name, other names pass through, and null
		// uses defaultName; the style and size fall back to their defaults when missing or
		// unparseable.
		if (fontName == null)
			name = defaultName;
		else if (fontName.equalsIgnoreCase(decode("")))
			name = decode("");
		else if (fontName.equalsIgnoreCase(decode("")))
			name = decode("");
		else if (fontName.equalsIgnoreCase(decode("")))
			name = decode("");
		else if (fontName.equalsIgnoreCase(decode("")))
			name = decode("");
		else
			name = fontName;
		if (styleName == null)
			style = defaultStyle;
		else if (styleName.equalsIgnoreCase(decode("")))
			style = Font.PLAIN;
		else if (styleName.equalsIgnoreCase(decode("")))
			style = Font.BOLD;
		else if (styleName.equalsIgnoreCase(decode("")))
			style = Font.ITALIC;
		else if (styleName.equalsIgnoreCase(decode("")))
			style = Font.BOLD | Font.ITALIC;
		else
			style = defaultStyle;
		try {
			size = (new Integer(sizeText)).intValue();
		} catch (Exception ignored) {
			size = defaultSize;
		}
		return new Font(name, style, size);
	}

	public String getLongYear(Date date) {
		// Builds the year from getYear minus 100 for years 2000 and later, or getYear itself
		// before then, with a fixed string put in front.
		if (date.getYear() >= 100) {
			int year = date.getYear() - 100;
			if (year < 10)
				return decode("") + year;
			else if (year >= 10 && year < 100)
				return decode("") + year;
			else
				return "" + year;
		} else {
			return decode("") + date.getYear();
		}
	}

	public String getPM(Date date) {
		// Hours 12..23 give pmText and 0..11 amText, both from readNames.
		if (date.getHours() >= 12)
			return pmText;
		else
			return amText;
	}

	private Color parseColor(String s, Color defaultColor) {
		Color result;
		// Hex RGB, e.g. "ff8000" gives (255, 128, 0); null or bad text gives defaultColor.
		if (s == null) {
			result = defaultColor;
		} else {
			try {
				result = new Color(Integer.parseInt(s, 16));
			} catch (NumberFormatException ignored) {
				result = defaultColor;
			}
		}
		return result;
	}

	private int parseInt(String s, int defaultValue) {
		// Parses decimal text, returning defaultValue for null or text that does not parse.
		if (s == null)
			return defaultValue;
		int value = defaultValue;
		try {
			value = Integer.parseInt(s, 10);
		} catch (Exception ignored) {
		}
		return value;
	}

	private boolean parseBoolean(String s, boolean defaultValue) {
		boolean result;
		// null gives defaultValue; otherwise only a case-insensitive match of the compared word
		// gives true.
		if (s == null)
			result = defaultValue;
		else if (s.equalsIgnoreCase(decode("")))
			result = true;
		else
			result = false;
		return result;
	}

	public String getSecond(Date date) {
		// Seconds as a decimal number without padding.
		if (date.getSeconds() > 9)
			return String.valueOf(date.getSeconds());
		else
			return "" + date.getSeconds();

	}

	public String getHourMil(Date date) {
		// 24-hour value 0..23 without padding.
		return String.valueOf(date.getHours());
	}

	public String getDayName(Date date) {
		// Date.getDay is 0..6 and indexes the seven names from readNames.
		return dayNames[date.getDay()];
	}

	public String getMonthName(Date date) {
		// Date.getMonth is 0..11 and indexes the twelve names from readNames.
		return monthNames[date.getMonth()];
	}

	// Reads the comma separated month names, day names and AM/PM texts
	private void readNames() {
		// Splits three comma-separated parameters into 12 month names, 7 day names and the AM/PM
		// pair by recording comma positions and cutting between them.
		int commas[] = new int[12];
		String s = getParameter(decode(""));
		if (s == null)
			s = "";
		int j = 0;
		try {
			for (int i = 0; i < s.length(); i++)
				if (s.charAt(i) == ',') {
					commas[j] = i;
					j++;
				}

		} catch (StringIndexOutOfBoundsException ignored) {
		}
		// The end of the string closes the last name; slots after it stay 0.
		commas[j] = s.length();
		monthNames = new String[12];
		int k = 0;
		for (int l = 0; l < 12; l++) {
			try {
				// For "Jan,Feb" this gives "Jan" and "Feb"; later slots try substring(8, 0) and
				// then substring(1, 0), which throw and are skipped, so those names stay null.
				monthNames[l] = s.substring(k, commas[l]);
			} catch (StringIndexOutOfBoundsException ignored) {
			}
			k = commas[l] + 1;
		}

		commas = new int[7];
		s = getParameter(decode(""));
		if (s == null)
			s = "";
		j = 0;
		try {
			for (int i = 0; i < s.length(); i++)
				if (s.charAt(i) == ',') {
					commas[j] = i;
					j++;
				}

		} catch (StringIndexOutOfBoundsException ignored) {
		}
		commas[j] = s.length();
		dayNames = new String[7];
		k = 0;
		for (int l = 0; l < 7; l++) {
			try {
				dayNames[l] = s.substring(k, commas[l]);
			} catch (StringIndexOutOfBoundsException ignored) {
			}
			k = commas[l] + 1;
		}

		commas = new int[2];
		s = getParameter(decode(""));
		if (s == null)
			s = "";
		j = 0;
		try {
			for (int i = 0; i < s.length(); i++)
				if (s.charAt(i) == ',') {
					commas[j] = i;
					j++;
				}

		} catch (StringIndexOutOfBoundsException ignored) {
		}
		commas[j] = s.length();
		String parts[] = new String[2];
		k = 0;
		for (int l = 0; l < 2; l++) {
			try {
				parts[l] = s.substring(k, commas[l]);
			} catch (StringIndexOutOfBoundsException ignored) {
			}
			k = commas[l] + 1;
		}

		// The first part becomes the AM text and the second the PM text.
		amText = parts[0];
		pmText = parts[1];
	}

	void drawDigital() {
		// Rebuilds the text first, so the centering below measures this frame's width.
		formatDate();
		offscreen.setFont(digitalFont);
		int i, j;
		if (!centerHorizontal)
			i = clockX;
		else
			i = (appletWidth - offscreen.getFontMetrics().stringWidth(timeText)) / 2;
		// Vertical centering puts the baseline at half the height plus the font's maximum descent.
		if (!centerVertical)
			j = clockY;
		else
			j = appletHeight / 2 + offscreen.getFontMetrics().getMaxDescent();

		offscreen.setColor(digitalBackground);
		// Clears the full applet before the optional background image, drop shadow at (+1, +1) and
		// text are drawn.
		offscreen.fillRect(0, 0, size().width, size().height);
		if (backgroundImage != null)
			offscreen.drawImage(backgroundImage, 0, 0, this);
		if (dropShadow) {
			offscreen.setColor(digitalShadow);
			offscreen.drawString(timeText, i + 1, j + 1);
		}
		offscreen.setColor(getForeground());
		offscreen.drawString(timeText, i, j);
		if (scrollEnabled)
			scrolltext(offscreen);
		if (aniImage != null)
			prepaniframe();
	}

	void setupAnalog(int x, int y, int size, Color hands, Color face) {
		// x and y are not read; the center comes from clockX and clockY or the applet center.
		if (!centerHorizontal)
			handCenterX = clockX;
		else
			handCenterX = appletWidth / 2;
		if (!centerVertical)
			handCenterY = clockY;
		else
			handCenterY = appletHeight / 2;
		faceRadius = size;
		drawColor = hands;
		fillColor = face;
		// Hand sizes scale with the radius: 50 gives second 44, minute 42, hour 32, and polygon
		// bases of 33 and 22.
		secondLength = (int) (0.88D * faceRadius);
		minuteLength = (int) (0.85D * faceRadius);
		hourLength = (int) (0.65D * faceRadius);
		minuteBase = (int) (0.8D * minuteLength);
		hourBase = (int) (0.7D * hourLength);
	}

	void drawTicks(Graphics g) {
		// A tick every 6°, 60 in all; every fifth, at multiples of 30°, is longer and has shorter
		// lines at ±1° beside it.
		for (int i = 0; i < 360; i += 6)
			if (i % 30 == 0)
			{
				drawRadialLine(g, i - 1, faceRadius - 6, faceRadius - 2);
				drawRadialLine(g, i, faceRadius - 8, faceRadius);
				drawRadialLine(g, i + 1, faceRadius - 6, faceRadius - 2);
			} else {
				drawRadialLine(g, i, faceRadius - 4, faceRadius);
			}
	}

	void drawHands(Graphics g, Date date) {
		// Converts the time into degree angles from the top; the hour also moves half a degree per
		// minute, so 3:30 gives -90 + 90 + 15 = 15.
		secondAngle = -90 + date.getSeconds() * 6;
		minuteAngle = -90 + date.getMinutes() * 6;
		hourAngle = -90 + date.getHours() * 30;
		hourAngle += date.getMinutes() * 6 / 12;
		g.setColor(fillColor);

		// A minute change fills a disc of second-hand radius with the face color when there is no
		// background image; otherwise the previous second hand is drawn again.
		if (minuteAngle != lastMinuteAngle) {
			if (backgroundImage == null)
				g.fillOval(handCenterX - secondLength, handCenterY - secondLength, 2 * secondLength, 2 * secondLength);
		} else if (backgroundImage == null)
			drawSecondHand(g, lastSecondAngle);
		// Second, minute, then hour, so the hour hand ends up on top; the angles are stored
		// afterwards for the next comparison.
		drawSecondHand(g, secondAngle);
		drawMinuteHand(g, minuteAngle);
		drawHourHand(g, hourAngle);
		lastSecondAngle = secondAngle;
		lastMinuteAngle = minuteAngle;
	}

	void drawSecondHand(Graphics g, int angle) {
		// The second hand is a single line from the center to secondLength.
		drawRadialLine(g, angle, 0, secondLength);
	}

	void drawMinuteHand(Graphics g, int angle) {
		// Minute hands have 3° side corners and hour hands 6°, so the hour hand looks wider.
		drawHand(g, angle, 3, minuteLength, minuteBase);
	}

	void drawHourHand(Graphics g, int angle) {
		drawHand(g, angle, 6, hourLength, hourBase);
	}

	void drawRadialLine(Graphics g, int angle, int from, int to) {
		// Draws a line along angle between radii from and to, with a 1-pixel shadow offset down
		// and right first when handShadow is set.
		int x1 = handCenterX + (int) (from * Math.cos(angle * degToRad));
		int y1 = handCenterY + (int) (from * Math.sin(angle * degToRad));
		int x2 = handCenterX + (int) (to * Math.cos(angle * degToRad));
		int y2 = handCenterY + (int) (to * Math.sin(angle * degToRad));
		if (handShadow != null) {
			g.setColor(handShadow);
			g.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
		}
		g.setColor(drawColor);
		g.drawLine(x1, y1, x2, y2);
	}

	void drawHand(Graphics g, int angle, int halfAngle, int length, int base) {
		// The hand is a quadrilateral of center, one side corner at base, the tip at length and
		// the other side corner; the shadow copy is offset by (1, 1) and filled first.
		Polygon polygon = new Polygon();
		Polygon shadow = new Polygon();
		if (handShadow != null)
			shadow.addPoint(handCenterX + 1, handCenterY + 1);
		polygon.addPoint(handCenterX, handCenterY);
		int x1 = handCenterX + (int) (base * Math.cos((angle - halfAngle) * degToRad));
		int y1 = handCenterY + (int) (base * Math.sin((angle - halfAngle) * degToRad));
		if (handShadow != null)
			shadow.addPoint(x1 + 1, y1 + 1);
		polygon.addPoint(x1, y1);
		int x2 = handCenterX + (int) (length * Math.cos(angle * degToRad));
		int y2 = handCenterY + (int) (length * Math.sin(angle * degToRad));
		if (handShadow != null)
			shadow.addPoint(x2 + 1, y2 + 1);
		polygon.addPoint(x2, y2);
		x1 = handCenterX + (int) (base * Math.cos((angle + halfAngle) * degToRad));
		y1 = handCenterY + (int) (base * Math.sin((angle + halfAngle) * degToRad));
		if (handShadow != null)
			shadow.addPoint(x1 + 1, y1 + 1);
		polygon.addPoint(x1, y1);
		if (handShadow != null) {
			g.setColor(handShadow);
			g.fillPolygon(shadow);
		}
		g.setColor(drawColor);
		g.fillPolygon(polygon);
	}

	void drawAnalog() {
		// An hourOffset shifts the shown time, e.g. -5 moves it back five hours.
		analogDate = new Date();
		if (hourOffset != 0.0D)
			analogDate.setTime(analogDate.getTime() + (long) (hourOffset * millisPerHour));
		offscreen.setColor(fillColor);
		offscreen.fillRect(0, 0, bufferWidth, bufferHeight);
		if (backgroundImage != null)
			offscreen.drawImage(backgroundImage, 0, 0, this);
		// Sets up the hand geometry on the first frame only; later frames reuse it.
		if (!analogReady) {
			setupAnalog(0, 0, clockRadius, handColor, faceColor);
			analogReady = true;
		}
		// Ticks are drawn after the hands, so they stay visible where the two overlap.
		drawHands(offscreen, analogDate);
		if (showTicks)
			drawTicks(offscreen);
		if (scrollEnabled)
			scrolltext(offscreen);
		if (aniImage != null)
			prepaniframe();
	}

	// Decodes a string constant
	private static String decode(String enc_str) {
		// XORs each character with one of five constants chosen by its position modulo 5; applying
		// it twice returns the input, and an empty input gives an empty result.
		char[] c = enc_str.toCharArray();
		for (int i = 0, len = c.length; i < len; i++) {
			int idx = i % 5;
			switch (idx) {
			case 0:
				idx = 0x2e;
				break;
			case 1:
				idx = 0x4e;
				break;
			case 2:
				idx = 0x1f;
				break;
			case 3:
				idx = 0x24;
				break;
			default:
				idx = 0x0f;
				break;
			}
			c[i] = (char) (c[i] ^ idx);
		}
		return new String(c);
	}
}
