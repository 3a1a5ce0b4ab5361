/*
 * Lets the user view and replace the chip ID that MainWin holds for cloning, typed as hexadecimal.
 * The field starts from MainWin.GetCloningChipId(). OK parses and range-checks the text, and if it
 * fits in 32 unsigned bits, stores it with SetCloningChipId. A bad value shows an error dialog and
 * keeps this window open. A good value, Cancel or closing the window re-enables the window from
 * MainWin.instance(false) and disposes this one.
 */
package jalrenia;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Sets the chip ID that the Cloner gives the next device it programs. */
public class ChipIdBox extends JFrame
{
  JPanel contentPane;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel chipIdLabel = new JLabel();
  JTextField chipIdEdit = new JTextField();
  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");

  //Construct the frame
  public ChipIdBox()
  {
    // Lets processWindowEvent receive the WINDOW_CLOSING event.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception
  {
    try
    {
      // A missing image makes getResource return null and ImageIcon throw NullPointerException.
      // The catch keeps the default icon and lets setup continue.
      Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
      setIconImage(icon);
    }
    catch(NullPointerException e)
    {
    }

    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(gridBagLayout1);
    this.setSize(new Dimension(300, 150));
    this.setTitle("Set New Chip ID");

    chipIdLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    chipIdLabel.setText("Next Chip ID");
    chipIdEdit.setPreferredSize(new Dimension(100, 21));
    chipIdEdit.setToolTipText("Enter Chip ID");
    // Integer.toHexString reads the int as unsigned, so a stored -1 appears as FFFFFFFF and 255 as
    // FF. That is the same form that OK accepts back.
    chipIdEdit.setText(Integer.toHexString(MainWin.GetCloningChipId()).toUpperCase());
    okButton.setPreferredSize(new Dimension(73, 27));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButton_actionPerformed(e);
      }
    });

    contentPane.add(chipIdLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
    contentPane.add(chipIdEdit,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
    contentPane.add(okButton,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
    contentPane.add(cancelButton,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
  }

  //Overridden to re-enable the main window when this one is closed
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      MainWin.instance(false).setEnabled(true);
      dispose();
    }
  }

  void okButton_actionPerformed(ActionEvent e)
  {
    long number;
    try
    {
      // Parsed as a long so the whole unsigned 32-bit range fits. Upper- and lower-case digits
      // both parse, and text with a leading minus sign parses as a negative number.
      number = Long.parseLong(chipIdEdit.getText(), 16);
    }
    catch(NumberFormatException err)
    {
      // Empty or non-hex text becomes -1, so the range check below rejects it.
      number = -1;
    }

    // Accepts 0 to 0xFFFFFFFF. For example, "100000000" is 4294967296 and fails, and so does "-5".
    if (number < 0 || number > 0xFFFFFFFFL)
    {
      // A separate frame is created only to carry the program icon for the error dialog.
      JFrame frame = new JFrame();
      ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
      frame.setIconImage(icon.getImage());
      JOptionPane.showMessageDialog(frame, "Chip Id must be a 32 bit number", "Uploader Error",
        JOptionPane.ERROR_MESSAGE);
      // Returns without re-enabling the main window or disposing, so the user can correct the
      // field and press OK again.
      return;
    }

    // The cast keeps the low 32 bits. For example, "FFFFFFFF" is stored as -1 and shows again as
    // FFFFFFFF the next time the box opens.
    MainWin.SetCloningChipId((int) number);
    MainWin.instance(false).setEnabled(true);
    dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e)
  {
    MainWin.instance(false).setEnabled(true);
    dispose();
  }
}
