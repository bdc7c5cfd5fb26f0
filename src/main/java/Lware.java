/*
 * A notice Frame holding one centred label, which hides itself when its window is closed or dck()
 * is called, so the same window can be shown again; dr() always gives null.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

/** The linkware notice window that anclock shows when a page that is not registered is clicked */
public class Lware extends Frame {

	public Lware(Applet applet, String text) {
		add("Center", new Label(text));
		resize(300, 100);
	}

	/** Hides the notice when its close box is used */
	public boolean handleEvent(Event event) {
		if (event.id == Event.WINDOW_DESTROY) {
			hide();
			// Returning true marks the close as handled, so the window is only hidden and the
			// event goes no further.
			return true;
		}
		return super.handleEvent(event);
	}

	/** Called when a click follows the link: the notice goes */
	public void dck() {
		hide();
	}

	/**
	 * The registration-key check, a licence check that stays in force: it decodes no key and none is
	 * made for it, so it returns null, which equals no host name, and no listed site registers through it.
	 */
	public String dr(String site, int mode, boolean registered) {
		return null;
	}
}
