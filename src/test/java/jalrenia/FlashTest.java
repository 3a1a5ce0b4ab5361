/*
 * Shares one program instance among tests of Select Flash and Add Flash. selectFlash puts a lone
 * OXFW911 device with no flash line on the bus and opens FlashSelect. The tests check that OK
 * keeps a choice while Cancel or No drops it, and that the speed field reverts to its last good
 * value. They also check that one 16-bit entry fixes the speed and locks the options, and that Add
 * Flash appends a line to data/flash.txt that Select Flash then lists.
 */
package jalrenia;

import static jalrenia.Harness.*;
import static org.junit.Assert.*;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Select Flash and Add Flash, with the speed rules. */
public class FlashTest
{
  static MainWin main;

  @BeforeClass
  public static void startTheProgram() throws Exception
  {
    reset();
    main = start();
  }

  /** Puts a device without a flash on the bus and opens Select Flash. */
  static FlashSelect selectFlash(String name, String... lines) throws Exception
  {
    clearBus();
    device(name, plus(new String[] { "Chip=OXFW911" }, lines));
    rescan(name);
    click(main, "Select Flash");
    return window(FlashSelect.class);
  }

  static void pick(FlashSelect w, String vendor, String flash)
  {
    // The vendor is set in its own EDT call before the name, so the name is picked from that
    // vendor's list.
    onEdt(() -> w.vendorCombo.setSelectedItem(vendor));
    onEdt(() -> w.flashNameCombo.setSelectedItem(flash));
  }

  static JTextField speed(FlashSelect w)
  {
    // The first text field in FlashSelect is taken to be the speed field.
    return find(w, JTextField.class, t -> true);
  }

  static AbstractButton button(FlashSelect w, String text)
  {
    return find(w, AbstractButton.class, b -> text.equals(b.getText()));
  }

  @Test
  public void selectFlashKeepsTheChoiceWithOkAndDropsItWithCancel() throws Exception
  {
    FlashSelect w = selectFlash("sf1");
    pick(w, "SST", "SST39VF800A");
    onEdt(() -> speed(w).setText("90"));
    click(w, "FW only system clock");
    click(w, "Multiple devices on bus");
    click(w, "OK");
    waitFor("the flash", () -> MainWin.flashArea.getText().equals(" SST39VF800A"));

    click(main, "Select Flash");
    // Yes reopens the window with the earlier choice; the next answer dismisses the message box
    // that comes before it.
    assertTrue(answer(JOptionPane.YES_OPTION).startsWith("A flash type has already been selected"));
    answer();
    FlashSelect again = window(FlashSelect.class);
    assertEquals("SST", again.vendorCombo.getSelectedItem());
    assertEquals("SST39VF800A", again.flashNameCombo.getSelectedItem());
    assertEquals("90", speed(again).getText());
    assertTrue(button(again, "FW only system clock").isSelected());
    assertTrue(button(again, "Multiple devices on bus").isSelected());
    pick(again, "AMD", "Am29LV160DB");
    click(again, "Cancel");
    assertEquals(" SST39VF800A", MainWin.flashArea.getText());

    click(main, "Select Flash");
    answer(JOptionPane.NO_OPTION);
    // An empty EDT call lets the No answer be handled before the test checks that no FlashSelect
    // is showing.
    onEdt(() -> { });
    assertNull(showing(FlashSelect.class));
    assertTrue(main.isEnabled());
  }

  @Test
  public void speedOutsideFortyToOneHundredTwentyOrNotANumberIsPutBack() throws Exception
  {
    FlashSelect w = selectFlash("sf2", "FlashSpeed=100");
    for (String entry : new String[] { "130", "fast" })
    {
      // 130 is above the 40 to 120 range and fast is not a number; pressing Enter puts back 100,
      // the device's FlashSpeed.
      onEdt(() -> speed(w).setText(entry));
      onEdt(() -> speed(w).postActionEvent());
      assertEquals("100", speed(w).getText());
    }
    click(w, "Cancel");
  }

  @Test
  public void oxfw911SixteenBitSetsSeventyNanosecondsAndDisablesTheOptions() throws Exception
  {
    FlashSelect w = selectFlash("sf3", "FlashSpeed=100");
    pick(w, "Oxford Semiconductor", "OXFW911 - 16 bit");
    // This entry sets the speed to 70 and disables the field, the check box and all four clock and
    // bus options.
    assertEquals("70", speed(w).getText());
    assertFalse(speed(w).isEnabled());
    assertFalse(find(w, JCheckBox.class, b -> true).isEnabled());
    for (String option : new String[] { "USB/FW system clock", "FW only system clock", "Single device on bus",
      "Multiple devices on bus" })
      assertFalse(button(w, option).isEnabled());
    click(w, "Cancel");
  }

  @Test
  public void addFlashAppendsToTheDatabaseAndSelectFlashListsIt() throws Exception
  {
    String before = read(file("flash.txt"));
    click(main, "Add Flash");
    FlashAdder adder = window(FlashAdder.class);
    click(adder, "Add Flash");
    // Add Flash with no sectors is refused, and flash.txt is left as it was.
    assertTrue(answer().startsWith("You must enter some sector information"));
    assertEquals(before, read(file("flash.txt")));

    List<JTextField> fields = all(adder, JTextField.class);
    List<JComboBox> combos = all(adder, JComboBox.class);
    onEdt(() ->
    {
      combos.get(0).setSelectedItem("SST");
      fields.get(0).setText("SST39VF400B");
      combos.get(1).setSelectedItem("Ext Normal");
    });
    click(adder, "8 bit flash");
    // Each group is a size in KB and a count: 2 of 64 KB and 4 of 8 KB make 6 sectors, stored in
    // bytes as 2x65536,4x8192.
    for (String[] group : new String[][] { { "64", "2" }, { "8", "4" } })
    {
      onEdt(() -> fields.get(1).setText(group[0]));
      onEdt(() -> fields.get(2).setText(group[1]));
      click(adder, "Add Sectors");
    }
    find(adder, JLabel.class, l -> "Total Sectors added = 6".equals(l.getText()));
    click(adder, "Add Flash");
    // The new line is appended to the copy of flash.txt that reset laid down.
    assertEquals(before + "SST|SST39VF400B|8|2|0|2x65536,4x8192\n", read(file("flash.txt")));

    FlashSelect w = selectFlash("sf4");
    onEdt(() -> w.vendorCombo.setSelectedItem("SST"));
    // flashTypes is checked right after the vendor change.
    assertTrue(w.flashTypes.contains("SST39VF400B"));
    click(w, "Cancel");
  }

  @Test
  public void showCmdsOpensTheTableOfTheChosenCommandSet()
  {
    click(main, "Add Flash");
    FlashAdder adder = window(FlashAdder.class);
    onEdt(() -> all(adder, JComboBox.class).get(1).setSelectedItem("Ext Normal"));
    click(adder, "Show Cmds");
    Sequences table = window(Sequences.class);
    // The table's label names the command set picked in the second combo.
    find(table, JLabel.class, l -> "Extended address normal command set".equals(l.getText()));
    click(table, "OK");
    click(adder, "Cancel");
    assertTrue(main.isEnabled());
  }
}
