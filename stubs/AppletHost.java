/*
 * A stand-in for the browser that hosts the applet, since no applet host runs on JDK 17. It does the
 * host's part only: it reads the page's <applet> tag and its <param> values, shows the applet in a Frame
 * with a status line under it, then calls init() and start(); closing the window calls stop() and
 * destroy(). A document the applet asks to show is printed on standard output.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost extends Frame implements AppletStub, AppletContext {
	Applet applet;
	URL page;
	Hashtable params = new Hashtable();
	Label status = new Label();

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		String html = new String(Files.readAllBytes(file.toPath()));
		Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>").matcher(html);
		tag.find();
		AppletHost host = new AppletHost();
		host.page = file.toURI().toURL();
		Matcher param = Pattern.compile("(?is)<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"").matcher(html);
		param.region(tag.end(), html.length());
		while (param.find())
			host.params.put(param.group(1).toLowerCase(), param.group(2));
		host.applet = (Applet) Class.forName(attribute(tag.group(1), "code").replaceAll("\\.class$", "")).newInstance();
		host.applet.setStub(host);
		host.applet.setPreferredSize(new Dimension(Integer.parseInt(attribute(tag.group(1), "width")),
				Integer.parseInt(attribute(tag.group(1), "height"))));
		host.add("Center", host.applet);
		host.add("South", host.status);
		host.pack();
		host.show();
		host.applet.init();
		host.applet.start();
	}

	static String attribute(String tag, String name) {
		Matcher value = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*\"?([^\"\\s>]+)").matcher(tag);
		value.find();
		return value.group(1);
	}

	public boolean handleEvent(Event event) {
		if (event.id == Event.WINDOW_DESTROY) {
			applet.stop();
			applet.destroy();
			System.exit(0);
		}
		return super.handleEvent(event);
	}

	public boolean isActive() {
		// Always true here, even after stop(); an AppletStub's host reports the applet inactive
		// from just before stop() is called.
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return page;
	}

	public String getParameter(String name) {
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	public void showStatus(String text) {
		status.setText(text);
	}

	public void showDocument(URL url) {
		System.out.println(url);
	}

	public void showDocument(URL url, String target) {
		System.out.println(url + " " + target);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public AudioClip getAudioClip(URL url) {
		// Always null here, where a browser's context loads and returns the clip.
		return null;
	}

	public Applet getApplet(String name) {
		// Always null, even for this applet's own name, where a browser finds the named applet on
		// the page.
		return null;
	}

	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	/**
	 * The stream is dropped, so getStream always gives null, while a real context keeps streams by
	 * key.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return new Vector().iterator();
	}
}
