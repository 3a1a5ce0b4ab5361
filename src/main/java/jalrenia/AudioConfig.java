/*
 * Edits one setting, the fast-start flag held by ConfigUpdate, in a small window with a check box
 * and OK and Cancel buttons. The box starts from ConfigUpdate.fastStart(). OK writes its state
 * back with setFastStart, while Cancel and closing the window leave the stored value alone. Each
 * exit path re-enables the window from ConfigUpdate.instance(false) and disposes this one.
 */
package jalrenia;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/** The advanced options of a type-5 (audio) device. */
public class AudioConfig extends JFrame {

	JCheckBox fastStartBox = new JCheckBox();

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private JButton okButton = new JButton();

	private JButton cancelButton = new JButton();

	/** Construct the frame */
	public AudioConfig() {

		// Any exception from jbInit is discarded here. Because the icon is loaded first, a failure
		// there stops all remaining setup, and the window is left with no components.
		try {
			jbInit();
		} catch (Exception e) {
		}

	}

	/** Component initialization */
	private void jbInit() throws Exception {
		ImageIcon icon = new ImageIcon(getClass().getResource("uploader.GIF"));
		setIconImage(icon.getImage());

		this.getContentPane().setLayout(gridBagLayout1);
		this.setSize(new Dimension(300, 150));

		this.setTitle("Advanced Options");

		fastStartBox.setText("Fast Start in Config Rom");
		// Shows the value ConfigUpdate holds now, so reopening the window reflects the last OK.
		fastStartBox.setSelected(ConfigUpdate.fastStart());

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

		// The check box spans both columns of row 0. OK is right-aligned in column 0 and Cancel
		// left-aligned in column 1, so the pair meets at the middle with 5-pixel inner gaps.
		this.getContentPane().add(fastStartBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		this.getContentPane().add(okButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0));
		this.getContentPane().add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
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

	void okButton_actionPerformed(ActionEvent e) {
		// Only this handler stores the choice. Cancel and closing the window leave the
		// ConfigUpdate value unchanged.
		ConfigUpdate.setFastStart(fastStartBox.isSelected());

		ConfigUpdate.instance(false).setEnabled(true);
		dispose();
	}

}
