/*
 * Builds the Advanced Options window, which edits drive I/O modes, miscellaneous flags and the
 * maximum transfer size held as static state in ConfigUpdate. The constructor fills the
 * max-transfer list first, then jbInit lays out the grid, shows, hides or extends controls by
 * device type, and preloads each control from ConfigUpdate. Handlers on the two Write combos keep
 * each write mode from exceeding the UDMA mode beside it, using lastMasterWrite and lastSlaveWrite
 * as the value to fall back to. OK copies the controls back into ConfigUpdate; OK, Cancel and
 * closing the window all re-enable the ConfigUpdate window and dispose of this one.
 */
package jalrenia;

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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Advanced extends JFrame {

	public String[] maxTransfer900 = { "4", "8", "16", "32", "64", "128",
			"256", "512", "1024" };

	/**
	 * Labels for the max-transfer combo. getMaxTransferList always copies the first nine, adds the
	 * tenth only for device type above 0, and adds the eleventh only for device type 4.
	 */
	public String[] maxTransferValues = { "4", "8", "16", "32", "64", "128",
			"256", "512", "1024", "2048", "4096" };

	/**
	 * Backing store of maxTransferCombo. The combo is built over this Vector while it is still
	 * empty, and DefaultComboBoxModel keeps the given Vector rather than copying it. The entries
	 * getMaxTransferList adds later therefore appear in the combo.
	 */
	public Vector maxTransfer = new Vector();

	/**
	 * Index 0 to 4 equals the PIO mode number, and index 5 ("PIO off") is selected when
	 * ConfigUpdate reports a negative mode.
	 */
	public String[] PIO = { "PIO 0", "PIO 1", "PIO 2", "PIO 3", "PIO 4",
			"PIO off" };

	/**
	 * Index 0 to 2 equals the DMA mode number, and index 3 ("DMA off") stands for a negative mode.
	 */
	public String[] DMA = { "DMA 0", "DMA 1", "DMA 2", "DMA off" };

	/**
	 * "UDMA off" sits at index 6, but device type 4 inserts "UDMA 6" there and pushes it to 7. For
	 * that reason the off entry is always selected and tested by its text rather than by its
	 * index.
	 */
	public String[] UDMA = { "UDMA 0", "UDMA 1", "UDMA 2", "UDMA 3", "UDMA 4",
			"UDMA 5", "UDMA off" };

	JLabel miscOptionsLabel = new JLabel();

	JLabel masterIOLabel = new JLabel();

	JLabel slaveIOLabel = new JLabel();

	JLabel masterPIOLabel = new JLabel();

	JLabel masterDMALabel = new JLabel();

	JLabel masterUDMALabel = new JLabel();

	JLabel masterWriteLabel = new JLabel(); 

	JLabel slavePIOLabel = new JLabel();

	JLabel slaveDMALabel = new JLabel();

	JLabel slaveUDMALabel = new JLabel();

	JLabel slaveWriteLabel = new JLabel();

	JLabel maxTransferLabel = new JLabel();

	JCheckBox gpiCheckBox = new JCheckBox();

	JCheckBox nonStdCheckBox = new JCheckBox();

	JCheckBox fixSlaveCheckBox = new JCheckBox();

	JCheckBox powerDriveCheckBox = new JCheckBox();

	JCheckBox wait6sCheckBox = new JCheckBox();

	JCheckBox disableDREQCheckBox = new JCheckBox();

	JCheckBox fastStartBox = new JCheckBox();

	JCheckBox masterUDMABox = new JCheckBox();

	JCheckBox slaveUDMABox = new JCheckBox();

	JCheckBox disableFlushBox = new JCheckBox();
	
	JCheckBox autoUDMAWriteBox = new JCheckBox();
	
	JCheckBox reportReadyBox = new JCheckBox();
	
	JCheckBox extendedTestBox = new JCheckBox();

	/**
	 * Each combo builds its own model from the shared array, so inserting "UDMA 6" into one UDMA
	 * combo leaves the others unchanged.
	 */
	JComboBox masterPIOCombo = new JComboBox(PIO);

	JComboBox masterDMACombo = new JComboBox(DMA);

	JComboBox masterUDMACombo = new JComboBox(UDMA);

	/**
	 * Write-mode combos use the same UDMA list. They are loaded and saved only when the device
	 * type is above 1, and hidden otherwise.
	 */
	JComboBox masterWriteCombo = new JComboBox(UDMA);

	JComboBox slavePIOCombo = new JComboBox(PIO);

	JComboBox slaveDMACombo = new JComboBox(DMA);

	JComboBox slaveUDMACombo = new JComboBox(UDMA);

	JComboBox slaveWriteCombo = new JComboBox(UDMA);

	JComboBox maxTransferCombo = new JComboBox(maxTransfer);

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private JButton okButton = new JButton();

	private JButton cancelButton = new JButton();

	/**
	 * Last write index accepted for the master, or -1 for off. masterWriteCombo_actionPerformed
	 * restores it when a new choice is rejected.
	 */
	private int lastMasterWrite;

	/**
	 * Slave counterpart of lastMasterWrite, used the same way by slaveWriteCombo_actionPerformed.
	 */
	private int lastSlaveWrite;

	/** Construct the frame */
	public Advanced() {

		// The list must be filled before jbInit, because jbInit selects a max-transfer index
		// clamped to the combo's item count. With an empty list that clamp would yield -1.
		try {
			getMaxTransferList();
			jbInit();
		} catch (Exception e) {
		}

	}

	/** Component initialization */
	private void jbInit() throws Exception {
		// The icon is looked up as a class-path resource beside this class.
		ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
		setIconImage(icon.getImage());

		this.getContentPane().setLayout(gridBagLayout1);
		this.setSize(new Dimension(350, 640));

		this.setTitle("Advanced Options");

		miscOptionsLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		miscOptionsLabel.setText("Misc. Options");
		
		// Enables or disables the slave column to match the slave checkbox of the ConfigUpdate
		// window before the slave values are loaded.
		setSlavePresent();
			
		//hide the options that don't apply to this device type
		int thisDeviceType = ConfigUpdate.getDeviceType();
	
		// Device type 4 adds "UDMA 6" at index 6 of all four UDMA lists, ahead of "UDMA off", and
		// gets a taller window. Types above 1 other than 4 hide the report-ready box as well.
		// Types 1 and below hide the Write row and both type-dependent boxes.
		if (thisDeviceType == 4)
		{
			masterUDMACombo.insertItemAt("UDMA 6", 6);
			masterWriteCombo.insertItemAt("UDMA 6",6);
			slaveUDMACombo.insertItemAt("UDMA 6", 6);
			slaveWriteCombo.insertItemAt("UDMA 6", 6);
			autoUDMAWriteBox.setVisible(false);
			powerDriveCheckBox.setVisible(false);
			fixSlaveCheckBox.setVisible(false);
			this.setSize(new Dimension(350, 700));
		}
		else if (thisDeviceType > 1 )
		{			
			this.setSize(new Dimension(350, 640));
			autoUDMAWriteBox.setVisible(false);
			powerDriveCheckBox.setVisible(false);
			fixSlaveCheckBox.setVisible(false);
			reportReadyBox.setVisible(false);
		}
		else
		{
			masterWriteCombo.setVisible(false);
			masterWriteLabel.setVisible(false);
			slaveWriteCombo.setVisible(false);
			slaveWriteLabel.setVisible(false);
			autoUDMAWriteBox.setVisible(false);
			reportReadyBox.setVisible(false);
		}

		// Fixed minimum, preferred and maximum sizes pin the OK button at 73 by 27 pixels.
		okButton.setMaximumSize(new Dimension(73, 27));

		okButton.setMinimumSize(new Dimension(73, 27));

		okButton.setPreferredSize(new Dimension(73, 27));
		
		okButton.setText("OK");

		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});

		cancelButton.setText("Cancel");

		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});

		masterIOLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		masterIOLabel.setText("Master I/O Mode");
		slaveIOLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		slaveIOLabel.setText("Slave I/O Mode");
		masterPIOLabel.setText("PIO");
		masterDMALabel.setText("DMA");
		masterUDMALabel.setText("UDMA");
		masterWriteLabel.setText("Write");
		
		slavePIOLabel.setText("PIO");
		slaveDMALabel.setText("DMA");
		slaveUDMALabel.setText("UDMA");
		slaveWriteLabel.setText("Write");

		maxTransferLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		maxTransferLabel.setText("Maximum Transfer");

		gpiCheckBox.setText("Enable GPI Drive Detect");

		nonStdCheckBox.setText("Detect drives with non-std signature");

		fixSlaveCheckBox.setText("Fix Slave");
		fixSlaveCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				fixSlaveCheckBox_itemStateChanged(e);
			}
		});

		powerDriveCheckBox.setText("Power drive on login (and fix master)");
		powerDriveCheckBox
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						powerDriveCheckBox_itemStateChanged(e);
					}
				});
		
		// JComboBox fires this action for selections made in code as well as by the user, so the
		// loading in getWriteUDMA also passes through the clamping handler.
		masterWriteCombo.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				masterWriteCombo_actionPerformed();
			}
			
		});
		
		slaveWriteCombo.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				slaveWriteCombo_actionPerformed();
			}
		});

		wait6sCheckBox.setText("Wait 6s before polling drive");

		disableDREQCheckBox.setText("Disable DREQ");

		fastStartBox.setText("Fast Start in Config Rom");
		
		masterUDMABox.setText("Enable ATAPI UDMA on Master");
		
		slaveUDMABox.setText("Enable ATAPI UDMA on Slave");

		disableFlushBox.setText("Disable cache flushing");

		autoUDMAWriteBox.setText("Auto detect UDMA Write speed");
		reportReadyBox.setText("Report that drive will be ready");
		extendedTestBox.setText("Use extended drive test time");

		masterPIOCombo.setMinimumSize(new Dimension(100, 21));

		masterPIOCombo.setPreferredSize(new Dimension(100, 21));

		masterDMACombo.setMinimumSize(new Dimension(100, 21));

		masterDMACombo.setPreferredSize(new Dimension(100, 21));

		masterUDMACombo.setMinimumSize(new Dimension(100, 21));

		masterUDMACombo.setPreferredSize(new Dimension(100, 21));

		masterWriteCombo.setMinimumSize(new Dimension (100,21));

		masterWriteCombo.setPreferredSize(new Dimension (100,21));

		slavePIOCombo.setMinimumSize(new Dimension(100, 21));

		slavePIOCombo.setPreferredSize(new Dimension(100, 21));

		slaveDMACombo.setMinimumSize(new Dimension(100, 21));

		slaveDMACombo.setPreferredSize(new Dimension(100, 21));

		slaveUDMACombo.setMinimumSize(new Dimension(100, 21));

		slaveUDMACombo.setPreferredSize(new Dimension(100, 21));

		slaveWriteCombo.setMinimumSize(new Dimension(100,21));

		slaveWriteCombo.setPreferredSize(new Dimension(100,21));

		maxTransferCombo.setMinimumSize(new Dimension(75, 21));

		maxTransferCombo.setPreferredSize(new Dimension(75, 21));

		// Grid: columns 0 and 2 hold right-aligned labels and columns 1 and 3 the master and slave
		// combos. Row 0 holds headers, rows 1 to 4 hold PIO, DMA, UDMA and Write, row 6 the misc
		// header, rows 7 to 19 the checkboxes, rows 20 and 21 max transfer, and rows 21 and 22 OK
		// and Cancel.
		this
				.getContentPane()
				.add(
						masterIOLabel,
						new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));

		this
				.getContentPane()
				.add(
						masterDMALabel,
						new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										10), 0, 0));

		this
				.getContentPane()
				.add(
						masterUDMALabel,
						new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										10), 0, 0));
		
		this
		.getContentPane()
		.add(
				masterWriteLabel,
				new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(10, 0, 0,
								10), 0, 0));

		this
				.getContentPane()
				.add(
						masterPIOCombo,
						new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));

		this
				.getContentPane()
				.add(
						masterDMACombo,
						new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));
		// Each combo is loaded right after it is added. getMasterUDMA runs before getWriteUDMA, so
		// the write handler compares against the saved master UDMA mode rather than the default
		// first item.
		getMasterDMA();

		this
				.getContentPane()
				.add(
						masterUDMACombo,
						new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));
		getMasterUDMA();

		this
		.getContentPane()
		.add(
				masterWriteCombo,
				new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 0, 0,
								0), 0, 0));
		getWriteUDMA();

		this
				.getContentPane()
				.add(
						slavePIOCombo,
						new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));
		getSlavePIO();

		this
				.getContentPane()
				.add(
						slaveDMACombo,
						new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));
		getSlaveDMA();

		this
				.getContentPane()
				.add(
						slaveUDMACombo,
						new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));
		getSlaveUDMA();
		
		this
		.getContentPane()
		.add(
				slaveWriteCombo,
				new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 0, 0,
								0), 0, 0));

		this
				.getContentPane()
				.add(
						slaveIOLabel,
						new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										0), 0, 0));

		this
				.getContentPane()
				.add(
						slavePIOLabel,
						new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										10), 0, 0));

		this
				.getContentPane()
				.add(
						slaveDMALabel,
						new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										10), 0, 0));

		this
				.getContentPane()
				.add(
						slaveUDMALabel,
						new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										10), 0, 0));
		
		this
		.getContentPane()
		.add(
				slaveWriteLabel,
				new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(10, 0, 0,
								10), 0, 0));

		this
				.getContentPane()
				.add(
						masterPIOLabel,
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(10, 0, 0,
										10), 0, 0));
		
		getMasterPIO();

		this
				.getContentPane()
				.add(
						nonStdCheckBox,
						new GridBagConstraints(1, 8, 3, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(5, 10, 0,
										0), 0, 0));

		// Each checkbox is left unselected unless ConfigUpdate reports its flag as set; the same
		// pattern repeats for the checkboxes below.
		if (ConfigUpdate.getNonStdDetectSelected() == true)
		{
			nonStdCheckBox.setSelected(true);
			nonStdCheckBox.invalidate();
			nonStdCheckBox.repaint();
		}

		
		this
		.getContentPane()
		.add(
				wait6sCheckBox,
				new GridBagConstraints(1, 9, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));

		if (ConfigUpdate.getWait6sSelected() == true)
		{
			wait6sCheckBox.setSelected(true);
			wait6sCheckBox.invalidate();
			wait6sCheckBox.repaint();
		}

		this
		.getContentPane()
		.add(
				disableDREQCheckBox,
				new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));

		if (ConfigUpdate.getDisableDREQSelected() == true)
		{
			disableDREQCheckBox.setSelected(true);
			disableDREQCheckBox.invalidate();
			disableDREQCheckBox.repaint();
		}

		// The DREQ box shows the stored state but cannot be changed here; OK still writes its
		// state back.
		disableDREQCheckBox.setEnabled(false);
		
		this
				.getContentPane()
				.add(
						powerDriveCheckBox,
						new GridBagConstraints(1, 11, 3, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(5, 10, 0,
										0), 0, 0));

		if (ConfigUpdate.getPowerDriveOnLoginSelected() == true)
		{
			powerDriveCheckBox.setSelected(true);
			powerDriveCheckBox.invalidate();
			powerDriveCheckBox.repaint();
		}

		this
				.getContentPane()
				.add(
						fixSlaveCheckBox,
						new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(5, 10, 0,
										0), 0, 0));

		// Fix Slave is preloaded only when a slave is present. Otherwise it stays unselected and
		// disabled, so OK then clears the flag.
		if (ConfigUpdate.slaveCheckBox.isSelected())
		{
			if (ConfigUpdate.getFixSlaveSelected() == true)
			{
				fixSlaveCheckBox.setSelected(true);
				fixSlaveCheckBox.invalidate();
				fixSlaveCheckBox.repaint();
			}
		}
		else
			fixSlaveCheckBox.setEnabled(false);
		this
				.getContentPane()
				.add(
						gpiCheckBox,
						new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 10, 0,
										0), 0, 0));

		if (ConfigUpdate.getGPIDriveDetectSelected() == true)
		{
			gpiCheckBox.setSelected(true);
			gpiCheckBox.invalidate();
			gpiCheckBox.repaint();
		}

		this
		.getContentPane()
		.add(
				fastStartBox,
				new GridBagConstraints(1, 13, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));

		if (ConfigUpdate.fastStart() == true)
		{
			fastStartBox.setSelected(true);
			fastStartBox.invalidate();
			fastStartBox.repaint();
		}
		
		this
		.getContentPane()
		.add(
				masterUDMABox,
				new GridBagConstraints(1, 14, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));

		// atapiUDMA is a bit mask with bit 0 for the master and bit 1 for the slave. For example,
		// 3 checks both boxes and 2 checks only the slave box.
		if ((ConfigUpdate.atapiUDMA() & 1) == 1)
		{
			masterUDMABox.setSelected(true);
			masterUDMABox.invalidate();
			masterUDMABox.repaint();
		}
		
		this
		.getContentPane()
		.add(
				slaveUDMABox,
				new GridBagConstraints(1, 15, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));
		
		if ((ConfigUpdate.atapiUDMA() & 2) == 2)
		{
			slaveUDMABox.setSelected(true);
			slaveUDMABox.invalidate();
			slaveUDMABox.repaint();
		}
		
		this
		.getContentPane()
		.add(
				disableFlushBox,
				new GridBagConstraints(1, 16, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));

		if (ConfigUpdate.getDisableCacheFlushing())
		{
			disableFlushBox.setSelected(true);
			disableFlushBox.invalidate();
			disableFlushBox.repaint();
		}
		
		this
		.getContentPane()
		.add(
				autoUDMAWriteBox,
				new GridBagConstraints(1, 17, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));
		
		// The stored auto-write flag is shown only for device type 4.
		if (ConfigUpdate.getDeviceType() == 4 )
		{
			if (ConfigUpdate.getAutoUDMAWrite())
			{
				autoUDMAWriteBox.setSelected(true);
				autoUDMAWriteBox.invalidate();
				autoUDMAWriteBox.repaint();
			}
		 }
		
		this
		.getContentPane()
		.add(
				reportReadyBox,
				new GridBagConstraints(1, 18, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));
		
		// The stored report-ready flag is likewise shown only for device type 4.
		if (ConfigUpdate.getDeviceType() == 4 )
		{
			if (ConfigUpdate.getReportReady())
			{
				reportReadyBox.setSelected(true);
				reportReadyBox.invalidate();
				reportReadyBox.repaint();
			}
		 }
		
		this
		.getContentPane()
		.add(
				extendedTestBox,
				new GridBagConstraints(1, 19, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 10, 0,
								0), 0, 0));

		if (ConfigUpdate.getExtendedDriveTestSelected())
		{
			extendedTestBox.setSelected(true);
			extendedTestBox.invalidate();
			extendedTestBox.repaint();
		}

		
		this
				.getContentPane()
				.add(
						miscOptionsLabel,
						new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE,
								new Insets(5, 10, 5, 0), 0, 0));

		this
				.getContentPane()
				.add(
						cancelButton,
						new GridBagConstraints(3, 22, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(10, 10, 0,
										0), 0, 0));

		this.getContentPane().add(
				okButton,
				new GridBagConstraints(3, 21, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(10, 10, 0, 0), 0, 0));
		
		this
		.getContentPane()
		.add(
				maxTransferLabel,
				new GridBagConstraints(1, 20, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(10, 10, 0,
								0), 0, 0));
		
		this
		.getContentPane()
		.add(
				maxTransferCombo,
				new GridBagConstraints(1, 21, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(10, 10, 0, 0), 0, 0));
		
		// The stored value is an index into the list, clamped to the last entry. For example, a
		// saved 10 on a device type 0 list of nine entries selects index 8, "1024".
		int valueToSet = ConfigUpdate.getMaxTransfer();
		
		if (valueToSet > maxTransferCombo.getItemCount() - 1)
			valueToSet = maxTransferCombo.getItemCount() - 1;
			
		maxTransferCombo.setSelectedIndex(valueToSet); 
		maxTransferCombo.invalidate();
		maxTransferCombo.repaint();
	}

	/**
	 * Yields nine entries (4 to 1024) for device type 0 or below, ten (up to 2048) for types 1 to
	 * 3 or above 4, and eleven (up to 4096) for type 4. Each call appends, so it runs once, from
	 * the constructor.
	 */
	void getMaxTransferList() {

		for (int i = 0; i < 9; i++) {
			maxTransfer.add(i, maxTransferValues[i]);
		}

		if (ConfigUpdate.getDeviceType() > 0)
		{
			maxTransfer.add(9, maxTransferValues[9]);
		}

		if (ConfigUpdate.getDeviceType() == 4)
		{
			maxTransfer.add(10, maxTransferValues[10]);
		}
		
	}

	/**
	 * Toggles the slave header, the PIO, DMA and UDMA labels and combos, and the slave ATAPI UDMA
	 * box together from the ConfigUpdate slave checkbox.
	 */
	public void setSlavePresent() {
		if (ConfigUpdate.slaveCheckBox.isSelected() != true) {
			slaveIOLabel.setEnabled(false);
			slavePIOLabel.setEnabled(false);
			slaveDMALabel.setEnabled(false);
			slaveUDMALabel.setEnabled(false);
			slavePIOCombo.setEnabled(false);
			slaveDMACombo.setEnabled(false);
			slaveUDMACombo.setEnabled(false);
			slaveUDMABox.setEnabled(false);
		} else { //slave present
			slaveIOLabel.setEnabled(true);
			slavePIOLabel.setEnabled(true);
			slaveDMALabel.setEnabled(true);
			slaveUDMALabel.setEnabled(true);
			slavePIOCombo.setEnabled(true);
			slaveDMACombo.setEnabled(true);
			slaveUDMACombo.setEnabled(true);
			slaveUDMABox.setEnabled(true);
		}
	}

	/**
	 * A stored mode of 0 to 4 selects the same index, and any negative mode selects index 5, "PIO
	 * off".
	 */
	public void getMasterPIO() throws ArrayIndexOutOfBoundsException {
		int pioMode = ConfigUpdate.getPIOModeEnabled();

		if (pioMode > -1) {
			masterPIOCombo.setSelectedIndex(pioMode);
			masterPIOCombo.invalidate();
			masterPIOCombo.repaint();
		} 
		else { 
				masterPIOCombo.setSelectedIndex(5);
				masterPIOCombo.invalidate();
				masterPIOCombo.repaint();
			 }
	}

	/**
	 * A stored mode of 0 to 2 selects the same index, and any negative mode selects index 3, "DMA
	 * off".
	 */
	public void getMasterDMA() throws ArrayIndexOutOfBoundsException {
		int dmaMode = ConfigUpdate.getDMAModeEnabled();
		
		if (dmaMode > -1) { 
			masterDMACombo.setSelectedIndex(dmaMode);
			masterDMACombo.invalidate();
			masterDMACombo.repaint();
		} 
		else { 
				masterDMACombo.setSelectedIndex(3);
				masterDMACombo.invalidate();
				masterDMACombo.repaint();
			 }
	}

	/**
	 * The off entry is chosen by its text because its index depends on whether "UDMA 6" was
	 * inserted.
	 */
	public void getMasterUDMA() throws ArrayIndexOutOfBoundsException {
		int udmaMode = ConfigUpdate.getUDMAModeEnabled();

		if (udmaMode > -1) {
			masterUDMACombo.setSelectedIndex(udmaMode);
			masterUDMACombo.invalidate();
			masterUDMACombo.repaint();
		} 
		else { 
				masterUDMACombo.setSelectedItem("UDMA off");
				masterUDMACombo.invalidate();
				masterUDMACombo.repaint();
			 }
	}

	/**
	 * When no slave is present the slave combos are not loaded and keep their first item. OK then
	 * skips the slave values, so that item is never saved.
	 */
	public void getSlavePIO() throws ArrayIndexOutOfBoundsException {
		if (ConfigUpdate.slaveCheckBox.isSelected()) {
			int pioMode = ConfigUpdate.getSlavePIOModeEnabled();
			if (pioMode > -1) {
				slavePIOCombo.setSelectedIndex(pioMode);
				slavePIOCombo.invalidate();
				slavePIOCombo.repaint();
			} 
			else { 
					slavePIOCombo.setSelectedIndex(5);
					slavePIOCombo.invalidate();
					slavePIOCombo.repaint();
				 }

		}
	}

	/**
	 * Uses the same rule as getMasterDMA, applied only when a slave is present.
	 */
	public void getSlaveDMA() throws ArrayIndexOutOfBoundsException {
		if (ConfigUpdate.slaveCheckBox.isSelected()) {
			int dmaMode = ConfigUpdate.getSlaveDMAModeEnabled();

			if (dmaMode > -1) {
				slaveDMACombo.setSelectedIndex(dmaMode);
				slaveDMACombo.invalidate();
				slaveDMACombo.repaint();
			} 
			else { 
					slaveDMACombo.setSelectedIndex(3);
					slaveDMACombo.invalidate();
					slaveDMACombo.repaint();
				 }
		}
	}

	/**
	 * Uses the same rule as getMasterUDMA, applied only when a slave is present.
	 */
	public void getSlaveUDMA() throws ArrayIndexOutOfBoundsException {
		if (ConfigUpdate.slaveCheckBox.isSelected()) {
			int udmaMode = ConfigUpdate.getSlaveUDMAModeEnabled();
			if (udmaMode > -1) {
				slaveUDMACombo.setSelectedIndex(udmaMode);
				slaveUDMACombo.invalidate();
				slaveUDMACombo.repaint();
			} 
			else {
					slaveUDMACombo.setSelectedItem("UDMA off");
					slaveUDMACombo.invalidate();
					slaveUDMACombo.repaint();
				 }

		}
	}

	/**
	 * Only for device types above 1, where the Write row is shown. It also seeds lastSlaveWrite
	 * and lastMasterWrite so the change handlers have a value to fall back to.
	 * ConfigUpdate.getWriteUDMAModeEnabled takes true for the master and false for the slave.
	 */
	public void getWriteUDMA() throws ArrayIndexOutOfBoundsException
	{
		if (ConfigUpdate.getDeviceType() > 1)
		{
			lastSlaveWrite = ConfigUpdate.getWriteUDMAModeEnabled(false);
			if (lastSlaveWrite > -1)
			{
				slaveWriteCombo.setSelectedIndex(lastSlaveWrite);
				slaveWriteCombo.invalidate();
				slaveWriteCombo.repaint();
			}
			else
			{
				slaveWriteCombo.setSelectedItem("UDMA off");
				slaveWriteCombo.invalidate();
				slaveWriteCombo.repaint();
			}
			lastMasterWrite = ConfigUpdate.getWriteUDMAModeEnabled(true);
			if (lastMasterWrite > -1)
			{
				masterWriteCombo.setSelectedIndex(lastMasterWrite);
				masterWriteCombo.invalidate();
				masterWriteCombo.repaint();
			}
			else
			{
				masterWriteCombo.setSelectedItem("UDMA off");
				masterWriteCombo.invalidate();
				masterWriteCombo.repaint();
			}
		}
	}

	/**
	 * Keeps the master write mode at or below the master UDMA mode. Choosing off is always
	 * accepted, and a UDMA mode of off forces write to off. Example: with UDMA at "UDMA 4" (index
	 * 4) and lastMasterWrite 3, picking "UDMA 5" (index 5) reverts the combo to index 3, while
	 * picking "UDMA 2" is kept and stores 2.
	 */
	void masterWriteCombo_actionPerformed()
	{
		if(masterWriteCombo.getSelectedItem().toString() == "UDMA off")
		{
			lastMasterWrite = -1;
		}
		else if (masterUDMACombo.getSelectedItem().toString() == "UDMA off")
		{
			 masterWriteCombo.setSelectedItem("UDMA off");
			 lastMasterWrite = -1;
		}
		else
		{
			int indexUDMA = masterUDMACombo.getSelectedIndex();
			int indexWrite = masterWriteCombo.getSelectedIndex();
			
			// The off entry's index is above every mode index, but the first branch has already
			// handled it, so only real modes are compared here.
			if ( indexWrite > indexUDMA )
			{
				if (lastMasterWrite == -1)
					masterWriteCombo.setSelectedItem("UDMA off");
				else
					masterWriteCombo.setSelectedIndex(lastMasterWrite);
			}
			else
				lastMasterWrite = indexWrite;
		}
		
		masterWriteCombo.invalidate();
		masterWriteCombo.repaint();	
	}
	
	/**
	 * Applies the same clamping rule as masterWriteCombo_actionPerformed, checking the slave UDMA
	 * combo and lastSlaveWrite.
	 */
	void slaveWriteCombo_actionPerformed()
	{
		if(slaveWriteCombo.getSelectedItem().toString() == "UDMA off")
		{
			lastSlaveWrite = -1;
		}
		else if (slaveUDMACombo.getSelectedItem().toString() == "UDMA off")
		{
			slaveWriteCombo.setSelectedItem("UDMA off");
			lastSlaveWrite = -1;
		}
		else
		{
			int indexUDMA = slaveUDMACombo.getSelectedIndex();
			int indexWrite = slaveWriteCombo.getSelectedIndex();
			
			if ( indexWrite > indexUDMA )
			{
				if (lastSlaveWrite == -1)
					slaveWriteCombo.setSelectedItem("UDMA off");
				else
					slaveWriteCombo.setSelectedIndex(lastSlaveWrite);
			}
			else
				lastSlaveWrite = indexWrite;
		}
		
		slaveWriteCombo.invalidate();
		slaveWriteCombo.repaint();	
	}
	
	/**
	 * Fix Slave can only be checked while Power Drive (fix master) is checked. Otherwise a warning
	 * appears and the box is unchecked again, which fires this handler once more with the box
	 * cleared, so no second dialog shows.
	 */
	void fixSlaveCheckBox_itemStateChanged(ItemEvent e) {
		if ((fixSlaveCheckBox.isSelected()) && (!powerDriveCheckBox.isSelected())) {
					JFrame frame = new JFrame();
					ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
					frame.setIconImage(icon.getImage());
					JOptionPane
							.showMessageDialog(
									frame,
									"You cannot use the Fix Slave option without using Fix Master.\n"+
									"If you wish to use Fix Slave, select the Fix Master Option."
											,
									"Uploader", JOptionPane.WARNING_MESSAGE);
					frame.dispose();
		       		fixSlaveCheckBox.setSelected(false);
		       		fixSlaveCheckBox.invalidate();
		       		fixSlaveCheckBox.repaint();
				}
			}

	/**
	 * Checking Power Drive is refused with a warning when ConfigUpdate.getMasterDeviceType()
	 * returns 31. Unchecking it also clears Fix Slave, because Fix Slave depends on it.
	 */
	void powerDriveCheckBox_itemStateChanged(ItemEvent e) {
		if (powerDriveCheckBox.isSelected()) {
					if (ConfigUpdate.getMasterDeviceType() == 31)
					{
						JFrame frame = new JFrame();
						ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
						frame.setIconImage(icon.getImage());
						JOptionPane
						.showMessageDialog(
								frame,
								"You cannot use the Fix Master option when the Master Device Type is set to unknown.\n" +
								"If you wish to use Fix Master, set a known Master Device Type, upload the new settings \n" +
								"to the device, and then select Fix Master"
										,
								"Uploader", JOptionPane.WARNING_MESSAGE);
						// The parent frame for the warning exists only while the dialog is shown.
						frame.dispose();
						powerDriveCheckBox.setSelected(false);
						powerDriveCheckBox.invalidate();
						powerDriveCheckBox.repaint();
					}
            	}
		else
			fixSlaveCheckBox.setSelected(false);

		}
	
	/** Overridden to re-enable the configuration window when this window is closed */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			
			ConfigUpdate.instance(false).setEnabled(true);
			dispose();
		}
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		ConfigUpdate.instance(false).setEnabled(true);
		dispose();
	}

	void okButton_actionPerformed(ActionEvent e)
	{
		
		// PIO, DMA and UDMA modes are passed to ConfigUpdate as their display text, such as "PIO
		// 3" or "UDMA off".
		String selected = masterPIOCombo.getSelectedItem().toString();
		ConfigUpdate.setPIO(selected);
		
		selected = masterDMACombo.getSelectedItem().toString();
		ConfigUpdate.setDMA(selected);
		
		selected = masterUDMACombo.getSelectedItem().toString();
		ConfigUpdate.setUDMA(selected);
		
		if (ConfigUpdate.getDeviceType() > 1)
		{
			// Write modes are passed as a list index, with -1 for off, matching what getWriteUDMA
			// reads back. setWriteUDMAMode takes true for the master and false for the slave.
			int index;
			if(masterWriteCombo.getSelectedItem().toString() == "UDMA off")
				index = -1;
			else
				index = masterWriteCombo.getSelectedIndex();
				
			ConfigUpdate.setWriteUDMAMode(true, index);
		}

		// Slave modes are saved only when a slave is present, so the stored slave values stay
		// unchanged otherwise.
		if (ConfigUpdate.slaveCheckBox.isSelected())
		{
			selected = slavePIOCombo.getSelectedItem().toString();
			ConfigUpdate.setSlavePIO(selected);
			
			selected = slaveDMACombo.getSelectedItem().toString();
			ConfigUpdate.setSlaveDMA(selected);
			
			selected = slaveUDMACombo.getSelectedItem().toString();
			ConfigUpdate.setSlaveUDMA(selected);
			
			if (ConfigUpdate.getDeviceType() > 1)
			{
				int index;
				if(slaveWriteCombo.getSelectedItem().toString() == "UDMA off")
					index = -1;
				else
					index = slaveWriteCombo.getSelectedIndex();
				
				 ConfigUpdate.setWriteUDMAMode(false, index);
			}
			
		}
		
		// The index is saved rather than the label; for example, index 3 stands for "32".
		int maxTrans = maxTransferCombo.getSelectedIndex();
		
		ConfigUpdate.setMaxTransfer(maxTrans);
		
		if (gpiCheckBox.isSelected() == true) {
			ConfigUpdate.selectGPI();
		} else
			ConfigUpdate.unSelectGPI();

		if (nonStdCheckBox.isSelected() == true) {
			ConfigUpdate.selectNonStd();
		} else
			ConfigUpdate.unSelectNonStd();

		if (fixSlaveCheckBox.isSelected() == true) {
			ConfigUpdate.selectFixSlave();
		} else {
			ConfigUpdate.unSelectFixSlave();
		}

		// One checkbox drives both the power-drive and the fix-master flags.
		if (powerDriveCheckBox.isSelected()) {
			ConfigUpdate.selectPowerDrive();
			ConfigUpdate.selectFixMaster();
		} else {
			ConfigUpdate.unSelectPowerDrive();
			ConfigUpdate.unSelectFixMaster();
		}

		if (wait6sCheckBox.isSelected()) {
			ConfigUpdate.selectWait6s();
		} else
			ConfigUpdate.unSelectWait6s();
		if (disableDREQCheckBox.isSelected()) {
			ConfigUpdate.selectDisableDREQ();
		} else
			ConfigUpdate.unSelectDisableDREQ();

		if (disableFlushBox.isSelected()) {
			ConfigUpdate.selectDisableFlushing();
		} else
			ConfigUpdate.unSelectDisableFlushing();
		
		// The auto-write flag is written only for device type 4, matching where it is loaded.
		if ( ConfigUpdate.getDeviceType() == 4)
		{
			if (autoUDMAWriteBox.isSelected())
				ConfigUpdate.selectAutoUDMAWrite();
			else
				ConfigUpdate.unSelectAutoUDMAWrite();
		}
		
		if (reportReadyBox.isSelected())
			ConfigUpdate.selectReportReady();
		else
			ConfigUpdate.unSelectReportReady();
		
		if (extendedTestBox.isSelected())
			ConfigUpdate.selectExtendedDriveTest();
		else
			ConfigUpdate.unSelectExtendedDriveTest();
		
		ConfigUpdate.setFastStart(fastStartBox.isSelected());
		
		// Rebuilds the atapiUDMA mask, 1 for the master plus 2 for the slave. The slave bit counts
		// only while its box is enabled, that is, while a slave is present. Example: both boxes
		// checked with no slave gives 1.
		int setting = 0;
		
		 if (masterUDMABox.isSelected())
		 	setting = 1;
		 
		 if (slaveUDMABox.isSelected() & slaveUDMABox.isEnabled())
		 	setting = setting + 2;
		 
		 ConfigUpdate.setAtapiUDMA(setting);
		 
		// Returns control to the ConfigUpdate window, as Cancel does, after all values are stored.
		ConfigUpdate.instance(false).setEnabled(true);
		dispose();
	}

}
