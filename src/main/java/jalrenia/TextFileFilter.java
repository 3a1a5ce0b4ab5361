package jalrenia;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Shows folders and text (.txt) files in a file chooser. */
public class TextFileFilter extends FileFilter
{
  public boolean accept(File f)
  {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
  }

  public String getDescription()
  {
    return "Text Files (*.txt)";
  }
}
