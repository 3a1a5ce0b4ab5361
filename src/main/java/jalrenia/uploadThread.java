package jalrenia;

/** Uploads the firmware file away from the GUI while ProgressThread drives the progress bar. */
public class uploadThread extends Thread
{
  public void run()
  {
    if (MainWin.uploadFirmware(MainWin.publicFile) != 0)
      MainWin.instance(false).checkForExceptions();
  }
}
