package jalrenia;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Shows folders and binary (.bin) files in a file chooser. */
public class ExtensionFilter extends FileFilter
{
  public boolean accept(File f)
  {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".bin");
  }

  public String getDescription()
  {
    return "Binary Files (*.bin)";
  }
}
