/*
 * Exercises firmware upload from the main window against simulated bus devices: a normal upload, a
 * blank device that first needs a chip, a flash and a configuration file, the error messages for a
 * missing flash, missing or unreadable firmware and a vanished device, and the log. One program
 * instance is shared, so each test clears the bus and rescans for its own device.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/** Uploading firmware, and the log. */
public class UploadTest
{
  static MainWin main;

  @BeforeClass
  public static void startTheProgram() throws Exception
  {
    reset();
    main = start();
  }

  /** Uploads this firmware file to the selected device and waits for the progress bar to run and reset. */
  static void upload(File firmware) throws Exception
  {
    click(main, "Upload/Upgrade Firmware");
    choose(firmware);
    waitFor("the progress bar to run", () -> MainWin.progressBar.getValue() > 0);
    // Waiting for zero alone could pass before the upload starts, so the value must first rise
    // above zero.
    waitFor("the progress bar to reset", () -> MainWin.progressBar.getValue() == 0 && !MainWin.progressBar.isStringPainted());
  }

  @Test
  public void uploadWritesTheFirmwareToTheDevice() throws Exception
  {
    clearBus();
    device("up1", CONFIGURED);
    rescan("up1");
    File fw = firmware("fw1.bin", 4096);
    // The firmware area shows name, size and checksum after a leading space once the upload ends.
    String shown = " fw1.bin, 4096 bytes, checksum " + checksum(fw);
    upload(fw);
    waitFor("the firmware", () -> MainWin.firmwareArea.getText().equals(shown));
    // The flash file named after the device must hold exactly the firmware bytes.
    assertArrayEquals(Files.readAllBytes(fw.toPath()), Files.readAllBytes(new File(BUS, "up1.flash").toPath()));
  }

  @Test
  public void blankDeviceGetsTheChosenChipFlashAndAConfigurationFileFirst() throws Exception
  {
    clearBus();
    device("up2");
    // A device with no entries is listed as blank.
    rescan("up2 (blank)");
    // The chip button and flash choice made here override the configuration file: it names
    // OXFW900, yet the device must end up with OXFW911, and vendor ST must give flash M29W800DB.
    click(main, "OXFW911");
    click(main, "Select Flash");
    FlashSelect select = window(FlashSelect.class);
    onEdt(() -> select.vendorCombo.setSelectedItem("ST"));
    click(select, "OK");
    File config = write(file("up2.txt"), "Chip=OXFW900\nManufacturer=Blank Maker\nVendorID=0030E0\n");

    click(main, "Upload/Upgrade Firmware");
    // For a blank device the configuration file is asked for first, then the firmware.
    choose(config);
    choose(firmware("fw2.bin", 2048));
    waitFor("the firmware", () -> MainWin.firmwareArea.getText().startsWith(" fw2.bin"));
    String dev = read(new File(BUS, "up2.dev"));
    assertTrue(dev, dev.contains("Chip=OXFW911\n") && dev.contains("Flash=M29W800DB\n"));
    assertTrue(dev, dev.contains("Manufacturer=Blank Maker\n") && dev.contains("VendorID=0030E0\n"));
  }

  @Test
  public void uploadErrorsAreShown() throws Exception
  {
    clearBus();
    // An empty Flash entry must stop the upload at once with the no-flash message, before any
    // chooser.
    device("up3", plus(CONFIGURED, "Flash="));
    rescan("up3");
    click(main, "Upload/Upgrade Firmware");
    assertTrue(answer().startsWith("No flash has been selected."));

    // up4 is added and up3 removed, so the rescan finds up4 alone.
    device("up4", CONFIGURED);
    new File(BUS, "up3.dev").delete();
    rescan("up4");
    click(main, "Upload/Upgrade Firmware");
    choose(null);
    assertTrue(answer().startsWith("No firmware file was selected - Programming aborted."));

    click(main, "Upload/Upgrade Firmware");
    // A zero-byte firmware file is refused as unreadable; the progress bar must still reset, and
    // no flash file is written.
    choose(firmware("empty.bin", 0));
    assertTrue(answer().startsWith("Unable to read the firmware file"));
    waitFor("the progress bar to reset", () -> MainWin.progressBar.getValue() == 0 && !MainWin.progressBar.isStringPainted());
    assertFalse(new File(BUS, "up4.flash").exists());

    // the device is unplugged and Upload pressed before the bus timer shows it
    pauseBusTimer();
    new File(BUS, "up4.dev").delete();
    // One scan runs by hand while the timer is paused; Upload must then report no devices and
    // leave no option dialog open.
    new ScanFirewire().onTimer();
    click(main, "Upload/Upgrade Firmware");
    assertTrue(answer().startsWith("No devices were found."));
    assertNull(showing(JOptionPane.class));
    resumeBusTimer();
  }

  @Test
  public void viewLogShowsWhatTheUploadDid() throws Exception
  {
    clearBus();
    device("up5", CONFIGURED);
    rescan("up5");
    File fw = firmware("fw5.bin", 1000);
    upload(fw);
    click(main, "View log");
    String log = find(window(UploadInfoBox.class), JTextArea.class, t -> true).getText();
    // Each line must appear whole, ending in a newline; the flash line carries the CONFIGURED
    // flash and 70 ns.
    for (String line : new String[] { "Firmware file: " + fw, "Size: 1000 bytes", "Checksum: " + checksum(fw),
      "Device: up5 (OXFW911)", "Flash: Am29LV800BB, 70 ns" })
      assertTrue(log, log.contains(line + "\n"));
    click(window(UploadInfoBox.class), "OK");
    // Closing the log with OK must enable the main window again.
    assertTrue(main.isEnabled());
  }
}
