/*
 * Checks the main window's startup display, the Settings dialog's OK and Cancel behaviour, and
 * both ways of exiting. Two simulated devices are placed before the program starts. blockExit is
 * paired with clearing the security manager after the class, and the tests read exitStatus to see
 * that an exit happened.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start, settings and exit. */
public class StartTest
{
  static MainWin main;

  @BeforeClass
  public static void startWithTwoDevices() throws Exception
  {
    reset();
    // alpha extends the CONFIGURED entries with a Firmware line, which the firmware area must show
    // as written, after a leading space.
    device("alpha", plus(CONFIGURED, "Firmware=alpha.bin, 10 bytes, checksum 00000100"));
    device("beta", "Chip=OXUF922");
    main = start();
    blockExit();
  }

  @AfterClass
  public static void allowExit()
  {
    System.setSecurityManager(null);
  }

  @Test
  public void startShowsTheBusAndTheSelectedDevice()
  {
    assertEquals("Uploader", main.getTitle());
    // Each device is listed with its chip in parentheses; the flash and firmware areas show
    // alpha's values.
    assertEquals(" 2 devices found: alpha (OXFW911), beta (OXUF922)", MainWin.busStatusArea.getText());
    assertEquals(" Am29LV800BB", MainWin.flashArea.getText());
    assertEquals(" alpha.bin, 10 bytes, checksum 00000100", MainWin.firmwareArea.getText());
  }

  @Test
  public void settingsKeepTheFirmwareFileWithOkOnlyAndExitSavesIt() throws Exception
  {
    File kept = file("kept.bin");
    click(main, "Settings");
    SettingsBox settings = window(SettingsBox.class);
    // While Settings is open the main window is disabled, and OK must enable it again.
    assertFalse(main.isEnabled());
    // The second text field holds the firmware file path; it is changed on the event dispatch
    // thread, where Swing components must be changed.
    onEdt(() -> all(settings, JTextField.class).get(1).setText(kept.toString()));
    click(settings, "OK");
    assertTrue(main.isEnabled());

    click(main, "Upload/Upgrade Firmware");
    // The chooser must start at the path stored by OK, and choosing nothing then gives the
    // no-firmware message.
    assertEquals(kept, choose(null));
    assertTrue(answer().startsWith("No firmware file was selected"));

    click(main, "Settings");
    SettingsBox again = window(SettingsBox.class);
    assertEquals(kept.toString(), all(again, JTextField.class).get(1).getText());
    // Cancel must discard dropped.bin; the ini check after Exit proves the kept path survived.
    onEdt(() -> all(again, JTextField.class).get(1).setText("dropped.bin"));
    click(again, "Cancel");

    click(main, "Exit");
    waitFor("the exit", () -> exitStatus == 0);
    assertTrue(read(file("uploader.ini")).contains("LastFirmwareFile=" + kept + "\n"));
  }

  @Test
  public void exitAndClosingTheWindowSaveTheSettingsAndEnd()
  {
    File ini = file("uploader.ini");
    // The Exit button and a posted window-closing event must each save uploader.ini; the file is
    // deleted and exitStatus set to -1 first, so each pass proves its own save and exit.
    for (Runnable exit : new Runnable[] { () -> click(main, "Exit"),
      () -> main.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)) })
    {
      ini.delete();
      exitStatus = -1;
      exit.run();
      waitFor("the exit", () -> exitStatus == 0);
      assertTrue(ini.exists());
    }
    // JUnit does not fix test order and the other tests click on main, so the window is shown
    // again.
    onEdt(() -> main.setVisible(true));
  }
}
