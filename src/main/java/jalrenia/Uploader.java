package jalrenia;

import java.awt.Dimension;
import java.awt.Toolkit;

/** Starts the program: no argument for the Uploader, -update for the Updater, -clone for the Cloner. */
public class Uploader
{
  boolean packFrame = false;

  //Construct the application
  public Uploader(boolean update, boolean clone)
  {
    MainWin frame = MainWin.instance(clone);

    if (update)
      frame.InUpdateMode(true);

    if (packFrame)
      frame.pack();
    else
      frame.validate();

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    frame.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }

  //Main method
  public static void main(String[] args)
  {
    String mode = (args.length > 0) ? args[0] : "";

    new Uploader("-update".equals(mode), "-clone".equals(mode));
  }
}
