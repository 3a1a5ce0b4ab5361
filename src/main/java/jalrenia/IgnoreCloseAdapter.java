package jalrenia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Window listener that ignores close requests. */
class IgnoreCloseAdapter extends WindowAdapter {
	/**
	 * Empty, so a close request sets off nothing from this listener.
	 */
	public void windowClosing(WindowEvent we) {
	}
}
