/*
 * Collects a flash device description (vendor, name, bus width, command set, burst-read flag and
 * sector layout) and hands each setting to native methods as soon as its control changes, rather
 * than all at once on submit. Sector groups are sent one at a time through AddSectorInfo, and the
 * count it returns is shown and kept as the gate for adding the device. Add Flash (with a nonzero
 * count), Cancel and closing the window each report to the native side through OnCloseAddFlash,
 * enable the window returned by MainWin.instance(false), and dispose this frame. The vendor names
 * come from FlashSelect while the components are built, so FlashSelect must be able to supply them
 * before this frame is created.
 */
package jalrenia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FlashAdder extends JFrame {
  JPanel contentPane;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel nameLabel;
  private JRadioButton widthRadio8;
  private JTextField nameEdit;
  private JCheckBox inKBox;
  private JLabel commandLabel;
  private JCheckBox burstReadBox;
  private JTextField locationsEdit;
  private JLabel locationsLabel;
  private JButton cancelButton;
  private JButton addFlashButton;
  private JComboBox vendorCombo;
  private JTextField sectorsEdit;
  private JButton addSectorsButton;
  private JLabel sectorsLabel;
  private JLabel vendorLabel;
  private JComboBox commandCombo;
  private JRadioButton widthRadio16;
  private JRadioButton widthRadio32;
  private JLabel sectorsAddedLabel;
  private JLabel sectorInfoLabel;
  private JButton showSeqButton;
  /**
   * Last location count that parsed successfully; the locations field reverts to this value when
   * its text is not a valid integer.
   */
  private int lastLocations;
  /**
   * Last sector count that parsed successfully; it starts at 1 and is the fallback for bad text in
   * the sectors field.
   */
  private int lastSectors;
  /**
   * Holds the value most recently returned by AddSectorInfo, which replaces it rather than adding
   * to it; Add Flash is refused while it is 0.
   */
  private int totalSectorsAdded;
  /**
   * Vendor names from FlashSelect, sized and filled before the vendor combo is built from them.
   */
  private String[] flashVendors;

  /**
   * Native setters: each handler below passes its control's new value straight to one of these,
   * and initComponents calls them once with the default values so the native side starts out
   * matching the controls.
   */
  private native void SetVendor(int vendorNo);
  private native void SetWidth(int width);
  private native void SetCommandSet(int commandSet);
  private native void OnCloseAddFlash(boolean add);
  private native void SetName(String name);
  private native void SetBurstRead(boolean enable);
  /**
   * Receives whether the values are in K plus the latest parsed location and sector counts, and
   * returns the number shown as the sector total.
   */
  private native int AddSectorInfo(boolean isInK, int lastLocations, int lastSectors);

  public FlashAdder() {
    initComponents();
  }

    private void initComponents() {
      contentPane = (JPanel)this.getContentPane();
      // The array must be sized before createVendorList fills it, and filled before the combo is
      // built at the JComboBox line below, which takes its items from the array at that point.
      int vendorCount = FlashSelect.getNoOfVendors();
      flashVendors = new String[vendorCount];
      createVendorList();
      // Defaults that the text fields also display: 0 locations and 1 sector.
      lastLocations = 0;
      lastSectors = 1;
      totalSectorsAdded = 0;
      addFlashButton = new JButton();
      cancelButton = new JButton();
      vendorCombo = new JComboBox(flashVendors);
      vendorLabel = new JLabel();
      nameEdit = new JTextField();
      nameLabel = new JLabel();
      // commandSetNames is declared further down, but as an instance field initializer it runs
      // before the constructor body, so it is already filled when this line runs.
      commandCombo = new JComboBox(commandSetNames);
      commandLabel = new JLabel();
      widthRadio8 = new JRadioButton();
      widthRadio16 = new JRadioButton();
      widthRadio32 = new JRadioButton();
      burstReadBox = new JCheckBox();
      inKBox = new JCheckBox();
      locationsLabel = new JLabel();
      sectorsLabel = new JLabel();
      locationsEdit = new JTextField();
      sectorsEdit = new JTextField();
      addSectorsButton = new JButton();
      sectorsAddedLabel = new JLabel();
      sectorInfoLabel = new JLabel();
      showSeqButton = new JButton();

        // The icon is looked up as a resource relative to this class's package.
        ImageIcon icon = new ImageIcon(this.getClass().getResource("uploader.GIF"));
        setIconImage(icon.getImage());



        contentPane.setMinimumSize(new Dimension(50, 50));
        contentPane.setPreferredSize(new Dimension(100, 50));
        contentPane.setLayout(gridBagLayout1);
        setSize(new Dimension(600, 400));
        setTitle("Add Flash Device");
        // Closing the window is routed to closeDialog, which reports the same outcome as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        widthRadio8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                widthRadio8_actionPerformed(e);
            }
        });
        widthRadio16.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                widthRadio16_actionPerformed(e);
            }
        });
        widthRadio32.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                widthRadio32_actionPerformed(e);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        vendorCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                vendorCombo_actionPerformed(e);
            }
        });
        commandCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commandCombo_actionPerformed(e);
            }
        });
        locationsEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locationsEdit_actionPerformed(e);
            }
        });
        sectorsEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sectorsEdit_actionPerformed(e);
            }
        });
        burstReadBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                burstReadBox_actionPerformed(e);
            }
        });
        addSectorsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addSectorsButton_actionPerformed(e);
            }
        });
        addFlashButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFlashButton_actionPerformed(e);
            }
        });
        showSeqButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showSeqButton_actionPerformed(e);
            }
        });
        
        
        addFlashButton.setMaximumSize(new Dimension(100, 27));
        addFlashButton.setMinimumSize(new Dimension(100, 27));
        addFlashButton.setPreferredSize(new Dimension(100, 27));
        addFlashButton.setLabel("Add Flash");
        cancelButton.setMaximumSize(new Dimension(100, 27));
        cancelButton.setMinimumSize(new Dimension(100, 27));
        cancelButton.setPreferredSize(new Dimension(100, 27));
        cancelButton.setLabel("Cancel");
        //Set Main Data here.
        vendorCombo.setName("null");
        vendorCombo.setMinimumSize(new Dimension(180, 21));
        vendorCombo.setPreferredSize(new Dimension(180, 21));
        // setSelectedIndex(0) needs at least one vendor; on an empty combo JComboBox throws
        // IllegalArgumentException, so construction would fail.
        vendorCombo.setSelectedIndex(0);
        SetVendor(vendorCombo.getSelectedIndex());
        vendorLabel.setText("Vendor Name");
        nameEdit.setText("");
        nameEdit.setMinimumSize(new Dimension(180, 21));
        nameEdit.setPreferredSize(new Dimension(180, 21));
        nameLabel.setText("Flash Name");
        commandCombo.setSelectedIndex(0);
        SetCommandSet(commandCombo.getSelectedIndex());
        commandLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        commandLabel.setText("Command Sequence");
        showSeqButton.setLabel("Show Cmds");
        widthRadio8.setText("8 bit flash");
        widthRadio16.setText("16 bit flash");
        widthRadio32.setText("32 bit flash");
        burstReadBox.setText("Burst Read Enabled");
        // The box starts unchecked, so the native side first receives false.
        SetBurstRead(burstReadBox.isSelected());
        sectorInfoLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        sectorInfoLabel.setText("Sector Information");
        inKBox.setText("Values in K");
        // Values in K is on by default and is read only when Add Sectors is pressed.
        inKBox.setSelected(true);
        locationsLabel.setText("Number of Locations");
        sectorsLabel.setText("Number of Sectors");
        locationsEdit.setText(String.valueOf(lastLocations));
        locationsEdit.setMinimumSize(new Dimension(60, 21));
        locationsEdit.setPreferredSize(new Dimension(60, 21));
        locationsEdit.setMaximumSize(new Dimension(60, 21));
        sectorsEdit.setText(String.valueOf(lastSectors));
        sectorsEdit.setMinimumSize(new Dimension(40, 21));
        sectorsEdit.setPreferredSize(new Dimension(40, 21));
        sectorsEdit.setMaximumSize(new Dimension(40, 21));
        addSectorsButton.setText("Add Sectors");
        sectorsAddedLabel.setText("Total Sectors added = 0");
        // Grid layout: labels in column 0, inputs in column 1, Show Cmds and Add Sectors in column
        // 2, and the Add Flash and Cancel buttons in column 3 at the top.
        contentPane.add(addFlashButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(vendorCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(vendorLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(nameEdit, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(commandCombo, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(commandLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(showSeqButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(widthRadio8, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(20, 0, 0, 0), 0, 0));
        contentPane.add(widthRadio16, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(widthRadio32, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 20, 0), 0, 0));
        contentPane.add(burstReadBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(sectorInfoLabel, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(20, 0, 0, 0), 0, 0));
        contentPane.add(inKBox, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(locationsLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(sectorsLabel, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(locationsEdit, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(sectorsEdit, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(addSectorsButton, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(sectorsAddedLabel, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));

        // make sure the flash type buttons act as a radio button group
        ButtonGroup deviceWidthGroup = new ButtonGroup();
        // Grouping makes the three width buttons mutually exclusive.
        deviceWidthGroup.add(widthRadio8);
        deviceWidthGroup.add(widthRadio16);
        deviceWidthGroup.add(widthRadio32);
        // setSelected does not fire ActionListeners, so the 16-bit default is pushed to the native
        // side explicitly on the next line.
        widthRadio16.setSelected(true);
        SetWidth(16);
    }


    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        // Passing false reports that the device is not to be added, the same as Cancel.
        OnCloseAddFlash(false);
        setVisible(false);
        MainWin.instance(false).setEnabled(true);
        dispose();
    }

    /**
     * Same steps and order as closeDialog: report no add, hide, enable the main window, then
     * dispose.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        OnCloseAddFlash(false);
        setVisible(false);
        MainWin.instance(false).setEnabled(true);
        dispose();
    }

    private String[] commandSetNames = {"Std Unlock Bypass",
                                        "Std Normal",
                                        "Ext Normal",
                                        "Ext Normal (8bit ST)",
                                        "Ext Normal (16bit ST)",
                                        "Unlock Bypass (8bit ST)"};

    /**
     * The width, vendor and command handlers swallow UnsatisfiedLinkError, so the dialog keeps
     * working when the native method is not linked, but the new value is then not recorded
     * anywhere.
     */
    void widthRadio8_actionPerformed(ActionEvent e)
    {
      try
      {
        SetWidth(8);
      }
      catch(UnsatisfiedLinkError err)
      {
      }
    }

    void widthRadio16_actionPerformed(ActionEvent e)
    {
      try
      {
        SetWidth(16);
      }
      catch(UnsatisfiedLinkError err)
      {
      }
    }

    void widthRadio32_actionPerformed(ActionEvent e)
    {
      try
      {
        SetWidth(32);
      }
      catch(UnsatisfiedLinkError err)
      {
      }
    }

    void vendorCombo_actionPerformed(ActionEvent e)
    {
      try
      {
        SetVendor(vendorCombo.getSelectedIndex());
      }
      catch(UnsatisfiedLinkError err)
      {
      }
    }

    void commandCombo_actionPerformed(ActionEvent e)
    {
      try
      {
        SetCommandSet(commandCombo.getSelectedIndex());
      }
      catch(UnsatisfiedLinkError err)
      {
      }
    }

    /**
     * Fires when Enter is pressed in the field; Add Sectors also re-parses, so pressing Enter is
     * not required.
     */
    void locationsEdit_actionPerformed(ActionEvent e) {
      UpdateLocations();
    }

    /**
     * Parses the field as a base-10 int; empty text, spaces, "12a" or a value beyond int range
     * such as "3000000000" throws NumberFormatException, restores the text to the last good value
     * and leaves lastLocations unchanged. Negative numbers like "-5" parse and are stored.
     */
    void UpdateLocations() {
      int number;
      try
      {
        number = Integer.parseInt(locationsEdit.getText(), 10);
      }
      catch(NumberFormatException err)
      {
        // Invalidate and repaint make the restored text show at once.
        locationsEdit.setText(String.valueOf(lastLocations));
        locationsEdit.invalidate();
        locationsEdit.repaint();
        return;
      }

      lastLocations = number;
    }

    void sectorsEdit_actionPerformed(ActionEvent e)
    {
      UpdateSectors();
    }

    /**
     * Same parse-or-revert rule as UpdateLocations; for example, with lastSectors at 1, entering
     * "x" puts "1" back in the field.
     */
    void UpdateSectors()
    {
      int number;
      try
      {
        number = Integer.parseInt(sectorsEdit.getText(), 10);
      }
      catch(NumberFormatException err)
      {
        sectorsEdit.setText(String.valueOf(lastSectors));
        sectorsEdit.invalidate();
        sectorsEdit.repaint();
        return;
      }

      lastSectors = number;
    }

    void burstReadBox_actionPerformed(ActionEvent e)
    {
      // Sent on every toggle.
      SetBurstRead(burstReadBox.isSelected());
    }

    /**
     * Both fields are re-parsed first so that text typed without pressing Enter is used, or
     * reverted if invalid. Example: 64 locations and 8 sectors with K checked sends (true, 64, 8),
     * and whatever number comes back, say 8, is shown as "Total Sectors added = 8".
     */
    void addSectorsButton_actionPerformed(ActionEvent e)
    {
      UpdateLocations();
      UpdateSectors();
      totalSectorsAdded = AddSectorInfo(inKBox.isSelected(), lastLocations, lastSectors);
      sectorsAddedLabel.setText("Total Sectors added = " + totalSectorsAdded);
    }

    void addFlashButton_actionPerformed(ActionEvent e)
    {
      // Any nonzero return from AddSectorInfo passes this check, including a negative one.
      if(totalSectorsAdded != 0)
      {
        // The name is the one setting sent only at submit, so edits to it before this point are
        // never sent.
        SetName(nameEdit.getText());
        OnCloseAddFlash(true);
        setVisible(false);
        MainWin.instance(false).setEnabled(true);
        dispose();
      }
      else
      {
        // A throwaway frame carries the icon as the dialog's owner; showMessageDialog blocks until
        // dismissed, after which the frame is disposed and this window stays open.
        JFrame errorFrame = new JFrame();
        ImageIcon icon = new ImageIcon(this.getClass().getResource("uploader.GIF"));
        errorFrame.setIconImage(icon.getImage());
        JOptionPane.showMessageDialog(errorFrame, "You must enter some sector information before Adding the flash device to the data file.", "Uploader Error", JOptionPane.WARNING_MESSAGE);
        errorFrame.dispose();
      }
    }

    /**
     * Opens a Sequences frame for the selected command set index and centers it on screen.
     */
    void showSeqButton_actionPerformed(ActionEvent e)
    {
      Sequences frame = new Sequences(commandCombo.getSelectedIndex());
      //Validate frames that have preset sizes
      frame.validate();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // getSize returns a new Dimension, so the clamping below only affects the position, not the
      // frame's actual size. Example: on a 1024x768 screen a 1200x500 frame has its width clamped
      // to 1024 and is placed at (0, 134).
      Dimension frameSize = frame.getSize();
      if (frameSize.height > screenSize.height) {
          frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
          frameSize.width = screenSize.width;
      }
      frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
      frame.setVisible(true);
    }

    /**
     * Asks FlashSelect for each vendor by index 0 through length minus 1, in order, storing the
     * names in the same slots.
     */
    private void createVendorList()
    {
      for(int j = 0; j < flashVendors.length; j++)
      {
        flashVendors[j] = FlashSelect.getNextVendor(j);
      }
    }
}
