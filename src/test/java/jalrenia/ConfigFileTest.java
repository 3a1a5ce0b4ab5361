/*
 * Uses a device that has chip and flash lines but no configuration. Modify Configuration
 * Information first warns, then asks for a text file whose values fill ConfigUpdate, with Upload
 * Changes disabled. The test edits one field, exports as text and compares the whole saved file,
 * which gains default lines for the keys the input lacked.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The configuration of a device that has none is edited from a file and saved with Export File. */
public class ConfigFileTest
{
  static MainWin main;

  @BeforeClass
  public static void startWithADeviceWithoutConfiguration() throws Exception
  {
    reset();
    device("plain", "Chip=OXFW911", "Flash=Am29LV800BB");
    main = start();
  }

  @Test
  public void modifyAsksForAFileShowsItAndExportsIt() throws Exception
  {
    write(file("given.txt"), "Chip=OXFW911\nManufacturer=From File\nVendorID=00ABCD\nChipID=1\nMasterName=Disk\n");
    click(main, "Modify Configuration Information");
    assertTrue(answer().startsWith("No device with configuration information is attached."));
    choose(file("given.txt"));
    ConfigUpdate w = window(ConfigUpdate.class);
    assertEquals("From File", w.manuNameEdit.getText());
    assertEquals("00ABCD", w.fwVendorIdEdit.getText());
    assertFalse(w.uploadButton.isEnabled());

    onEdt(() -> w.manuNameEdit.setText("Edited"));
    click(w, "Export File");
    answer("Text File");
    // The chooser gets a name without an extension; the program adds .txt, as the file read below
    // shows.
    choose(file("saved"));
    assertEquals("Chip=OXFW911\nManufacturer=Edited\nVendorID=00ABCD\nChipID=1\nMasterName=Disk\nHardwareVersion=000000\n"
      + "HardwareID=\nMasterType=31\nSlaveEnabled=0\n", read(file("saved.txt")));
  }
}
