/*
 * Starts the program with -clone and an uploader.ini naming a 1024-byte firmware file, then drives
 * Set New Chip ID and Program Devices across two devices in turn. The test checks that a bad ID is
 * refused and leaves the cloning ID at 0. It also checks that the first device gets the entered ID
 * and the firmware, and that the next device gets that ID plus one: A0B0C0, then A0B0C1.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Cloner programs device after device, each with the next chip ID. */
public class ClonerTest
{
  static MainWin main;

  @BeforeClass
  public static void startAsCloner() throws Exception
  {
    reset();
    write(file("uploader.ini"), "Mode=3\nLastFirmwareFile=" + firmware("clone.bin", 1024) + "\n");
    device("clone1", CONFIGURED);
    main = start("-clone");
  }

  @Test
  public void programDevicesGivesEachDeviceTheNextChipId() throws Exception
  {
    assertEquals("Cloner", main.getTitle());
    assertEquals("Cloning OXFW911 devices", MainWin.identityLabel.getText());

    click(main, "Set New Chip ID");
    ChipIdBox box = window(ChipIdBox.class);
    JTextField id = find(box, JTextField.class, t -> true);
    onEdt(() -> id.setText("XYZ"));
    click(box, "OK");
    // XYZ is not hex, so the box stays open and the cloning ID keeps its starting value 0.
    assertEquals("Chip Id must be a 32 bit number", answer());
    assertEquals(0, MainWin.GetCloningChipId());
    onEdt(() -> id.setText("A0B0C0"));
    click(box, "OK");
    assertFalse(box.isShowing());

    // Program Devices is clicked only once flag bit 0x08 is set, the state this wait names as the
    // known firmware file.
    waitFor("the known firmware file", () -> (MainWin.flagsDLL() & 0x08) != 0);
    click(main, "Program Devices");
    waitFor("the first chip ID", () -> readDevice("clone1").contains("ChipID=A0B0C0\n"));
    assertTrue(readDevice("clone1").contains("Firmware=clone.bin, 1024 bytes"));

    // The first run must end, seen as the bar dropping its text, before clone1 is replaced by
    // clone2.
    waitFor("the progress bar to reset", () -> !MainWin.progressBar.isStringPainted());
    new File(BUS, "clone1.dev").delete();
    device("clone2", CONFIGURED);
    rescan("clone2");
    click(main, "Program Devices");
    waitFor("the next chip ID", () -> readDevice("clone2").contains("ChipID=A0B0C1\n"));

    click(main, "About");
    find(window(AboutBox.class), JLabel.class, l -> "Cloner".equals(l.getText()));
  }

  static String readDevice(String name)
  {
    return read(new File(BUS, name + ".dev"));
  }
}
