/*
 * Shows a small About window naming one of three programs, picked by using the mode as an index
 * into programNames, with an OK button under the name. Pressing OK or closing the window
 * re-enables the window returned by MainWin.instance(false) and then disposes this one.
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

public class AboutBox extends JFrame
{
  /**
   * A mode outside 0 to 2 makes jbInit throw ArrayIndexOutOfBoundsException when it sets the label
   * text. The constructor prints that exception, and the label and button are never added.
   */
  static String[] programNames = { "Uploader", "Updater", "Cloner" };

  JPanel contentPane;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel nameLabel = new JLabel();
  JButton okButton = new JButton("OK");
  int mode;

  //Construct the frame: mode 0 Uploader, 1 Updater, 2 Cloner
  public AboutBox(int mode)
  {
    // Set before jbInit runs, because jbInit reads it to choose the label text.
    this.mode = mode;
    // Turns on window-event delivery so that processWindowEvent below receives WINDOW_CLOSING.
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
      // getResource returns null when the image is absent, and ImageIcon then throws
      // NullPointerException. The empty catch keeps the default frame icon and lets setup
      // continue.
      Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
      setIconImage(icon);
    }
    catch(NullPointerException e)
    {
    }

    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(gridBagLayout1);
    this.setSize(new Dimension(300, 150));
    this.setTitle("About");

    nameLabel.setFont(new Font("Dialog", Font.BOLD, 16));
    nameLabel.setText(programNames[mode]);
    okButton.setPreferredSize(new Dimension(73, 27));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        okButton_actionPerformed(e);
      }
    });

    // The name goes in row 0 above the button in row 1. Both are centred, keep their natural size,
    // and have 10-pixel margins.
    contentPane.add(nameLabel,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    contentPane.add(okButton,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
  }

  //Overridden to re-enable the main window when this one is closed
  protected void processWindowEvent(WindowEvent e)
  {
    // Default handling runs first, and the main window is re-enabled only for the closing event.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      MainWin.instance(false).setEnabled(true);
      dispose();
    }
  }

  void okButton_actionPerformed(ActionEvent e)
  {
    MainWin.instance(false).setEnabled(true);
    dispose();
  }
}
