/*
 * Starts the program with -update and a settings file in Mode 3 naming a known firmware file, then
 * checks the Updater window: its title and button text, the disabled controls, an upload that asks
 * for no file, and the About box.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Updater upgrades the known firmware. */
public class UpdaterTest
{
  static MainWin main;
  static File known;

  @BeforeClass
  public static void startAsUpdater() throws Exception
  {
    reset();
    known = firmware("known.bin", 3000);
    write(file("uploader.ini"), "Mode=3\nLastFirmwareFile=" + known + "\n");
    device("upd", CONFIGURED);
    main = start("-update");
  }

  @Test
  public void upgradeFirmwareUploadsTheKnownFileWithoutAsking() throws Exception
  {
    assertEquals("Updater", main.getTitle());
    assertEquals("Upgrade Firmware", MainWin.uploadButton.getText());
    // Each button must be present and disabled; its name is the assertion message, so a failure
    // shows which one.
    for (String disabled : new String[] { "Select Flash", "Add Flash", "Settings", "OXFW900", "OXAV940" })
      assertFalse(disabled, find(main, javax.swing.AbstractButton.class, b -> disabled.equals(b.getText())).isEnabled());

    // The upload waits until bit 0x08 of flagsDLL is set, which the test ties to the known
    // firmware file.
    waitFor("the known firmware file", () -> (MainWin.flagsDLL() & 0x08) != 0);
    String shown = " known.bin, 3000 bytes, checksum " + checksum(known);
    // No choose call follows, so the upload must run without a file chooser.
    click(main, "Upgrade Firmware");
    waitFor("the firmware", () -> MainWin.firmwareArea.getText().equals(shown));
    assertFalse(MainWin.configButton.isEnabled());
    // The device's flash file must equal the known firmware byte for byte.
    assertArrayEquals(Files.readAllBytes(known.toPath()), Files.readAllBytes(new File(BUS, "upd.flash").toPath()));

    click(main, "About");
    // Passes only if a label reading Updater is found in the About box.
    find(window(AboutBox.class), JLabel.class, l -> "Updater".equals(l.getText()));
  }
}
