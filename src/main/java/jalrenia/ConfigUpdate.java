/*
 * Shows a device's configuration, read through native methods, as an editable Swing form, checks
 * the edits, and writes them back through native setters before starting an upload or saving a
 * text or binary file. One frame is shared through instance(), and each instance() call refreshes
 * the form via UpdateDetails. UpdateDetails runs setUSBPresent, then the slave checkbox logic,
 * setSlavePresent and setMasterDevice. Upload and export both pass through DoChecks and then
 * SetValues, so the native side holds the edited values before any upload or file write. The
 * slaveEnabled field follows the slave checkbox and decides which slave values SetValues sends.
 */
package jalrenia;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Only one frame is meant to exist, so the constructor is private and callers go through
 * instance(). Closing the window, Cancel and a successful upload all re-enable the MainWin frame
 * and dispose this one. The disposed object stays in _instance and is reused later.
 */
public class ConfigUpdate extends JFrame {
    static ResourceBundle res = ResourceBundle.getBundle("jalrenia.Res");

    JPanel contentPane;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Shared by both combo boxes, so a combo's selected index is a position in this array.
     * SetValues sends that index straight to setDeviceType and setSlaveDeviceType, and
     * setMasterDevice and setSlaveDevice select entries by fixed index. Reordering or inserting
     * entries therefore changes the values written and the labels shown.
     */
    public static String deviceTypes[] = { 
		     "Unknown", "Generic Win98 Drive", "Hard Disk Drive",
		     "CD/DVD Drive", "MO Drive", "Tape Drive"};
    /**
     * Set from the native side when the frame is built, then overwritten by UpdateDetails and
     * getImportedSettings. setSlavePresent resets it from the checkbox whenever the checkbox
     * changes. SetValues reads it to decide whether to send slave type and name.
     */
    public boolean slaveEnabled = slaveEnabled();
    /**
     * Holds the result of the last file chooser dialog, shared by import and export. Only
     * JFileChooser.APPROVE_OPTION leads to a file being read or written.
     */
    public int retVal;
    /**
     * The file picked in the last chooser dialog. On export it is read even when the dialog was
     * cancelled, but it is only used after approval.
     */
    public File file;
    /**
     * Comes from the constructor argument only. Later instance() calls ignore their own argument,
     * so the upload button keeps the state chosen at first creation.
     */
    private boolean uploadButtonEnabled;

    // files
    JFileChooser config = new JFileChooser();
    JFileChooser export = new JFileChooser();
    /**
     * tff filters both the import chooser and text exports. ef is set on the export chooser when
     * binary output is chosen.
     */
    TextFileFilter tff = new TextFileFilter();
    TextFileFilter tff2 = new TextFileFilter();
    ExtensionFilter ef = new ExtensionFilter();

    // buttons
    JButton uploadButton = new JButton();
    JButton cancelButton = new JButton();
    JButton importButton = new JButton();
    JButton exportButton = new JButton();
    JButton advancedButton = new JButton();
    JButton stripingButton = new JButton();

    // Labels
    JLabel manufacturerLabel = new JLabel();
    JLabel fwVendorIdLabel = new JLabel();
    JLabel fwChipIdHiLabel = new JLabel();
    JLabel fwChipIdLoLabel = new JLabel();
    JLabel fwHardwareVersionLabel = new JLabel();
    JLabel fwHardwareIdLabel = new JLabel();
    JLabel usbVendorIdLabel = new JLabel();
    JLabel usbProductIdLabel = new JLabel();
    JLabel usbReleaseLabel = new JLabel();
    JLabel usbProductNameLabel = new JLabel();
    JLabel usbSerialNumberLabel = new JLabel();
    JLabel usbInterfaceLabel = new JLabel();
    JLabel usbConfigurationLabel = new JLabel();
    JLabel fwDetailsLabel = new JLabel();
    JLabel usbDetailsLabel = new JLabel();
    JLabel masterDetailsLabel = new JLabel();
    JLabel masterProductIdLabel = new JLabel();
    JLabel slaveProductIdLabel = new JLabel();
    JLabel masterTypeLabel = new JLabel();
    JLabel slaveTypeLabel = new JLabel();

    // TextBoxes
    JTextField manuNameEdit = new JTextField();
    JTextField fwVendorIdEdit = new JTextField();
    JTextField fwChipIdHiEdit = new JTextField();
    JTextField fwChipIdLoEdit = new JTextField();
    JTextField fwHardwareVersionEdit = new JTextField();
    JTextField fwHardwareIdEdit = new JTextField();
    JTextField usbVendorIdEdit = new JTextField();
    JTextField usbProductIdEdit = new JTextField();
    JTextField usbReleaseEdit = new JTextField();
    JTextField usbProductNameEdit = new JTextField();
    JTextField usbSerialNumberEdit = new JTextField();
    JTextField usbInterfaceEdit = new JTextField();
    JTextField usbConfigurationEdit = new JTextField();
    JTextField fwMasterEdit = new JTextField();
    JTextField fwSlaveEdit = new JTextField();

    // Checkboxes
    public static JCheckBox slaveCheckBox = new JCheckBox();

    // Combo boxes
    JComboBox masterTypeCombo = new JComboBox(deviceTypes);
    JComboBox slaveTypeCombo = new JComboBox(deviceTypes);

    /**
     * Created lazily by instance(). It is never cleared, so a disposed frame is shown again on the
     * next call.
     */
    private static ConfigUpdate _instance = null;

    /**Get Info methods */
    private native String get1394VendorID();
    private native int get1394ChipID();
    private native String get1394HardwareVersion();
    public static native String get1394HardwareID();
    private native String getManufacturerName();
    private native String getMasterName();
    private native String getSlaveName();
    public static native int getMasterDeviceType();
    private native int getSlaveDeviceType();
    public static native int getPIOModeEnabled();
    public static native int getDMAModeEnabled();
    public static native int getUDMAModeEnabled();
    public static native int getSlavePIOModeEnabled();
    public static native int getSlaveDMAModeEnabled();
    public static native int getSlaveUDMAModeEnabled();
    public static native void setPIO(String DTcmd);
    public static native void setDMA(String DTcmd);
    public static native void setUDMA(String DTcmd);
    public static native void setSlavePIO(String DTcmd);
    public static native void setSlaveDMA(String DTcmd);
    public static native void setSlaveUDMA(String DTcmd);
    public static native int getWriteUDMAModeEnabled(boolean master);
    public static native void setWriteUDMAMode(boolean master, int mode);
    public static native boolean getWait6sSelected();
    public static native boolean getPowerDriveOnLoginSelected();
    public static native boolean getGPIDriveDetectSelected();
    public static native boolean getExtendedDriveTestSelected();
    public static native boolean getNonStdDetectSelected();
    public static native boolean getFixSlaveSelected();
    public static native boolean getDisableDREQSelected();
    public static native boolean getDisableCacheFlushing();
    public static native boolean getAutoUDMAWrite();
    public static native boolean getReportReady();
    public static native void selectWait6s();
    public static native void unSelectWait6s();
    public static native void selectPowerDrive();
    public static native void unSelectPowerDrive();
    public static native void selectGPI();
    public static native void unSelectGPI();
    public static native void selectExtendedDriveTest();
    public static native void unSelectExtendedDriveTest();
    public static native void selectNonStd();
    public static native void unSelectNonStd();
    public static native void selectFixSlave();
    public static native void unSelectFixSlave();
    public static native void selectDisableDREQ();
    public static native void unSelectDisableDREQ();
    public static native void selectDisableFlushing();
    public static native void unSelectDisableFlushing();
    public static native void selectFixMaster();
    public static native void unSelectFixMaster();
    public static native void selectAutoUDMAWrite();
    public static native void unSelectAutoUDMAWrite();
    public static native void selectReportReady();
    public static native void unSelectReportReady();
    public static native int getMaxTransfer();
    public static native void setMaxTransfer(int maxTrans);
    public static native boolean slaveEnabled();
    public static native void setSlaveEnabled(boolean enabled);
    private native boolean USBInfoPresent();
    private native String getUSBVersion();
    private native String getUSBVendorID();
    private native String getUSBProductID();
    private native String getUSBDeviceRelease();
    private native String getUSBProductName();
    private native String getUSBSerialNumber();
    private native String getUSBInterfaceName();
    private native String getUSBConfigName();

    /** Set Info methods */
    private native void setManufacturer(String manufacturer);
    private native void setMasterName(String masterName);
    private native void setSlaveName(String slaveName);
    private native void set1394Vendor(String vendor);
    private native void setChipID(String chipID);
    private native void setFWHardwareID(String hwiID);
    private native void setFWHardwareVersion(String hwVersion);
    private native void setUSBVendor(String vendor);
    private native void setUSBProductID(String productID);
    private native void setUSBDeviceRelease(String release);
    private native void setUSBProductName(String productName);
    private native void setUSBSerialNo(String serialNo);
    private native void setUSBInterfaceName(String interfaceName);
    private native void setUSBConfigName(String configName);

    /** On Modify config button */
    public static native int OnModifyConfigClose();
    private native void setDeviceType(int deviceType);
    private native void setSlaveDeviceType(int deviceType);

    /** Export and import file methods */
    private native int saveExportedFile(String fileName);
    private native int saveBinaryFile(String fileName);
    private native int getEditableInfoFromFile(String fileName);

    public static native int getDeviceType();
    public static native boolean fastStart();
    public static native void setFastStart(boolean b);
    public static native void setAtapiUDMA(int mode);
    public static native int atapiUDMA();
    public static native int getStripingQuad();
    public static native void setStripingQuad(int quad);
    private native int getConfigRomFormat();

    /**
     * The first call builds the frame with the given upload-button flag. Every call, including the
     * first, re-reads the device values through UpdateDetails before returning, so the caller
     * always gets a form showing current native data.
     */
    public static ConfigUpdate instance(boolean uploadButtonEnabled) {
	if (_instance == null) {
	    _instance = new ConfigUpdate(uploadButtonEnabled);
	}
	_instance.UpdateDetails();
	return _instance;
    }

    /**
     * enableEvents makes window events reach processWindowEvent even though no WindowListener is
     * registered. If jbInit throws, the exception is only printed, and components not yet added
     * are missing from the form.
     */
    private ConfigUpdate(boolean enUB) {
	uploadButtonEnabled = enUB;
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	try {
	    jbInit();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /** - update the information displayed - */
    private void UpdateDetails() {
     	// USB fields are filled first. fwSlaveEdit is disabled there and only re-enabled by the
     	// later setSlavePresent call when the slave checkbox ends up selected.
     	setUSBPresent();
	uploadButton.setEnabled(uploadButtonEnabled);
       	// A ROM format of 1 labels the 1394 section as 2 units; any other value labels it as 1
       	// unit.
       	if (getConfigRomFormat() == 1)
	    fwDetailsLabel.setText("IEEE1394 Details (2 Units)");
	else
	    fwDetailsLabel.setText("IEEE1394 Details (1 Unit)");
	if(USBInfoPresent()) {
	    usbDetailsLabel.setText("USB Details " + getUSBVersion());
	}
	else
	    usbDetailsLabel.setText("USB Details");
	manuNameEdit.setText(getManufacturerName());
	// IDs shorter than 8 characters are left-padded by formatVendorID to at least 6 digits, for
	// example "A0B" becomes "000A0B". Longer ones are only upper-cased.
	if(get1394VendorID().length() < 8)
	    fwVendorIdEdit.setText(formatVendorID(get1394VendorID()).toUpperCase());
	else
	    fwVendorIdEdit.setText(get1394VendorID().toUpperCase());
	fwChipIdHiEdit.setText(get1394ChipIDHi());
	fwChipIdLoEdit.setText(get1394ChipIDLo());
	fwHardwareVersionEdit.setText(formatHardwareVersion(get1394HardwareVersion()).toUpperCase());
	fwHardwareIdEdit.setText(get1394HardwareID());
	fwMasterEdit.setText(getMasterName());
	// Re-read from the native side before the checkbox is set, so the checkbox reflects the device
	// rather than the last session. setSelected may fire the item listener, and setSlavePresent at
	// the end syncs this field with the checkbox again either way.
	slaveEnabled = slaveEnabled();
	fwHardwareVersionLabel.setText("Hardware Version");
	fwHardwareIdLabel.setText("Hardware ID");
	masterTypeCombo.setEnabled(true);
	// Device type 0 forces the slave section off. Type 5 renames the hardware labels to model
	// fields and locks both the slave section and the master type. Any other type lets the user
	// toggle the slave section, starting from the device's own setting.
	if (getDeviceType() == 0) {
	    slaveCheckBox.setEnabled(false);
	    slaveCheckBox.setSelected(false);
	}
	else { 
	    if (getDeviceType() == 5) {
		fwHardwareVersionLabel.setText("Model Number");
		fwHardwareIdLabel.setText("Model Name");
		slaveCheckBox.setEnabled(false);
		slaveCheckBox.setSelected(false);
		masterTypeCombo.setEnabled(false);
	    }
	    else {
		slaveCheckBox.setEnabled(true);
		slaveCheckBox.setSelected(slaveEnabled);
	    }
	}
	// Must run after the checkbox state is final, because setSlavePresent sets slaveEnabled and
	// the slave widgets from that state.
	setSlavePresent();
	setMasterDevice();	
	// The striping dialog is offered only for device type 4.
	if (getDeviceType() == 4) {
	    stripingButton.setEnabled(true);
	}
	else {
	    stripingButton.setEnabled(false);
	}
    }

    //Component initialization
    private void jbInit() throws Exception  {
	// Any exception from here on, such as a failure to load the icon resource, stops jbInit.
	// Components after that point are never configured or added, because the constructor only
	// prints the exception.
	ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
	setIconImage(deviceIcon.getImage());
	contentPane = (JPanel) this.getContentPane();
	contentPane.setAutoscrolls(true);
	contentPane.setLayout(gridBagLayout1);
	setSize(new Dimension(575, 550));
	setTitle("Modify Configuration Information");
	contentPane.setMinimumSize(new Dimension(550, 500));
	contentPane.setPreferredSize(new Dimension(575, 550));
	uploadButton.setToolTipText("Upload Changes");
	uploadButton.setText("Upload Changes");
	// Each button listener only forwards to a named handler method further down, which holds the
	// actual behaviour.
	uploadButton.addActionListener(new ActionListener()  {
	    public void actionPerformed(ActionEvent e)  {
		uploadButton_actionPerformed(e);
	    }
	});
	cancelButton.setMaximumSize(new Dimension(129, 27));
	cancelButton.setMinimumSize(new Dimension(100, 27));
	cancelButton.setPreferredSize(new Dimension(100, 27));
	cancelButton.setToolTipText("Cancel");
	cancelButton.setText("Cancel");
	cancelButton.addActionListener(new java.awt.event.ActionListener()  {
	    public void actionPerformed(ActionEvent e)  {
		cancelButton_actionPerformed(e);
	    }
	});
	importButton.setMaximumSize(new Dimension(129, 27));
	importButton.setPreferredSize(new Dimension(93, 27));
	importButton.setToolTipText("Import File");
	importButton.setText("Import File");
	importButton.addActionListener(new java.awt.event.ActionListener()  {
	    public void actionPerformed(ActionEvent e)  {
		importButton_actionPerformed(e);
	    }
	});
	exportButton.setMaximumSize(new Dimension(129, 27));
	exportButton.setPreferredSize(new Dimension(93, 27));
	exportButton.setToolTipText("Export File");
	exportButton.setText("Export File");
	exportButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e)  {
		exportButton_actionPerformed(e);
	    }
	});
	advancedButton.setMaximumSize(new Dimension(129, 27));
	advancedButton.setPreferredSize(new Dimension(93, 27));
	advancedButton.setToolTipText("Advanced");
	advancedButton.setText("Advanced");
	advancedButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e)  {
		advancedButton_actionPerformed(e);
	    }
	});   
	stripingButton.setMaximumSize(new Dimension(129, 27));
	stripingButton.setPreferredSize(new Dimension(93, 27));
	stripingButton.setToolTipText("Striping, Spanning and Splitting Configuration");
	stripingButton.setText("Striping, Spanning and Splitting");
	stripingButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e)  {
		stripingButton_actionPerformed(e);
	    }
	});  
	// Pressing Enter in these hex fields runs the matching Check method just to show an error
	// dialog early. Its boolean result is dropped here, and DoChecks repeats the checks before
	// anything is written.
	fwVendorIdEdit.addActionListener(new java.awt.event.ActionListener()  {
	    public void actionPerformed(ActionEvent e)  {
		fwVendorIdEdit_actionPerformed(e);
	    }
	});
	fwChipIdHiEdit.addActionListener(new java.awt.event.ActionListener()  {
	    public void actionPerformed(ActionEvent e)  {
		fwChipIdHiEdit_actionPerformed(e);
	    }
	});
	fwChipIdLoEdit.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e)  {
		fwChipIdLoEdit_actionPerformed(e);
	    }
	});
	fwHardwareVersionEdit.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		fwHardwareVersionEdit_actionPerformed(e);
	    }
	});
	usbVendorIdEdit.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		usbVendorIdEdit_actionPerformed(e);
	    }
	});
	usbProductIdEdit.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		usbProductIdEdit_actionPerformed(e);
	    }
	});
	usbReleaseEdit.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		usbReleaseEdit_actionPerformed(e);
	    }
	});
	manufacturerLabel.setText("Manufacturer name:");
	fwVendorIdLabel.setText("Vendor ID");
	fwChipIdHiLabel.setText("Chip ID Hi");
	fwChipIdLoLabel.setText("Chip ID Lo");
	fwHardwareVersionLabel.setText("Hardware Version");
	fwHardwareIdLabel.setText("Hardware ID");
	usbVendorIdLabel.setText("Vendor ID");
	usbProductIdLabel.setText("Product ID");
	usbReleaseLabel.setText("Release Version");
	usbProductNameLabel.setText("Product Name");
	usbSerialNumberLabel.setText("Serial Number");
	usbInterfaceLabel.setText("Interface Name");
	usbConfigurationLabel.setText("Config. Name");
	fwDetailsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	usbDetailsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	masterDetailsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	masterDetailsLabel.setText("Master Details");
	masterProductIdLabel.setText("Product ID");
	slaveProductIdLabel.setText("Product ID");
	masterTypeLabel.setText("Device Type");
	slaveTypeLabel.setText("Device Type");
	manuNameEdit.setMinimumSize(new Dimension(250, 21));
	manuNameEdit.setPreferredSize(new Dimension(300, 21));
	manuNameEdit.setToolTipText("Enter Manufacturer Name");
	fwVendorIdEdit.setMinimumSize(new Dimension(80, 21));
	fwVendorIdEdit.setPreferredSize(new Dimension(80, 21));
	fwVendorIdEdit.setToolTipText("Enter Vendor ID");
	fwChipIdHiEdit.setMinimumSize(new Dimension(40, 21));
	fwChipIdHiEdit.setPreferredSize(new Dimension(40, 21));
	fwChipIdHiEdit.setToolTipText("Enter Chip ID Hi");
	fwChipIdLoEdit.setMinimumSize(new Dimension(80, 21));
	fwChipIdLoEdit.setPreferredSize(new Dimension(80, 21));
	fwChipIdLoEdit.setToolTipText("Enter Chip ID Lo");
	fwHardwareVersionEdit.setMinimumSize(new Dimension(80, 21));
	fwHardwareVersionEdit.setPreferredSize(new Dimension(80, 21));
	fwHardwareVersionEdit.setToolTipText("Enter Hardware Version");
	fwHardwareIdEdit.setMinimumSize(new Dimension(80, 21));
	fwHardwareIdEdit.setPreferredSize(new Dimension(80, 21));
	fwHardwareIdEdit.setToolTipText("Enter Hardware ID");
	usbVendorIdEdit.setMinimumSize(new Dimension(80, 21));
	usbVendorIdEdit.setPreferredSize(new Dimension(80, 21));
	usbVendorIdEdit.setToolTipText("Enter Vendor ID");
	usbProductIdEdit.setMinimumSize(new Dimension(80, 21));
	usbProductIdEdit.setPreferredSize(new Dimension(80, 21));
	usbProductIdEdit.setToolTipText("Enter Product ID");
	usbReleaseEdit.setMinimumSize(new Dimension(80, 21));
	usbReleaseEdit.setPreferredSize(new Dimension(80, 21));
	usbReleaseEdit.setToolTipText("Enter Release Version");
	usbProductNameEdit.setMinimumSize(new Dimension(130, 21));
	usbProductNameEdit.setPreferredSize(new Dimension(130, 21));
	usbProductNameEdit.setToolTipText("Enter Product Name");
	usbSerialNumberEdit.setMinimumSize(new Dimension(130, 21));
	usbSerialNumberEdit.setPreferredSize(new Dimension(130, 21));
	usbSerialNumberEdit.setToolTipText("Enter Serial Number");
	usbInterfaceEdit.setMinimumSize(new Dimension(130, 21));
	usbInterfaceEdit.setPreferredSize(new Dimension(130, 21));
	usbInterfaceEdit.setToolTipText("Enter Interface Name");
	usbConfigurationEdit.setMinimumSize(new Dimension(130, 21));
	usbConfigurationEdit.setPreferredSize(new Dimension(130, 21));
	usbConfigurationEdit.setToolTipText("Enter Configuration Name");
	fwMasterEdit.setMinimumSize(new Dimension(105, 21));
	fwMasterEdit.setPreferredSize(new Dimension(105, 21));
	fwMasterEdit.setToolTipText("Enter Master ID");
	fwSlaveEdit.setMinimumSize(new Dimension(85, 21));
	fwSlaveEdit.setPreferredSize(new Dimension(85, 21));
	fwSlaveEdit.setToolTipText("Enter Slave ID");
	masterTypeCombo.setMinimumSize(new Dimension(85, 21));
	masterTypeCombo.setPreferredSize(new Dimension(85, 21));
	masterTypeCombo.setToolTipText("Select Device Type");
	slaveTypeCombo.setMinimumSize(new Dimension(85, 21));
	slaveTypeCombo.setPreferredSize(new Dimension(85, 21));
	slaveTypeCombo.setToolTipText("Select Device Type");
	slaveCheckBox.setFont(new Font("Dialog", Font.BOLD, 12));
	slaveCheckBox.setText("Slave Details");
	// Toggling the slave checkbox enables or disables the slave widgets and updates slaveEnabled
	// through setSlavePresent.
	slaveCheckBox.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		slaveCheckBox_itemStateChanged(e);
	    }
	});
	// lay out the components
	contentPane.add(uploadButton, new GridBagConstraints(3, 16, 2, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 5, 10, 10), 0, 0));
	// Rows 16 and 17 hold the buttons: Import, Export and Advanced at columns 0 to 2 and Upload at
	// column 3 on row 16; Striping at column 0 and Cancel at column 3 on row 17.
	contentPane.add(cancelButton, new GridBagConstraints(3, 17, 2, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 10), 0, 0));
	contentPane.add(stripingButton, new GridBagConstraints(0, 17, 2, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 10), 0, 0));
	contentPane.add(importButton, new GridBagConstraints(0, 16, 2, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 20, 10, 15), 0, 0));
	// Row 0 holds the manufacturer name. Rows 1 to 8 hold the 1394 fields in columns 0 and 1 and
	// the USB fields in columns 2 to 4. Rows 9 to 13 hold the master section in columns 0 and 1
	// and the slave section in columns 2 and 3.
	contentPane.add(manufacturerLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 15, 0), 0, 0));
	contentPane.add(manuNameEdit, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 15, 20), 0, 0));
	contentPane.add(usbVendorIdEdit, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 5), 0, 0));
	contentPane.add(usbProductIdEdit, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 5), 0, 0));
	contentPane.add(usbReleaseEdit, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 5), 0, 0));
	contentPane.add(usbProductNameEdit, new GridBagConstraints(3, 5, 2, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 15), 0, 0));
	contentPane.add(usbSerialNumberEdit, new GridBagConstraints(3, 6, 2, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 15), 0, 0));
	contentPane.add(usbInterfaceEdit, new GridBagConstraints(3, 7, 2, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 15), 0, 0));
	contentPane.add(usbConfigurationEdit, new GridBagConstraints(3, 8, 2, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 15), 0, 0));
	contentPane.add(usbVendorIdLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
	contentPane.add(usbProductIdLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
	contentPane.add(usbReleaseLabel, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
	contentPane.add(usbProductNameLabel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
	contentPane.add(usbSerialNumberLabel, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
	contentPane.add(usbInterfaceLabel, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
	contentPane.add(usbConfigurationLabel, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
	contentPane.add(fwDetailsLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
	contentPane.add(usbDetailsLabel, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
	contentPane.add(fwVendorIdLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
	contentPane.add(fwVendorIdEdit, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 20), 0, 0));
	contentPane.add(fwChipIdHiLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	contentPane.add(fwChipIdHiEdit, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 20), 0, 0));
	contentPane.add(fwChipIdLoLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	contentPane.add(fwChipIdLoEdit, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 20), 0, 0));
	contentPane.add(fwHardwareVersionLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	contentPane.add(fwHardwareVersionEdit, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 20), 0, 0));
	contentPane.add(fwHardwareIdLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	contentPane.add(fwHardwareIdEdit, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 20), 0, 0));
	contentPane.add(slaveCheckBox, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 20, 5, 0), 0, 0));
	contentPane.add(advancedButton, new GridBagConstraints(2, 16, 1, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE,  new Insets(15, 50, 10, 5), 0, 0));
	contentPane.add(exportButton, new GridBagConstraints(1, 16, 2, 1, 0.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 30, 10, 5), 0, 0));
	contentPane.add(masterDetailsLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
	contentPane.add(masterProductIdLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	// The ipadx of 80 widens the master product field beyond its 105-pixel preferred width. The
	// slave field and both combos get 100 the same way.
	contentPane.add(fwMasterEdit, new GridBagConstraints(0, 11, 2, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 80, 0));
	contentPane.add(masterTypeLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));
	contentPane.add(masterTypeCombo, new GridBagConstraints(0, 13, 2, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 15, 10), 100, 0));
	contentPane.add(slaveProductIdLabel, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 30, 5, 5), 0, 0));
	contentPane.add(slaveTypeLabel, new GridBagConstraints(2, 12, 1, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(2, 30, 5, 5), 0, 0));
	contentPane.add(fwSlaveEdit, new GridBagConstraints(2, 11, 2, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 100, 0));
	contentPane.add(slaveTypeCombo, new GridBagConstraints(2, 13, 2, 1, 0.0, 0.0, 
			GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 15, 0), 100, 0));
    }

    // Shared code
    /** - Format Vendor ID - */
    public String formatVendorID(String vendorID) {
	// Prepends one "0" per missing character until the string is 6 long. For example "1A2B" gives
	// "001A2B", an empty string gives "000000", and strings of 6 or more characters are returned
	// unchanged. A null argument throws when length() is called.
	String formattedVendorID = vendorID;
	for(int i = vendorID.length(); i < 6; i++) {
	    formattedVendorID = "0".concat(formattedVendorID);
	}
	return formattedVendorID;
    }

    /** - Format Hardware Version - */
    public String formatHardwareVersion(String hardwareVersion) {
	// Same padding as formatVendorID: "3" becomes "000003" and "1234567" stays as it is.
	// UpdateDetails and getImportedSettings upper-case the result afterwards.
	String formattedHardwareVersion = hardwareVersion;
	for(int i = hardwareVersion.length(); i < 6; i++) {
	    formattedHardwareVersion = "0".concat(formattedHardwareVersion);
	}
	return formattedHardwareVersion;
    }

    /** - Set USB Details Enabled - */
    public void setUSBPresent() {
	// Without USB info, the USB labels and fields are disabled but keep their old text. With USB
	// info, the fields are filled from the native getters: IDs and release are upper-cased, while
	// names and serial number are shown as returned. invalidate and repaint ask Swing to lay out
	// and redraw each changed field.
	if(!USBInfoPresent())  {
	    usbDetailsLabel.setEnabled(false);
	    usbVendorIdLabel.setEnabled(false);
	    usbProductIdLabel.setEnabled(false);
	    usbReleaseLabel.setEnabled(false);
	    usbProductNameLabel.setEnabled(false);
	    usbSerialNumberLabel.setEnabled(false);
	    usbInterfaceLabel.setEnabled(false);
	    usbConfigurationLabel.setEnabled(false);
	    fwSlaveEdit.setEnabled(false);
	    fwSlaveEdit.invalidate();
	    fwSlaveEdit.repaint();
	    usbVendorIdEdit.setEnabled(false);
	    usbVendorIdEdit.invalidate();
	    usbVendorIdEdit.repaint();
	    usbProductIdEdit.setEnabled(false);
	    usbProductIdEdit.invalidate();
	    usbProductIdEdit.repaint();
	    usbReleaseEdit.setEnabled(false);
	    usbReleaseEdit.invalidate();
	    usbReleaseEdit.repaint();
	    usbProductNameEdit.setEnabled(false);
	    usbProductNameEdit.invalidate();
	    usbProductNameEdit.repaint();
	    usbSerialNumberEdit.setEnabled(false);
	    usbSerialNumberEdit.invalidate();
	    usbSerialNumberEdit.repaint();
	    usbInterfaceEdit.setEnabled(false);
	    usbInterfaceEdit.invalidate();
	    usbInterfaceEdit.repaint();
	    usbConfigurationEdit.setEnabled(false);
	    usbInterfaceEdit.invalidate();
	    usbInterfaceEdit.repaint();
	}
	else {
	    if(USBInfoPresent())  {
		usbDetailsLabel.setEnabled(true);
		usbVendorIdLabel.setEnabled(true);
		usbProductIdLabel.setEnabled(true);
		usbReleaseLabel.setEnabled(true);
		usbProductNameLabel.setEnabled(true);
		usbSerialNumberLabel.setEnabled(true);
		usbInterfaceLabel.setEnabled(true);
		usbConfigurationLabel.setEnabled(true);
		usbVendorIdEdit.setText(getUSBVendorID().toUpperCase());
		usbVendorIdEdit.setEnabled(true);
		usbVendorIdEdit.invalidate();
		usbVendorIdEdit.repaint();
		usbProductIdEdit.setText(getUSBProductID().toUpperCase());
		usbProductIdEdit.setEnabled(true);
		usbProductIdEdit.invalidate();
		usbProductIdEdit.repaint();
		usbReleaseEdit.setText(getUSBDeviceRelease().toUpperCase());
		usbReleaseEdit.setEnabled(true);
		usbReleaseEdit.invalidate();
		usbReleaseEdit.repaint();
		usbProductNameEdit.setText(getUSBProductName());
		usbProductNameEdit.setEnabled(true);
		usbProductNameEdit.invalidate();
		usbProductNameEdit.repaint();
		usbSerialNumberEdit.setText(getUSBSerialNumber());
		usbSerialNumberEdit.setEnabled(true);
		usbSerialNumberEdit.invalidate();
		usbSerialNumberEdit.repaint();
		usbInterfaceEdit.setText(getUSBInterfaceName());
		usbInterfaceEdit.setEnabled(true);
		usbInterfaceEdit.invalidate();
		usbInterfaceEdit.repaint();
		usbConfigurationEdit.setText(getUSBConfigName());
		usbConfigurationEdit.setEnabled(true);
		usbConfigurationEdit.invalidate();
		usbConfigurationEdit.repaint();
	    }
	}
    }

    /** - Set Slave Details Enabled - */
    public void setSlavePresent() {
	// slaveEnabled is set from the checkbox here, so later SetValues calls follow the visible
	// state. Turning the section on reloads the slave type and name from the native side, which
	// replaces any slave name typed earlier in the field.
	if(!slaveCheckBox.isSelected()) {
	    slaveEnabled = false;
	    slaveProductIdLabel.setEnabled(false);
	    slaveProductIdLabel.invalidate();
	    slaveProductIdLabel.repaint();
	    slaveTypeLabel.setEnabled(false);
	    slaveTypeLabel.invalidate();
	    slaveTypeLabel.repaint();
	    slaveTypeCombo.setEnabled(false);
	    slaveTypeCombo.invalidate();
	    slaveTypeCombo.repaint();
	    fwSlaveEdit.setEnabled(false);
	    // The grey control colour makes the disabled slave field look inactive. The enabled branch
	    // resets it to white on black.
	    fwSlaveEdit.setBackground(SystemColor.control);
	    fwSlaveEdit.invalidate();
	    fwSlaveEdit.repaint();
	}
	else {
	    slaveEnabled = true;
	    setSlaveDevice();
	    slaveProductIdLabel.setEnabled(true);
	    slaveProductIdLabel.invalidate();
	    slaveProductIdLabel.repaint();
	    slaveTypeLabel.setEnabled(true);
	    slaveTypeLabel.invalidate();
	    slaveTypeLabel.repaint();
	    slaveTypeCombo.setEnabled(true);
	    slaveTypeCombo.invalidate();
	    slaveTypeCombo.repaint();
	    fwSlaveEdit.setEnabled(true);
	    fwSlaveEdit.setBackground(SystemColor.white);
	    fwSlaveEdit.setForeground(SystemColor.black);
	    fwSlaveEdit.setText(getSlaveName());
	    fwSlaveEdit.invalidate();
	    fwSlaveEdit.repaint();
	}
    }

    /** - Split the Chip ID into two strings - */
    public String get1394ChipIDHi() throws StringIndexOutOfBoundsException {
	// The chip ID is turned into 8 upper-case hex digits, and the first two are the high part. For
	// example 0x12ABCDEF gives "12", and 0x3456 pads to "00003456" and gives "00". A chip ID of 0
	// is shown as "0" instead of "00". A negative int still yields 8 digits, because toHexString
	// prints the two's-complement bits.
	String chipIDHex = Integer.toHexString(get1394ChipID()).toUpperCase();
	for(int i = chipIDHex.length(); i < 8; i++) {
	    chipIDHex = "0".concat(chipIDHex);
	}
	String chipIDHi;
	if(get1394ChipID() == 0)
	    chipIDHi = "0";
	else
	    chipIDHi = chipIDHex.substring(0, 2);
	return chipIDHi;
    }

    /**
     * Same padding as get1394ChipIDHi, but keeps the last six digits: 0x12ABCDEF gives "ABCDEF"
     * and 0x3456 gives "003456". A chip ID of 0 gives "0". SetValues joins the high and low text
     * again to rebuild the full ID.
     */
    public String get1394ChipIDLo() throws StringIndexOutOfBoundsException {
	String chipIDHex = Integer.toHexString(get1394ChipID()).toUpperCase();
	for(int i = chipIDHex.length(); i < 8; i++) {
	    chipIDHex = "0".concat(chipIDHex);
	}
	String chipIDLo;
	if(get1394ChipID() == 0)
	    chipIDLo = "0";
	else
	    chipIDLo = chipIDHex.substring(2);
	return chipIDLo;
    }

    /** - Set the device type for master and slave of this device - */
    public void setMasterDevice() {
	// set the master device details
	int dt = getMasterDeviceType();
	// Maps the native master type code to a combo index: 0 to 1, 14 to 2, 5 to 3, 7 to 4 and 1 to
	// 5. Code 31 and any other code select index 0. Any listed code also falls back to index 0
	// when the 1394 vendor ID pads to "000000", as an empty ID or "0" does. SetValues later sends
	// the combo index, not this code.
	switch(dt) {
	case 0:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		masterTypeCombo.setSelectedIndex(0);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    else {
		masterTypeCombo.setSelectedIndex(1);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    break;
	case 1:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		masterTypeCombo.setSelectedIndex(0);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    else {
		masterTypeCombo.setSelectedIndex(5);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    break;
	case 5:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		masterTypeCombo.setSelectedIndex(0);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    else {
		masterTypeCombo.setSelectedIndex(3);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    break;
	case 7:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		masterTypeCombo.setSelectedIndex(0);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    else {
		masterTypeCombo.setSelectedIndex(4);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    break;
	case 14:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		masterTypeCombo.setSelectedIndex(0);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    else {
		masterTypeCombo.setSelectedIndex(2);
		masterTypeCombo.invalidate();
		masterTypeCombo.repaint();
	    }
	    break;
	case 31:
	    masterTypeCombo.setSelectedIndex(0);
	    masterTypeCombo.invalidate();
	    masterTypeCombo.repaint();
	    break;
	default:
	    masterTypeCombo.setSelectedIndex(0);
	    masterTypeCombo.invalidate();
	    masterTypeCombo.repaint();
	}
    }

    /**
     * Uses the same code-to-index table as setMasterDevice, but reads the slave type code and sets
     * the slave combo. The fallback to index 0 still depends on the 1394 vendor ID, not on
     * anything slave-specific.
     */
    public void setSlaveDevice() {
	// set the slave device details
	int dt = getSlaveDeviceType();
	switch(dt) {
	case 0:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		slaveTypeCombo.setSelectedIndex(0);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    else {
		slaveTypeCombo.setSelectedIndex(1);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    break;
	case 1:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		slaveTypeCombo.setSelectedIndex(0);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    else {
		slaveTypeCombo.setSelectedIndex(5);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    break;
	case 5:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		slaveTypeCombo.setSelectedIndex(0);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    else {
		slaveTypeCombo.setSelectedIndex(3);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    break;
	case 7:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		slaveTypeCombo.setSelectedIndex(0);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    else {
		slaveTypeCombo.setSelectedIndex(4);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    break;
	case 14:
	    if(formatVendorID(get1394VendorID()).compareTo("000000") == 0) {
		slaveTypeCombo.setSelectedIndex(0);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    else {
		slaveTypeCombo.setSelectedIndex(2);
		slaveTypeCombo.invalidate();
		slaveTypeCombo.repaint(); 
	    }
	    break;
	case 31:
	    slaveTypeCombo.setSelectedIndex(0);
	    slaveTypeCombo.invalidate();
	    slaveTypeCombo.repaint(); 
	    break;
	default:
	    slaveTypeCombo.setSelectedIndex(0);
	    slaveTypeCombo.invalidate();
	    slaveTypeCombo.repaint(); 
	}
    }

    //Overridden to re-enable the main window when this one is closed
    protected void processWindowEvent(WindowEvent e)
    {
	// super runs first so normal frame handling of the event still happens. On a close request the
	// main window is re-enabled and this frame is disposed, matching what Cancel does.
	super.processWindowEvent(e);
	if (e.getID() == WindowEvent.WINDOW_CLOSING)  {
	    MainWin.instance(false).setEnabled(true);
	    this.dispose();
	}
    }


    /**
     * Asks for text or binary output and then a target file. It validates and pushes the form into
     * the native setters, then has the native side write the file. Choosing Cancel or closing the
     * question dialog (CLOSED_OPTION) skips everything. Because SetValues runs before the write,
     * an export also changes the native values even if the write later fails.
     */
    private void saveAConfigFile()
    {
	boolean text = true;
	boolean keepGoing = true;
	JFrame frame = new JFrame();
	ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
	frame.setIconImage(deviceIcon.getImage());
	
	Object [] options = new Object[3];
	options[0] = "Text File";
	options[1] = "Binary File";
	options[2] = "Cancel";
	int n = JOptionPane.showOptionDialog (frame,
					      "Would you like to save the file as text or binary?",
					      "Save File As", 
					      JOptionPane.YES_NO_CANCEL_OPTION,
					      JOptionPane.QUESTION_MESSAGE, 
					      null, 
					      options, 
					      options[2]);
	if (n == 0) {
	    text = true;
	}
	else {
	    if (n == 1) {
		text = false;
	    }
	    else {
		if (n == 2 || n == JOptionPane.CLOSED_OPTION) {
		    keepGoing = false;
		}
	    }
	}
	if (keepGoing) {
	    if (text)
		export.setFileFilter(tff);
	    else  
		export.setFileFilter(ef);
	    // Every export dialog starts in the "data" folder under the working directory, whether or
	    // not it exists.
	    export.setCurrentDirectory(new File(System.getProperty("user.dir"), "data"));
	    retVal = export.showSaveDialog(this);
	    file = export.getSelectedFile();
	    if(retVal == JFileChooser.APPROVE_OPTION) {
		try {
		    // If a field check fails, its error dialog has already been shown, and the export
		    // stops without writing anything.
		    if (!saveExportSettings())
			return;
		    if (text) {
			String theFile = file.toString();
			// The extension test ignores case, so "conf.TXT" is kept as is and "conf" becomes
			// "conf.txt". For names shorter than four characters the offset is negative,
			// regionMatches returns false, and the extension is appended.
			if (!theFile.regionMatches(true, (theFile.length() - 4), ".txt", 0, 4))
			    theFile = theFile.concat(".txt");
			// A non-zero native result is turned into an exception so that it reaches the same
			// error dialog as any other failure in this block.
			if (saveExportedFile(theFile) != 0)
			    throw new Exception();
		    }
		    else {
			String theFile = file.toString();
			if (!theFile.regionMatches(true, (theFile.length() - 4), ".bin", 0, 4))
			    theFile = theFile.concat(".bin");
			if (saveBinaryFile(theFile) != 0)
			    throw new Exception();
		    }
		}
		catch (Exception ex) {
		    // A temporary frame carries the window icon for the error dialog. A failure to load
		    // the icon is ignored so that the message is still shown.
		    JFrame frame1 = new JFrame();
		    try {
			ImageIcon deviceIcon2 = new ImageIcon(getClass().getResource("uploader.GIF"));
			frame1.setIconImage(deviceIcon2.getImage());
		    }
		    catch (Exception ee) {
			// Do nothing
		    }
		    JOptionPane.showMessageDialog(frame1, MainWin.getExceptionMessage(),
						  "Uploader Error",
						  JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
    }


    // CHECK BOX COMPONENT EVENTS					   
    void slaveCheckBox_itemStateChanged(ItemEvent e) {
	// Fires for both selection and deselection, so every toggle re-syncs slaveEnabled and the
	// slave widgets.
	setSlavePresent();
    }
    /** - Check that the string is ok - */
    public boolean checkStringPassed(String itemToCheck){
	// Measures the encoded byte length in the platform's default charset, not the character count,
	// so characters that encode to several bytes count more. Up to 63 bytes pass, and a
	// 64-character ASCII name is rejected with a dialog.
	boolean passed = false;
	if((itemToCheck.getBytes().length) < 64)
	    passed = true;
	else
	    JOptionPane.showMessageDialog(this, "Invalid entry: " + itemToCheck + "\nless than 64 bytes required",
					  "Uploader Error", JOptionPane.ERROR_MESSAGE);
	return passed;
    }

    /** - Check that the 8 bit input is ok - */
    public boolean eightBitCheckPassed(String numberToCheck) {
	boolean passed = false;
	// Parses the text as hex and passes when the value is at most 0xFF: "FF" (255) passes, "100"
	// (256) fails. Text that is not hex throws NumberFormatException out of this method, since
	// nothing here catches it.
	int number = (Integer.parseInt(numberToCheck, 16));
	if(number <= 0xFF)
	    passed = true;
	else {
	    JFrame frame = new JFrame();
	    ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
	    frame.setIconImage(deviceIcon.getImage());
	    JOptionPane.showMessageDialog(frame, "Invalid entry: ." + numberToCheck + "\n8 bit number required",
					  "Uploader Error", 
					  JOptionPane.ERROR_MESSAGE);
	}
	return passed;
    }

    /** - Check that the 16 bit input is ok - */
    public boolean sixteenBitCheckPassed(String numberToCheck) {
	boolean passed = false;
	// Same pattern with a 0xFFFF limit: "FFFF" (65535) passes and "10000" fails. Non-hex text
	// throws NumberFormatException to the caller.
	int number = (Integer.parseInt(numberToCheck, 16));
	if(number <= 0xFFFF)
	    passed = true;
	else {
	    JFrame frame = new JFrame();
	    ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
	    frame.setIconImage(deviceIcon.getImage());
	    JOptionPane.showMessageDialog(frame, "Invalid entry: ." + numberToCheck + "\n16 bit number required",
					  "Uploader Error", JOptionPane.ERROR_MESSAGE);
	}
	return passed;
    }

    /** - Check that the 24 bit input is ok - */
    public boolean twenty4BitCheckPassed(String numberToCheck) {
	boolean passed = false;
	// Same pattern with a 0xFFFFFF limit: "FFFFFF" passes and "1000000" (16777216) fails.
	int number = (Integer.parseInt(numberToCheck, 16));
	if(number <= 0xFFFFFF)
	    passed = true;
	else {
	    JFrame frame = new JFrame();
	    ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
	    frame.setIconImage(deviceIcon.getImage());
	    JOptionPane.showMessageDialog(frame, "Invalid entry: ." + numberToCheck + "\n24 bit number required",
					  "Uploader Error", JOptionPane.ERROR_MESSAGE);
	}
	return passed;
    }

    /**
     * Refreshes the form from the native side after a file import has loaded new values. Unlike
     * UpdateDetails, the vendor ID is always passed through formatVendorID, and USB fields are
     * refreshed only when USB info is present, without changing their enabled state.
     */
    private void getImportedSettings() {
	manuNameEdit.setText(getManufacturerName());
	manuNameEdit.invalidate();
	manuNameEdit.repaint();
	fwVendorIdEdit.setText(formatVendorID(get1394VendorID()).toUpperCase());
	fwVendorIdEdit.invalidate();
	fwVendorIdEdit.repaint();
	fwChipIdHiEdit.setText(get1394ChipIDHi());
	fwChipIdHiEdit.invalidate();
	fwChipIdHiEdit.repaint();
	fwChipIdLoEdit.setText(get1394ChipIDLo());
	fwChipIdLoEdit.invalidate();
	fwChipIdLoEdit.repaint();
	fwHardwareVersionEdit.setText(formatHardwareVersion(get1394HardwareVersion()).toUpperCase());
	fwHardwareVersionEdit.invalidate();
	fwHardwareVersionEdit.repaint();
	fwHardwareIdEdit.setText(get1394HardwareID());
	fwHardwareIdEdit.invalidate();
	fwHardwareIdEdit.repaint();
	fwMasterEdit.setText(getMasterName());
	fwMasterEdit.invalidate();
	fwMasterEdit.repaint();
	setMasterDevice();   
	masterTypeCombo.invalidate();
	masterTypeCombo.repaint();
	if(USBInfoPresent())  {
	    usbVendorIdEdit.setText(getUSBVendorID().toUpperCase());
	    usbVendorIdEdit.invalidate();
	    usbVendorIdEdit.repaint();
	    usbProductIdEdit.setText(getUSBProductID().toUpperCase());
	    usbProductIdEdit.invalidate();
	    usbProductIdEdit.repaint();
	    usbReleaseEdit.setText(getUSBDeviceRelease().toUpperCase());
	    usbReleaseEdit.invalidate();
	    usbReleaseEdit.repaint();
	    usbProductNameEdit.setText(getUSBProductName());
	    usbProductNameEdit.invalidate();
	    usbProductNameEdit.repaint();
	    usbSerialNumberEdit.setText(getUSBSerialNumber());
	    usbSerialNumberEdit.invalidate();
	    usbSerialNumberEdit.repaint();
	    usbInterfaceEdit.setText(getUSBInterfaceName());
	    usbInterfaceEdit.invalidate();
	    usbInterfaceEdit.repaint();
	    usbConfigurationEdit.setText(getUSBConfigName());
	    usbConfigurationEdit.invalidate();
	    usbConfigurationEdit.repaint(); 
	}
	// setSelected can fire the checkbox listener, which runs setSlavePresent and reloads the slave
	// fields. The explicit refresh below covers the case where the checkbox was already selected
	// and no event fires.
	slaveEnabled = slaveEnabled();
	slaveCheckBox.setSelected(slaveEnabled);
	if(slaveEnabled) {
	    fwSlaveEdit.setText(getSlaveName());
	    fwSlaveEdit.invalidate();
	    fwSlaveEdit.repaint();
	    setSlaveDevice();
	    slaveTypeCombo.invalidate();
	    slaveTypeCombo.repaint();
	}
    }


    /**
     * Pushes the form to the native setters only after every check passes. It returns false
     * otherwise, so saveAConfigFile can abort before writing a file.
     */
    private boolean saveExportSettings() {
	if(DoChecks()) {
	    SetValues();
	    return true;
	}
	return false;
    }

    /**
     * The && chain stops at the first failing 1394 field, so only that field's error dialog
     * appears. The USB chain runs even if the 1394 chain failed, so one call can show up to two
     * dialogs. The slave name is checked even when the slave section is off. The result is true
     * only when both groups pass.
     */
    boolean DoChecks() {
	boolean retVal= false;
	if(checkStringPassed(manuNameEdit.getText()) && CheckFwVendor() && CheckFwChipHi() && CheckFwChipLo()
	   && CheckFwHardware() && checkStringPassed(fwHardwareIdEdit.getText())
	   && checkStringPassed(fwMasterEdit.getText()) && checkStringPassed(fwSlaveEdit.getText())) {
	    retVal = true;
	}
	if(USBInfoPresent()){
	    if(!(CheckUsbVendor() && CheckUsbProduct() && CheckUsbRelease()
		 && checkStringPassed(usbProductNameEdit.getText())
		 && checkStringPassed(usbSerialNumberEdit.getText())
		 && checkStringPassed(usbInterfaceEdit.getText())
		 && checkStringPassed(usbConfigurationEdit.getText()))) {
		retVal = false;
	    }
	}
	return retVal;
    }


    /**
     * Sends every field to the native side, with the chip ID rebuilt by joining the two halves,
     * for example "12" and "ABCDEF" give "12ABCDEF". The master type is sent as the combo index.
     * The slave flag is always sent, but slave type and name only when slaveEnabled is true.
     */
    void SetValues(){
	setManufacturer(manuNameEdit.getText());
	set1394Vendor(fwVendorIdEdit.getText());
	setChipID(fwChipIdHiEdit.getText().concat(fwChipIdLoEdit.getText()));
	setFWHardwareVersion(fwHardwareVersionEdit.getText());
	setFWHardwareID(fwHardwareIdEdit.getText());
	if(USBInfoPresent())  {
	    setUSBVendor(usbVendorIdEdit.getText());
	    setUSBProductID(usbProductIdEdit.getText());
	    setUSBDeviceRelease(usbReleaseEdit.getText());
	    setUSBProductName(usbProductNameEdit.getText());
	    setUSBSerialNo(usbSerialNumberEdit.getText());
	    setUSBInterfaceName(usbInterfaceEdit.getText());
	    setUSBConfigName(usbConfigurationEdit.getText());
	}
	setDeviceType(masterTypeCombo.getSelectedIndex());
	setMasterName(fwMasterEdit.getText());
	setSlaveEnabled(slaveEnabled);
	if(slaveEnabled) {
	    setSlaveDeviceType(slaveTypeCombo.getSelectedIndex());
	    setSlaveName(fwSlaveEdit.getText());
	}
    }

    // BUTTON COMPONENT EVENTS					   
    void uploadButton_actionPerformed(ActionEvent e) {
	// When MainWin reports a non-blank device, valid edits are pushed to the native side and an
	// UploadConfig is started. The upload timer is created before the progress reset and timer
	// start, and this frame is disposed before the upload begins. If any check fails, the frame
	// stays open for correction.
	if (MainWin.deviceBlank == false){
	    if(DoChecks()) {
		SetValues();
		MainWin.instance(false).setEnabled(true);
		MainWin.configButton.setEnabled(false);
		MainWin.progressBar.setStringPainted(true);
		MainWin.createNewUploadTimer();
		this.dispose();
		UploadConfig ulc = new UploadConfig();
		MainWin.resetProgress();
		MainWin.startUploadTimer();
		ulc.start();
	    }
	}
	else {
	    // For a blank device, the edits are saved to a file instead of uploaded. The frame then
	    // closes even if the user cancelled the save or a check failed.
	    saveAConfigFile();
	    MainWin.instance(false).setEnabled(true);
	    this.dispose();
	}
    }

    /**
     * Closes without calling SetValues, so typed changes are not pushed by this path. A previous
     * export, though, will already have pushed them.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
	MainWin.instance(false).setEnabled(true);
	MainWin.progressBar.setStringPainted(false);
	this.dispose();
    } 
    /**
     * Centres the striping dialog on screen, first shrinking the stored size to fit the screen.
     * For example, a 400x300 frame on a 1024x768 screen is placed at (312, 234). This frame is
     * disabled while the dialog is visible.
     */
    void stripingButton_actionPerformed(ActionEvent e) {
	StripingBox frame = new StripingBox();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension frameSize = frame.getSize();
	if (frameSize.height > screenSize.height) {
	    frameSize.height = screenSize.height;
	}
	if (frameSize.width > screenSize.width) {
	    frameSize.width = screenSize.width;
	}
	frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	this.setEnabled(false);
	frame.setVisible(true);
    }
    /**
     * The import chooser uses the text filter and the "data" folder. A native return of 0 counts
     * as success: a confirmation is shown and the form is refreshed from the newly loaded values.
     * Any other result shows MainWin's exception message and leaves the form unchanged.
     */
    void importButton_actionPerformed(ActionEvent e) {
	config.setFileFilter(tff);
	config.setCurrentDirectory(new File(System.getProperty("user.dir"), "data"));
	retVal = config.showOpenDialog(this);
	if(retVal == JFileChooser.APPROVE_OPTION) {
	    file = config.getSelectedFile();
	    if(getEditableInfoFromFile(file.toString()) == 0) {
		JFrame frame1 = new JFrame();
		try {
		    ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
		    frame1.setIconImage(deviceIcon.getImage());
		}
		catch (Exception ee) {
		    // Do nothing
		}
		JOptionPane.showMessageDialog(frame1, "Configuration file loaded successfully.",
					      "Uploader",
					      JOptionPane.INFORMATION_MESSAGE);
		getImportedSettings();
	    }
	    else {
		JFrame frame2 = new JFrame();
		try {
		    ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
		    frame2.setIconImage(deviceIcon.getImage());
		}
		catch (Exception ee) {
		    // Do nothing
		}
		JOptionPane.showMessageDialog(frame2, MainWin.getExceptionMessage(),
					      "Uploader Error",
					      JOptionPane.ERROR_MESSAGE);
	    }
	}
    }

    void exportButton_actionPerformed(ActionEvent e) {
	saveAConfigFile();
    }

    /**
     * packFrame is always false, so frames are validated at their own size rather than packed.
     * Device type 5 opens AudioConfig and every other type opens Advanced. Both are centred with
     * the same clamp-to-screen arithmetic as the striping dialog, and this frame is disabled
     * meanwhile.
     */
    void advancedButton_actionPerformed(ActionEvent e) {
	boolean packFrame = false;
	if (getDeviceType() != 5) {
	    Advanced frame = new Advanced();
	    //Pack frames that have useful preferred size info, e.g. from their layout
	    if (packFrame) {
		frame.pack();
	    }
	    else {
		frame.validate();
	    }
	    //Center the window
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = frame.getSize();
	    if (frameSize.height > screenSize.height) {
		frameSize.height = screenSize.height;
	    }
	    if (frameSize.width > screenSize.width) {
		frameSize.width = screenSize.width;
	    }
	    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	    this.setEnabled(false);
	    frame.setVisible(true);
	}
	else {
	    AudioConfig frame = new AudioConfig();
	    //Pack frames that have useful preferred size info, e.g. from their layout
	    if (packFrame) {
		frame.pack();
	    }
	    else {
		frame.validate();
	    }
	    //Center the window
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = frame.getSize();
	    if (frameSize.height > screenSize.height) {
		frameSize.height = screenSize.height;
	    }
	    if (frameSize.width > screenSize.width) {
		frameSize.width = screenSize.width;
	    }
	    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	    this.setEnabled(false);
	    frame.setVisible(true);
	}
    }  
    // textbox
    void fwVendorIdEdit_actionPerformed(ActionEvent e) {
	CheckFwVendor();
    }
    /** check the entry is a 24 bit hex number */
    
    private boolean CheckFwVendor() {
	int number;
	try {
	    number = (Integer.parseInt(fwVendorIdEdit.getText(), 16));
	}
	catch(NumberFormatException err) {
	    DisplayError("FW Vendor Id", "24 bit");
	    return false;
	}
	if(number > 0xFFFFFF) {
	    DisplayError("FW Vendor Id", "24 bit");
	    return false;
	}
	else
	    return true;
    }
    
    void fwChipIdHiEdit_actionPerformed(ActionEvent e) {
	CheckFwChipHi();
    }
    /** check the entry is an 8 bit hex number */
    
    private boolean CheckFwChipHi() {
	int number;
	try {
	    number = (Integer.parseInt(fwChipIdHiEdit.getText(), 16));
	}
	catch(NumberFormatException err) {
	    DisplayError("FW Chip Id Hi", "8 bit");
	    return false;
	}
	if(number > 0xFF) {
	    DisplayError("FW Chip Id Hi", "8 bit");
	    return false;
	}
	else
	    return true;

    }
    
    void fwChipIdLoEdit_actionPerformed(ActionEvent e) {
	CheckFwChipLo();
    }
    /** check the entry is a 24 bit hex number */
    
    private boolean CheckFwChipLo() {
	int number;
	try {
	    number = (Integer.parseInt(fwChipIdLoEdit.getText(), 16));
	}
	catch(NumberFormatException err) {
	    DisplayError("FW Chip Id lo", "24 bit");
	    return false;
	}
	if(number > 0xFFFFFF) {
	    DisplayError("FW Chip Id Lo", "24 bit");
	    return false;
	}
	else
	    return true;
    }
    
    void fwHardwareVersionEdit_actionPerformed(ActionEvent e) {
	CheckFwHardware();
    }
    /** check the entry is a 24 bit hex number */
    
    private boolean CheckFwHardware() {
	int number;
	try {
	    number = (Integer.parseInt(fwHardwareVersionEdit.getText(), 16));
	}
	catch(NumberFormatException err) {
	    DisplayError("FW Hardware Version", "24 bit");
	    return false;
	}
	if(number > 0xFFFFFF) {
	    DisplayError("FW Hardware Version", "24 bit");
	    return false;
	}
	else
	    return true;
    }
    
    void usbVendorIdEdit_actionPerformed(ActionEvent e) {
	CheckUsbVendor();
    }
    /** check the entry is a 16 bit hex number */
    
    private boolean CheckUsbVendor() {
	int number;
	try {
	    number = (Integer.parseInt(usbVendorIdEdit.getText(), 16));
	}
	catch(NumberFormatException err) {
	    DisplayError("USB Vendor Id", "16 bit");
	    return false;
	}
	if(number > 0xFFFF) {
	    DisplayError("USB Vendor Id", "16 bit");
	    return false;
	}
	else
	    return true;
    }
    
    void usbProductIdEdit_actionPerformed(ActionEvent e) {
	CheckUsbProduct();
    }
    /** check the entry is a 16 bit hex number */
    
    private boolean CheckUsbProduct() {
	int number;
	try {
	    number = (Integer.parseInt(usbProductIdEdit.getText(), 16));
	}
	catch(NumberFormatException err) {
	    DisplayError("USB Product Id", "16 bit");
	    return false;
	}
	if(number > 0xFFFF) {
	    DisplayError("USB Product Id", "16 bit");
	    return false;
	}
	else
	    return true;
    }
    
    void usbReleaseEdit_actionPerformed(ActionEvent e) {
	CheckUsbRelease();
    }

    /**
     * Same 16-bit parse-and-compare applied to the release field. The value is read as hex, so
     * "0110" means 272.
     */
    private boolean CheckUsbRelease() {
	int number;
	try {
	    number = (Integer.parseInt(usbReleaseEdit.getText(), 16));
	}
	catch(NumberFormatException err) {
	    DisplayError("USB Release Version", "16 bit");
	    return false;
	}
	if(number > 0xFFFF) {
	    DisplayError("USB Release Version", "16 bit");
	    return false;
	}
	else
	    return true;
    }
    
    /**
     * Builds messages such as "USB Vendor Id must be a 16 bit number". The dialog is modal, so
     * dispose runs only after the user dismisses it, which frees the temporary parent frame
     * created for the icon.
     */
    private void DisplayError(String identifier, String size) {
	JFrame frame2 = new JFrame();
	try {
	    ImageIcon deviceIcon = new ImageIcon(getClass().getResource("uploader.GIF"));
	    frame2.setIconImage(deviceIcon.getImage());
	}
	catch (Exception ee) {
	    // Do nothing
	}
	JOptionPane.showMessageDialog(frame2, identifier + " must be a " + size +
				      " number",
				      "Uploader Error",
				      JOptionPane.ERROR_MESSAGE);
	frame2.dispose();
    }
}
