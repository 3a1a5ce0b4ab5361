/*
 * Starts with Mode=4 in uploader.ini and a device whose .flash file holds known text, so the main
 * button reads Get Image. The test checks that the image appears only after a run that takes the
 * progress bar to 100. It also checks that a device without a .flash file is reported blank and
 * gets no image, and that an empty bus disables the button.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** Get Image (mode bit 4) reads the device's flash into an image file. */
public class GetImageTest
{
  static MainWin main;

  @BeforeClass
  public static void startInGetImageMode() throws Exception
  {
    reset();
    write(file("uploader.ini"), "Mode=4\n");
    device("get1", CONFIGURED);
    write(new File(BUS, "get1.flash"), "flash contents of get1");
    file("get1.img").delete();
    main = start();
  }

  @Test
  public void getImageCopiesTheFlashOfTheDevice() throws Exception
  {
    assertEquals("Get Image", MainWin.imageButton.getText());
    int[] most = { 0 };
    // A listener keeps the highest value seen, since the bar may reset before the test polls it.
    MainWin.progressBar.addChangeListener(e -> most[0] = Math.max(most[0], MainWin.progressBar.getValue()));
    click(main, "Get Image");
    // The image does not exist yet straight after the click.
    assertFalse(file("get1.img").exists());
    waitFor("the progress bar to reach the end", () -> most[0] == 100);
    waitFor("the image", () -> read(file("get1.img")).equals("flash contents of get1"));

    device("get0", CONFIGURED);
    rescan("get0");
    click(main, "Get Image");
    assertTrue(answer().endsWith("is blank."));
    assertFalse(file("get0.img").exists());

    clearBus();
    rescan("No devices were found.");
    waitFor("the image button to be disabled", () -> !MainWin.imageButton.isEnabled());
  }
}
