/*
 * Dialog frame for choosing a flash vendor, flash type, access speed, clock source, bus sharing
 * and burst read, with all settings held in native code. Field initializers and the constructor
 * read the vendor and device lists from native methods. jbInit then builds the grid, decodes the
 * packed speed word into the slider and radio buttons, and syncs both combos with the native
 * selection. Combo and checkbox handlers push each choice to native at once, and a vendor change
 * reloads the type list. OK packs speed and flags into one int and closes with
 * onSelectFlashClose(true), while Cancel passes false; both re-enable the main window and dispose
 * this frame.
 */
package jalrenia;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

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
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FlashSelect extends JFrame {

	public static native int getNoOfVendors();
	public static native String getNextVendor(int index);


	private native void setFlashSpeed(int s);
	private native int getFlashSpeed();

	private native boolean setFlashVendor(String name);
	private native String getVendorOfSelected();

	private native int getNoOfDevices();
	private native String getFlashName(int index);
	private native void setFlashType(String name);
	private native String getNameOfSelectedFlash();


	private native void onSelectFlashClose(boolean load);

	private native boolean getBurstRead();
	private native void setBurstRead(boolean s);

  static ResourceBundle res = ResourceBundle.getBundle("jalrenia.Res");
  public String selectedVendor;
  public String selectedFlash;

  JPanel contentPane;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  private JCheckBox burstReadBox = new JCheckBox();
  /**
   * The range 40 to 120 matches the bounds UpdateSpeed accepts from the text field, so typed and
   * dragged speeds stay in the same range.
   */
  private JSlider speedSlider = new JSlider(JSlider.VERTICAL, 40, 120, 40);

	private JTextField speedEdit = new JTextField();

	private JRadioButton dualRadio = new JRadioButton();
	private JRadioButton fwOnlyRadio = new JRadioButton();
	private JRadioButton singleRadio = new JRadioButton();
	private JRadioButton multipleRadio = new JRadioButton();

	/**
	 * Field initializers run before the constructor body, so the native vendor and device counts
	 * are read once per dialog and fix the size of flashVendors; a count of zero gives empty
	 * lists.
	 */
	int noOfVendors = this.getNoOfVendors();
  public String[] flashVendors = new String[noOfVendors];


  int noOfDevices = this.getNoOfDevices();
  /**
   * Also serves as the data behind the type combo, and is refilled by showFlashTypes whenever the
   * vendor changes.
   */
  public Vector flashTypes = new Vector();

	/**
	 * Speed in ns while the dialog is open; OK ORs the clock and bus flag bits into it just before
	 * handing it to native.
	 */
	private int lastSpeed;
	private boolean fwOnlyClock = false;
	private boolean multipleDevices = false;

  JComboBox vendorCombo;
  JComboBox flashNameCombo;

  JLabel vendorLabel ;
  JLabel typeLabel  ;
  JLabel speedLabel  ;
	JLabel nsLabel;
  JLabel miscLabel;

  public void createVendorList() {
    for (int j = 0; j < flashVendors.length; j ++) {
      flashVendors[j] =  getNextVendor(j);
    }
  }

  public void createFlashList() {
    for (int l = 0; l < noOfDevices; l ++) {
      flashTypes.set(l, getFlashName(l));
    }
  }
  public void createLists() {
    createVendorList();
    // Must come before createFlashList: Vector.set only accepts indexes below the current size, so
    // without this the first set call throws ArrayIndexOutOfBoundsException.
    flashTypes.setSize(noOfDevices);
    createFlashList();
  }

  /**Construct the frame*/
  public FlashSelect() {
    // The lists must be filled before the combos are built on them.
    createLists();
    vendorCombo = new JComboBox(flashVendors);
    flashNameCombo = new JComboBox(flashTypes);
    vendorLabel = new JLabel();
    typeLabel   = new JLabel();
    speedLabel  = new JLabel();
		nsLabel			= new JLabel();
    miscLabel = new JLabel();


    // Lets processWindowEvent receive the close event without any registered window listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // Any exception from jbInit, such as a missing icon resource, is printed and the constructor
    // still returns, leaving only the part of the layout built so far.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Selecting an item notifies the combo's action listener, which is already registered by jbInit,
   * so this can also run vendorCombo_actionPerformed and reload the type list.
   */
  public void showSelectedVendor( ) throws ArrayIndexOutOfBoundsException {
    selectedVendor = getVendorOfSelected();

		vendorCombo.setSelectedItem(selectedVendor);
    vendorCombo.repaint();

  }

  public void showFlashTypes() throws ArrayIndexOutOfBoundsException {

    // Re-queried because the device count depends on the vendor last set in native code.
    int k = getNoOfDevices();
    flashTypes.removeAllElements();
    for (int l = 0; l < k; l ++) {
      flashTypes.add(l, getFlashName(l));
    }
    // A fresh model makes the combo show the refilled vector.
    flashNameCombo.setModel(new javax.swing.DefaultComboBoxModel(flashTypes));
    flashNameCombo.invalidate();
    flashNameCombo.repaint();

    // Native code decides which flash is current; the combo just mirrors it.
    selectedFlash = getNameOfSelectedFlash();
		flashNameCombo.setSelectedItem(selectedFlash);
    flashNameCombo.repaint();

  }
  //Component initialization
  private void jbInit() throws Exception  {
  	ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
		setIconImage(icon.getImage());

    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(gridBagLayout1);
    this.setSize(new Dimension(450, 400));
          this.setTitle("Select Flash");
    contentPane.setMinimumSize(new Dimension(100, 70));
    contentPane.setPreferredSize(new Dimension(100, 70));

		// low byte is the speed, high bits carry the clock and bus flags
		int speedWord = getFlashSpeed();
		// Example: a speed word of 0x80000050 gives lastSpeed 80 (0x50), fwOnlyClock true and
		// multipleDevices false.
		lastSpeed = speedWord&0x000000ff;
		if ((speedWord&0x80000000) != 0) {
			fwOnlyClock = true;
		}
		if ((speedWord&0x40000000) != 0) {
			multipleDevices = true;
		}



		okButton.setMaximumSize(new Dimension(73, 27));
		okButton.setMinimumSize(new Dimension(73, 27));
		okButton.setPreferredSize(new Dimension(73, 27));
    okButton.setText("OK");
    cancelButton.setText("Cancel");
    okButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
              }
            });
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
              }
            });
    vendorLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    vendorLabel.setText("Flash Vendor");
    typeLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    typeLabel.setText("Flash Type");
    speedLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    speedLabel.setText("Speed");
    miscLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    miscLabel.setText("Miscellaneous Settings");
    vendorCombo.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(ActionEvent e)throws ArrayIndexOutOfBoundsException {
                vendorCombo_actionPerformed(e);
              }
            });
    flashNameCombo.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(ActionEvent e) throws ArrayIndexOutOfBoundsException {
                flashNameCombo_actionPerformed(e);
              }
            });
    burstReadBox.setText("Enable burst read");
    burstReadBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          burstReadBox_itemStateChanged(e);
        }
      }
      );
		speedEdit.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(ActionEvent e)  {
                speedEdit_actionPerformed(e);
              }
            });
		// Registered before setValue further down, so a starting speed other than the slider's
		// initial 40 fires this listener and fills speedEdit; at exactly 40 no change fires and
		// the field stays empty.
		speedSlider.addChangeListener(new javax.swing.event.ChangeListener() {
							public void stateChanged(ChangeEvent e) {
								speedSlider_stateChanged(e);
							}
						});

		contentPane.add(okButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
		contentPane.add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 20, 10), 0, 0));
    contentPane.add(vendorCombo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));

    // Runs after vendorCombo is added and its listener registered; showFlashTypes follows once
    // flashNameCombo exists.
    showSelectedVendor();

    flashNameCombo.setMinimumSize(new Dimension(160, 21));
    flashNameCombo.setPreferredSize(new Dimension(160, 21));
    contentPane.add(flashNameCombo, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST , GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

    showFlashTypes();
		contentPane.add(vendorLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 25, 20), 0, 0));
    contentPane.add(typeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    contentPane.add(speedLabel, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
    contentPane.add(miscLabel, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 25, 0), 0, 0));
		contentPane.add(burstReadBox, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 15, 0), 0, 0));

		speedSlider.setMinimumSize(new Dimension(21, 80));
		speedSlider.setPreferredSize(new Dimension(21, 80));
		speedSlider.setValue(lastSpeed);
		contentPane.add(speedSlider, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));

		speedEdit.setMinimumSize(new Dimension(30, 21));
		speedEdit.setPreferredSize(new Dimension(30, 21));
		contentPane.add(speedEdit, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		nsLabel.setText("ns");
		contentPane.add(nsLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		dualRadio.setText("USB/FW system clock");
		contentPane.add(dualRadio, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		fwOnlyRadio.setText("FW only system clock");
		contentPane.add(fwOnlyRadio, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		// The group makes the two clock choices exclusive; the initial choice comes from the
		// decoded fwOnlyClock bit.
		ButtonGroup clockGroup = new ButtonGroup();
		clockGroup.add(dualRadio);
		clockGroup.add(fwOnlyRadio);
		if (fwOnlyClock) {
			fwOnlyRadio.setSelected(true);
		}
		else {
			dualRadio.setSelected(true);
		}


		singleRadio.setText("Single device on bus");
		contentPane.add(singleRadio, new GridBagConstraints(1, 6, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));


		multipleRadio.setText("Multiple devices on bus");
		contentPane.add(multipleRadio, new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		// Same pattern for bus sharing, driven by the multipleDevices bit.
		ButtonGroup deviceGroup = new ButtonGroup();
		deviceGroup.add(singleRadio);
		deviceGroup.add(multipleRadio);
		if (multipleDevices) {
			multipleRadio.setSelected(true);
		}
		else {
			singleRadio.setSelected(true);
		}

		// setSelected fires the item listener, which writes the same value back through
		// setBurstRead.
		if (getBurstRead()) {
			burstReadBox.setSelected(true);
			burstReadBox.invalidate();
			burstReadBox.repaint();
		}

 }

  /**Re-enables the main window and disposes this one when it is closed*/
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // Closing the window re-enables the main window but, unlike Cancel, does not call
    // onSelectFlashClose.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			MainWin.instance(false).setEnabled(true);
      dispose();
    }
  }
	void okButton_actionPerformed(ActionEvent e) {
		// Picks up any speed typed without pressing Enter; invalid text leaves lastSpeed as it
		// was.
		UpdateSpeed();
		fwOnlyClock = fwOnlyRadio.isSelected();
		multipleDevices = multipleRadio.isSelected();
		if (fwOnlyClock) {
			// Example: speed 70 with FW-only clock and multiple devices becomes 0x46 | 0x80000000
			// | 0x40000000 = 0xC0000046.
			lastSpeed |= 0x80000000;
		}
		if (multipleDevices) {
			lastSpeed |= 0x40000000;
		}

		// The packed word reaches native code before onSelectFlashClose(true) is called.
		setFlashSpeed(lastSpeed);
		onSelectFlashClose(true);

		MainWin.instance(false).setEnabled(true);
		dispose();
	}
	/**
	 * Passes false; vendor, type and burst-read changes were already sent to native code as they
	 * were made.
	 */
	void cancelButton_actionPerformed(ActionEvent e) {
    onSelectFlashClose(false);

		MainWin.instance(false).setEnabled(true);
    dispose();
  }

  void flashNameCombo_actionPerformed(ActionEvent e)  throws ArrayIndexOutOfBoundsException {
    int i = flashNameCombo.getSelectedIndex();
    // Index -1 means nothing is selected and falls back to the first entry; with an empty list
    // get(0) throws ArrayIndexOutOfBoundsException, which the method declares.
    if (i == -1) i = 0;
    String flashType =  flashTypes.get(i).toString();
		setFlashType(flashType);

    flashNameCombo.setSelectedIndex(i);
    flashNameCombo.invalidate();
    flashNameCombo.repaint();

		// This one type forces 70 ns and locks the speed, clock, bus and burst controls; any other
		// type unlocks them. Setting the slider first fires its listener, so speedEdit also shows
		// 70.
		if (flashType.equalsIgnoreCase("OXFW911 - 16 bit")) {
			speedSlider.setValue(70);
			speedSlider.setEnabled(false);
			speedEdit.setEnabled(false);
			lastSpeed = 70;

			burstReadBox.setEnabled(false);
			dualRadio.setEnabled(false);
			fwOnlyRadio.setEnabled(false);
			singleRadio.setEnabled(false);
			multipleRadio.setEnabled(false);
		}
		else {
			speedSlider.setEnabled(true);
			speedEdit.setEnabled(true);
			burstReadBox.setEnabled(true);
			dualRadio.setEnabled(true);
			fwOnlyRadio.setEnabled(true);
			singleRadio.setEnabled(true);
			multipleRadio.setEnabled(true);

		}
    // Re-read after the type change so the checkbox shows whatever native code now holds for the
    // new type.
    burstReadBox.setSelected(getBurstRead());
    burstReadBox.invalidate();
    burstReadBox.repaint();

  }
   void vendorCombo_actionPerformed(ActionEvent e) throws ArrayIndexOutOfBoundsException{
    int i = vendorCombo.getSelectedIndex();
    // With no selection the index is -1 and the array access throws
    // ArrayIndexOutOfBoundsException.
    String vendorName = flashVendors[i];
    // Only a successful vendor change reloads the type list; a refusal shows an error dialog.
    if (setFlashVendor(vendorName)) {
			vendorCombo.setSelectedIndex(i);
			vendorCombo.repaint();
			showFlashTypes();
		}
    else {

			// A throwaway frame carries the icon for the modal dialog and is disposed once the
			// dialog returns.
			JFrame frame1 = new JFrame();
			ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
			frame1.setIconImage(icon.getImage());
      JOptionPane.showMessageDialog(frame1,
          "Unable to set Flash Vendor.",  "Uploader Error",  JOptionPane.ERROR_MESSAGE);
			frame1.dispose();

    }
  }
	 /**
	  * Mirrors every state change to native code, including changes made by setSelected in code.
	  */
	 void burstReadBox_itemStateChanged(ItemEvent e) {
    if (burstReadBox.isSelected()) {
      setBurstRead(true);

    }
    else {
      setBurstRead(false);

    }
  }
	void speedEdit_actionPerformed(ActionEvent e) {
		UpdateSpeed();
  }

	/**
	 * Parses speedEdit in base 10; unparseable or out-of-range text is replaced by the current
	 * lastSpeed, and a valid value updates lastSpeed and the slider.
	 */
	void UpdateSpeed() {
		int number;
		try {
			number = Integer.parseInt(speedEdit.getText(), 10);
		} catch (NumberFormatException err) {
			speedEdit.setText(String.valueOf(lastSpeed));
			speedEdit.invalidate();
			speedEdit.repaint();
			return;
		}


		// Example: "150" is rejected and the field is reset to, say, "70"; "90" sets lastSpeed to
		// 90, and the slider's listener writes "90" back into the field.
		if (number < 40 || number > 120) {
			speedEdit.setText(String.valueOf(lastSpeed));
			speedEdit.invalidate();
			speedEdit.repaint();
		}
		else {
			lastSpeed = number;
			speedSlider.setValue(lastSpeed);
		}
  }
	/**
	 * Together with UpdateSpeed this keeps slider, text field and lastSpeed in step in both
	 * directions.
	 */
	void speedSlider_stateChanged(ChangeEvent e) {
		lastSpeed = speedSlider.getValue();
		speedEdit.setText(String.valueOf(lastSpeed));

  }
}
