/*
 * Polls the native upload percentage on each timer tick and mirrors it into MainWin's shared
 * static widgets. Below 100 it shows progress with upload disabled. Above 100 it restores the
 * cursor, re-enables upload, cancels the upload timer, reports completion, and wakes a thread
 * waiting on MainWin.timer.
 */
package jalrenia;

import java.awt.Cursor;
import java.util.TimerTask;

public class ProgressThread extends TimerTask {

  /**
   * Cached last value, kept when the native library is not linked.
   */
  public static int fileProgress = 0;
  private static native int getCurrentPercentage();
  public static native String getProgressText();

  public static int getFileProgress( ) {
    try {
      fileProgress = getCurrentPercentage();
    } catch (UnsatisfiedLinkError e) {}
    return fileProgress;
  }

  public void updateProgress( ) {
         MainWin.contentPane.setCursor(
      Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    if (getFileProgress() < 100) {
      MainWin.uploadButton.setEnabled(false);
      MainWin.progressBar.setValue(getFileProgress());
      MainWin.progressBar.invalidate();
      MainWin.progressBar.repaint();
      MainWin.progressLabel.setText(getProgressText()+"..");
      MainWin.progressLabel.invalidate();
      MainWin.progressLabel.repaint();
    }
    // Each check re-reads native progress; exactly 100 matches neither branch and only sets the
    // wait cursor.
    if (getFileProgress() > 100) {
      MainWin.contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      MainWin.progressBar.setValue(getFileProgress());
      MainWin.progressBar.invalidate();
      MainWin.progressBar.repaint();
      MainWin.uploadButton.setEnabled(true);

			try {
        MainWin.uploadTimer.cancel();
      } catch (Exception except) {
			}

			MainWin.instance(false).uploadCompleted();
			// notify needs the monitor of MainWin.timer, hence the synchronized block.
			synchronized (MainWin.timer) {
        MainWin.timer.notify();
        MainWin.progressLabel.setText(getProgressText()+"..");
        MainWin.progressLabel.invalidate();
        MainWin.progressLabel.repaint();
      }

    }


  }
  public void run() {
    updateProgress();
  }
}
