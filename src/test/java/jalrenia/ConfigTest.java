/*
 * Shares one program instance among tests that each put a single device on the bus, open Modify
 * Configuration Information through modify, and end with uploadChanges or Cancel. uploadChanges
 * treats the device file as the result: it waits for the progress bar to move, then for each
 * expected key=value line to appear. The tests cover the values shown, rejected input that leaves
 * the file untouched, export and import in both formats, the Advanced rules, striping for OXUF924
 * and the audio options for OXFW970.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Modifying, exporting and importing the configuration, and its advanced, striping and audio options. */
public class ConfigTest
{
  static MainWin main;

  @BeforeClass
  public static void startTheProgram() throws Exception
  {
    reset();
    main = start();
  }

  /** Puts this device alone on the bus and opens Modify Configuration Information for it. */
  static ConfigUpdate modify(String name, String... lines) throws Exception
  {
    // Clearing first makes the rescan find only this device, so the window opened belongs to it.
    clearBus();
    device(name, lines);
    rescan(name);
    click(main, "Modify Configuration Information");
    return window(ConfigUpdate.class);
  }

  /** Presses Upload Changes and waits until the device file holds all these lines. */
  static void uploadChanges(ConfigUpdate w, String name, String... lines)
  {
    click(w, "Upload Changes");
    // A non-zero progress value shows the upload has started before the file is polled.
    waitFor("the progress bar to run", () -> MainWin.progressBar.getValue() > 0);
    // Each line is matched together with its newline, so MaxTransfer=9 cannot be satisfied by a
    // longer value such as 90.
    for (String line : lines)
      waitFor(line, () -> read(new File(BUS, name + ".dev")).contains(line + "\n"));
  }

  static JCheckBox box(Advanced a, String text)
  {
    return find(a, JCheckBox.class, b -> text.equals(b.getText()));
  }

  @Test
  public void modifyShowsTheDeviceValuesAndUploadsTheChanges() throws Exception
  {
    ConfigUpdate w = modify("cfg1", plus(CONFIGURED, "SlaveEnabled=1", "SlaveName=Acme CD", "SlaveType=5", "USB=2.0",
      "USBVendorID=0abc", "USBProductID=1234", "USBRelease=0100", "USBProductName=Acme USB", "USBSerial=42",
      "USBInterface=Disk", "USBConfig=Default"));
    assertEquals("Acme", w.manuNameEdit.getText());
    assertEquals("0030E0", w.fwVendorIdEdit.getText());
    // ChipID=12345678 is shown split: its top two hex digits, 12, in the high field and 345678 in
    // the low field; the upload below writes it back whole.
    assertEquals("12", w.fwChipIdHiEdit.getText());
    assertEquals("345678", w.fwChipIdLoEdit.getText());
    assertEquals("000001", w.fwHardwareVersionEdit.getText());
    assertEquals("Acme Drive", w.fwHardwareIdEdit.getText());
    assertEquals("Acme Disk", w.fwMasterEdit.getText());
    assertEquals("Hard Disk Drive", w.masterTypeCombo.getSelectedItem());
    assertEquals("Acme CD", w.fwSlaveEdit.getText());
    assertEquals("CD/DVD Drive", w.slaveTypeCombo.getSelectedItem());
    assertEquals("USB Details 2.0", w.usbDetailsLabel.getText());
    // USBVendorID=0abc is shown in upper case.
    assertEquals("0ABC", w.usbVendorIdEdit.getText());
    assertEquals("Acme USB", w.usbProductNameEdit.getText());

    onEdt(() -> w.fwVendorIdEdit.setText("XYZ"));
    String before = read(new File(BUS, "cfg1.dev"));
    click(w, "Upload Changes");
    assertEquals("FW Vendor Id must be a 24 bit number", answer());
    // An invalid vendor ID stops the upload before anything is written, so the device file must be
    // unchanged.
    assertEquals(before, read(new File(BUS, "cfg1.dev")));

    onEdt(() ->
    {
      w.fwVendorIdEdit.setText("0030E0");
      w.manuNameEdit.setText("New Maker");
      w.masterTypeCombo.setSelectedItem("CD/DVD Drive");
    });
    // CD/DVD Drive is stored as 5, matching SlaveType=5 shown as CD/DVD Drive above.
    uploadChanges(w, "cfg1", "Manufacturer=New Maker", "MasterType=5", "ChipID=12345678");
  }

  @Test
  public void exportAsTextAndBinaryThenImport() throws Exception
  {
    ConfigUpdate w = modify("cfg2", CONFIGURED);
    onEdt(() -> w.fwVendorIdEdit.setText("XYZ"));
    file("invalid.txt").delete();
    click(w, "Export File");
    answer("Text File");
    choose(file("invalid"));
    assertEquals("FW Vendor Id must be a 24 bit number", answer());
    // A rejected export creates no file.
    assertFalse(file("invalid.txt").exists());
    onEdt(() -> w.fwVendorIdEdit.setText("0030E0"));
    // the window reports the library's error itself, before the bus timer could
    pauseBusTimer();
    click(w, "Export File");
    answer("Text File");
    // The folder missing is never created, so the write fails.
    choose(new File(DATA, "missing/exported"));
    assertTrue(answer().startsWith("Unable to write the file"));

    click(w, "Export File");
    answer("Text File");
    choose(file("exported"));
    click(w, "Export File");
    answer("Binary File");
    // Exporting the same base name as binary yields exported.bin beside exported.txt.
    choose(file("exported"));
    assertTrue(read(file("exported.txt")).contains("Chip=OXFW911\nManufacturer=Acme\nVendorID=0030E0\n"));
    // The binary form holds the same keys and values, each followed by a NUL character.
    assertTrue(read(file("exported.bin")).contains("Chip\0OXFW911\0Manufacturer\0Acme\0VendorID\0000030E0\0"));

    onEdt(() -> w.manuNameEdit.setText("Changed"));
    click(w, "Import File");
    choose(file("exported.txt"));
    assertEquals("Configuration file loaded successfully.", answer());
    // Import replaces the edited text Changed with the exported Acme.
    assertEquals("Acme", w.manuNameEdit.getText());

    click(w, "Import File");
    choose(write(file("none.txt"), "Chip=OXFW911\n"));
    assertTrue(answer().endsWith("holds no configuration information."));
    // Resumed before Cancel so that the bus timer runs again for the later tests sharing this
    // instance.
    resumeBusTimer();
    click(w, "Cancel");
  }

  @Test
  public void advancedOptionsAreShownAndUploadedWithinTheirRules() throws Exception
  {
    // MaxTransfer=8 is shown as 1024; the upload below shows that 2048 is stored as 9.
    ConfigUpdate w = modify("cfg3", plus(CONFIGURED, "Chip=OXUF922", "PIO=4", "DMA=2", "UDMA=5", "MasterWriteUDMA=3",
      "MaxTransfer=8", "GPI=1"));
    click(w, "Advanced");
    Advanced a = window(Advanced.class);
    assertEquals("PIO 4", a.masterPIOCombo.getSelectedItem());
    assertEquals("DMA 2", a.masterDMACombo.getSelectedItem());
    assertEquals("UDMA 5", a.masterUDMACombo.getSelectedItem());
    assertEquals("UDMA 3", a.masterWriteCombo.getSelectedItem());
    assertEquals("1024", a.maxTransferCombo.getSelectedItem());
    assertTrue(box(a, "Enable GPI Drive Detect").isSelected());

    onEdt(() -> a.masterUDMACombo.setSelectedItem("UDMA 4"));
    // Once read UDMA is 4, the write combo refuses UDMA 5 and keeps UDMA 3.
    onEdt(() -> a.masterWriteCombo.setSelectedItem("UDMA 5"));
    assertEquals("UDMA 3", a.masterWriteCombo.getSelectedItem());

    onEdt(() ->
    {
      a.masterPIOCombo.setSelectedItem("PIO 2");
      a.masterWriteCombo.setSelectedItem("UDMA 2");
      a.maxTransferCombo.setSelectedItem("2048");
    });
    click(a, "Enable GPI Drive Detect");
    click(a, "Detect drives with non-std signature");
    click(a, "Wait 6s before polling drive");
    click(a, "OK");
    // OK on Advanced must re-enable ConfigUpdate before Upload Changes can be clicked.
    assertTrue(w.isEnabled());
    uploadChanges(w, "cfg3", "PIO=2", "UDMA=4", "MasterWriteUDMA=2", "MaxTransfer=9", "GPI=0", "NonStd=1", "Wait6s=1");
  }

  @Test
  public void fixSlaveNeedsFixMasterAndFixMasterAKnownMasterType() throws Exception
  {
    // MasterType=31 triggers the unknown-type refusal below, and SlaveEnabled=1 makes Fix Slave
    // available.
    ConfigUpdate w = modify("cfg4", plus(CONFIGURED, "MasterType=31", "SlaveEnabled=1"));
    click(w, "Advanced");
    Advanced a = window(Advanced.class);
    click(a, "Fix Slave");
    assertTrue(answer().startsWith("You cannot use the Fix Slave option without using Fix Master."));
    assertFalse(box(a, "Fix Slave").isSelected());
    click(a, "Power drive on login (and fix master)");
    assertTrue(answer().startsWith("You cannot use the Fix Master option when the Master Device Type is set to unknown."));
    assertFalse(box(a, "Power drive on login (and fix master)").isSelected());
    click(a, "Cancel");
    click(w, "Cancel");

    ConfigUpdate known = modify("cfg8", plus(CONFIGURED, "SlaveEnabled=1"));
    click(known, "Advanced");
    Advanced closed = window(Advanced.class);
    // Closing Advanced with its close box must also give control back to ConfigUpdate.
    onEdt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
    assertTrue(known.isEnabled());
    click(known, "Advanced");
    Advanced b = window(Advanced.class);
    click(b, "Power drive on login (and fix master)");
    click(b, "Fix Slave");
    // Unchecking Fix Master also clears Fix Slave, so both are uploaded as 0.
    click(b, "Power drive on login (and fix master)");
    assertFalse(box(b, "Fix Slave").isSelected());
    click(b, "OK");
    uploadChanges(known, "cfg8", "FixSlave=0", "FixMaster=0");
  }

  @Test
  public void stripingIsStoredAndUploadedForType4DevicesOnly() throws Exception
  {
    ConfigUpdate w = modify("cfg5", plus(CONFIGURED, "Chip=OXUF924"));
    click(w, "Striping, Spanning and Splitting");
    StripingBox s = window(StripingBox.class);
    // A device with no striping line starts at None; Spanning is uploaded as StripingQuad=2.
    assertTrue(find(s, AbstractButton.class, b -> "None".equals(b.getText())).isSelected());
    click(s, "Spanning");
    click(s, "OK");
    uploadChanges(w, "cfg5", "StripingQuad=2");

    ConfigUpdate other = modify("cfg6", CONFIGURED);
    // The OXFW911 chip in CONFIGURED leaves the striping button disabled.
    assertFalse(other.stripingButton.isEnabled());
    click(other, "Cancel");
  }

  @Test
  public void audioDeviceOpensAudioConfigAndUploadsFastStart() throws Exception
  {
    ConfigUpdate w = modify("cfg7", plus(CONFIGURED, "Chip=OXFW970"));
    click(w, "Advanced");
    // For OXFW970 the Advanced button opens AudioConfig instead of Advanced.
    AudioConfig audio = window(AudioConfig.class);
    assertFalse(audio.fastStartBox.isSelected());
    click(audio, "Fast Start in Config Rom");
    click(audio, "OK");
    uploadChanges(w, "cfg7", "FastStart=1");

    ConfigUpdate other = modify("cfg9", CONFIGURED);
    // An ordinary chip keeps the Hardware Version label and an enabled master type combo.
    assertEquals("Hardware Version", other.fwHardwareVersionLabel.getText());
    assertTrue(other.masterTypeCombo.isEnabled());
    click(other, "Cancel");
  }
}
