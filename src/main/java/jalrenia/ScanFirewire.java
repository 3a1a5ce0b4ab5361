/*
 * Runs one native bus scan per timer tick with the rescan button disabled. It shows any error
 * MainWin reports in a dialog, then hands the bus-reset result to MainWin.updateGUI.
 */
package jalrenia;

import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ScanFirewire extends TimerTask {
  public native boolean onTimer( ) ;
  private native void statusUpdate( ) ;
  private native String getCurrentBusStatus( ) ;
  private native String getCurrentFirmware( ) ;
  private native String getCurrentFlash( ) ;

  public void run() {
    boolean busReset = false;
    MainWin.rescanButton.setEnabled(false);
    try {
      // If the native library is not linked, busReset stays false.
      busReset = onTimer();
    } catch (UnsatisfiedLinkError e) {
  	}

    if (MainWin.exceptionCaught()) {
      JFrame frame1 = new JFrame();
      ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
      frame1.setIconImage(icon.getImage());
      JOptionPane.showMessageDialog(frame1,
      MainWin.getExceptionMessage(),  "Uploader Error",  JOptionPane.ERROR_MESSAGE);
      frame1.dispose();

    }
    MainWin.rescanButton.setEnabled(true);

    MainWin.updateGUI(busReset);

  }


}
