/*
 * Lets the user pick one of four drive arrangements, which ConfigUpdate stores as an index from 0
 * to 3 in the order of quadRadio. The radio buttons share a ButtonGroup, so at most one can be
 * selected. The window starts on the value from ConfigUpdate.getStripingQuad(), and OK stores the
 * selected index with setStripingQuad. Cancel and closing keep the stored value, and each exit
 * re-enables the window from ConfigUpdate.instance(false) and disposes this one.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Chooses striping, spanning or splitting of the drives of a type-4 device. */
public class StripingBox extends JFrame
{
  JPanel contentPane;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel quadLabel = new JLabel();
  /**
   * The position in this array is the value stored in ConfigUpdate: 0 is None, 1 Striping, 2
   * Spanning and 3 Splitting.
   */
  JRadioButton[] quadRadio = { new JRadioButton("None"), new JRadioButton("Striping"),
                               new JRadioButton("Spanning"), new JRadioButton("Splitting") };
  JButton okButton = new JButton("OK");
  JButton cancelButton = new JButton("Cancel");

  //Construct the frame
  public StripingBox()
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
    this.setSize(new Dimension(320, 250));
    this.setTitle("Striping, Spanning and Splitting");

    quadLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    quadLabel.setText("Drive arrangement");
    contentPane.add(quadLabel,  new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));

    // The group makes the buttons mutually exclusive. It can stay local because later code reads
    // only the buttons themselves.
    ButtonGroup quadGroup = new ButtonGroup();
    for (int i = 0; i < quadRadio.length; i++)
    {
      quadGroup.add(quadRadio[i]);
      // Button i goes in row i + 1 under the label, so the four buttons take rows 1 to 4 and the
      // OK and Cancel row is row 5.
      contentPane.add(quadRadio[i],  new GridBagConstraints(0, i + 1, 2, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
    }
    int quad = ConfigUpdate.getStripingQuad();
    // A stored value outside 0 to 3 selects nothing, so every button starts off.
    if (quad >= 0 && quad < quadRadio.length)
      quadRadio[quad].setSelected(true);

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
    contentPane.add(okButton,  new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
    contentPane.add(cancelButton,  new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
  }

  //Overridden to re-enable the configuration window when this one is closed
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      ConfigUpdate.instance(false).setEnabled(true);
      dispose();
    }
  }

  void okButton_actionPerformed(ActionEvent e)
  {
    // If no button is selected, which can happen when the stored value was out of range and the
    // user picked nothing, setStripingQuad is not called and the old value stays. Choosing
    // Spanning, for example, stores 2.
    for (int i = 0; i < quadRadio.length; i++)
      if (quadRadio[i].isSelected())
        ConfigUpdate.setStripingQuad(i);

    ConfigUpdate.instance(false).setEnabled(true);
    dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e)
  {
    ConfigUpdate.instance(false).setEnabled(true);
    dispose();
  }
}
