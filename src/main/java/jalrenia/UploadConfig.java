package jalrenia;

/** Writes the modified configuration information to the device while ProgressThread drives the progress bar. */
public class UploadConfig extends Thread
{
  public void run()
  {
    if (ConfigUpdate.OnModifyConfigClose() != 0)
      MainWin.instance(false).checkForExceptions();
  }
}
