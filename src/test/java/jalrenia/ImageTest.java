/*
 * Drives the main window's Write Image button end to end: a simulated device is placed on the bus,
 * a flash is confirmed, a configuration text file and a firmware file are chosen in turn, and the
 * resulting .img file is checked. Both tests share one started program, held in main, so each
 * clears the bus and rescans before acting.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/** Write Image (mode bit 2) writes the binary configuration and the firmware into an image file. */
public class ImageTest
{
  static MainWin main;

  @BeforeClass
  public static void startTheProgram() throws Exception
  {
    reset();
    main = start();
  }

  @Test
  public void writeImageSelectsAFlashThenWritesConfigurationAndFirmware() throws Exception
  {
    clearBus();
    device("img1", "Chip=OXFW911");
    rescan("img1");
    File config = write(file("image.txt"), "Chip=OXFW911\nManufacturer=Imager\nVendorID=0030E0\n");
    File fw = firmware("image.bin", 512);

    click(main, "Write Image");
    click(window(FlashSelect.class), "OK");
    choose(config);
    choose(fw);
    File image = file("image.bin.img");
    // The expected image is each key and value followed by a NUL byte, then the firmware bytes;
    // the octal escape \000 is a single NUL, so the vendor ID stays 0030E0.
    String expected = "Chip\0OXFW911\0Manufacturer\0Imager\0VendorID\0000030E0\0" + read(fw);
    // The whole file must match, so an extra byte or a missing separator fails the wait.
    waitFor("the image", () -> read(image).equals(expected));

    click(main, "View log");
    assertTrue(find(window(UploadInfoBox.class), JTextArea.class, t -> true).getText().contains(image.toString()));
    click(window(UploadInfoBox.class), "OK");

    // With no device on the bus, the image must still be written, taking its chip, OXUF922 here,
    // from the configuration file.
    clearBus();
    rescan("No devices were found.");
    click(main, "Write Image");
    click(window(FlashSelect.class), "OK");
    choose(write(file("image922.txt"), "Chip=OXUF922\nManufacturer=Imager\n"));
    choose(fw);
    waitFor("the image of the file's chip", () -> read(image).startsWith("Chip\0OXUF922\0Manufacturer\0Imager\0"));
  }

  @Test
  public void writeImageStopsWithoutAConfiguration() throws Exception
  {
    clearBus();
    device("img2", "Chip=OXFW911", "Flash=Am29LV800BB");
    rescan("img2");
    File fw = firmware("none.bin", 16);

    click(main, "Write Image");
    // choose(null) supplies no configuration file; the second try gives a file with only a Chip
    // line, which must be rejected.
    choose(null);
    click(main, "Write Image");
    choose(write(file("none.txt"), "Chip=OXFW911\n"));
    assertTrue(answer().endsWith("holds no configuration information."));
    // After that rejection no chooser stays open for the firmware, and no image appears beside the
    // firmware file.
    assertNull(showing(JFileChooser.class));
    assertFalse(new File(fw + ".img").exists());
  }
}
