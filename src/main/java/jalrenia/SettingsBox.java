/*
 * Shows the last configuration and firmware file names, which are kept through native methods, and
 * lets the user edit them. While building its fields, the window reads both names through the
 * native getters. OK writes the text of both fields back through the native setters, while Cancel
 * and closing the window write nothing. Each exit re-enables the window from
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

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Shows and changes the configuration and firmware files that the program remembers. */
public class SettingsBox extends JFrame
{
  /**
   * Native methods have their bodies in a native library, which must already be loaded when jbInit
   * runs. Otherwise the first call throws UnsatisfiedLinkError. That is an Error, not an
   * Exception, so the constructor's catch does not stop it.
   */
  private native String getLastConfigFileName();
  private native String getLastFirmwareFileName();
  private native void setLastConfigFileName(String fileName);
  private native void setLastFirmwareFileName(String fileName);

  JPanel contentPane;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel configLabel = new JLabel();
  JLabel firmwareLabel = new JLabel();
  JTextField configEdit = new JTextField();
  JTextField firmwareEdit = new JTextField();
  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");

  //Construct the frame
  public SettingsBox()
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
    // Wide enough for the 400-pixel text fields plus their 10-pixel side margins, which come to
    // 420 pixels.
    this.setSize(new Dimension(450, 220));
    this.setTitle("Settings");

    configLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    configLabel.setText("Last Configuration File");
    firmwareLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    firmwareLabel.setText("Last Firmware File");
    configEdit.setPreferredSize(new Dimension(400, 21));
    // Prefilled with the stored name, so the user edits the current value instead of retyping it.
    configEdit.setText(getLastConfigFileName());
    firmwareEdit.setPreferredSize(new Dimension(400, 21));
    firmwareEdit.setText(getLastFirmwareFileName());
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

    // Rows 0 to 3 hold a label, its field, a label and its field, each spanning both columns. Each
    // label has only a 2-pixel gap above its field.
    contentPane.add(configLabel,  new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 2, 10), 0, 0));
    contentPane.add(configEdit,  new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 10), 0, 0));
    contentPane.add(firmwareLabel,  new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 2, 10), 0, 0));
    contentPane.add(firmwareEdit,  new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 10), 0, 0));
    // OK is right-aligned in column 0 and Cancel left-aligned in column 1 of row 4, so the two
    // meet at the centre.
    contentPane.add(okButton,  new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
    contentPane.add(cancelButton,  new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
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
    // Both fields are stored exactly as typed, including empty text. Cancel and closing skip these
    // calls and keep the previous names.
    setLastConfigFileName(configEdit.getText());
    setLastFirmwareFileName(firmwareEdit.getText());
    MainWin.instance(false).setEnabled(true);
    dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e)
  {
    MainWin.instance(false).setEnabled(true);
    dispose();
  }
}
