package jalrenia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Window listener that ignores close requests. */
class MainWinClosure15 extends WindowAdapter {
	private final MainWin mainWin;

	MainWinClosure15(MainWin mainWin) {
		this.mainWin = mainWin;
	}

	public void windowClosing(WindowEvent we) {
	}
}
