/*
 * Runs three tests against one program instance, started on an empty bus. Devices are files
 * written into the bus folder, and a rescan makes the program pick them up. Both bus tests clear
 * the folder first, so their order does not matter.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rescanning the bus, blank devices and About. */
public class BusTest
{
  static MainWin main;

  @BeforeClass
  public static void startOnAnEmptyBus() throws Exception
  {
    reset();
    main = start();
  }

  @Test
  public void rescanShowsAddedDevicesWarnsOfUncontrolledFlashAndEmptiesTheBus() throws Exception
  {
    clearBus();
    File gamma = device("gamma", "Chip=OXFW911", "Uncontrolled=1");
    click(main, "Rescan bus");
    // The warning for the Uncontrolled=1 device is answered before the test waits for the status
    // line.
    assertTrue(answer().contains("uncontrolled flash type"));
    waitFor("gamma on the bus", () -> MainWin.busStatusArea.getText().equals(" 1 device found: gamma (OXFW911)"));
    assertTrue(MainWin.uploadButton.isEnabled());

    gamma.delete();
    rescan("No devices were found.");
    waitFor("the buttons to be disabled", () -> !MainWin.uploadButton.isEnabled() && !MainWin.configButton.isEnabled());
  }

  @Test
  public void blankDeviceEnablesTheChipButtonsAndKeepsTheChosenChip() throws Exception
  {
    clearBus();
    device("delta");
    rescan("delta (blank)");
    // The chip radio buttons become enabled only once the blank delta is found; the chosen OXUF922
    // must survive the later rescan that finds epsilon.
    waitFor("the chip buttons", MainWin.radio922::isEnabled);
    click(main, "OXUF922");

    device("epsilon", "Chip=OXFW900");
    rescan("epsilon");
    assertTrue(MainWin.radio922.isSelected());
    assertTrue(MainWin.radio900.isEnabled());
  }

  @Test
  public void aboutNamesTheUploaderAndOkReenablesTheMainWindow()
  {
    click(main, "About");
    AboutBox about = window(AboutBox.class);
    // About disables the main window while it is open, and OK must give it back.
    assertFalse(main.isEnabled());
    find(about, JLabel.class, l -> "Uploader".equals(l.getText()));
    click(about, "OK");
    assertFalse(about.isShowing());
    assertTrue(main.isEnabled());
  }
}
