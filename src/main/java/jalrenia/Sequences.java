/*
 * Opens a Swing window showing a fixed table of flash command sequences as address/data columns,
 * one table per command set chosen by an integer from 0 to 5. The constructor first creates every
 * label and places it on a GridBagLayout, then writes the texts for the chosen set into those
 * labels. Row 0 holds the title, row 1 the Addr/Data header, rows 2 to 5 the unlock, reset,
 * program and chip erase sequences, and row 6 the OK button. Closing the window or pressing OK
 * hides and disposes it. Any other integer leaves the title and every data cell without text,
 * while the row names and header still show.
 */
package jalrenia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Class to prepare table of command sets.
 *
 */
public class Sequences extends JFrame {

    /** Title label of table.
      */
    private JLabel titleLabel;

    /** Command labels of table.
      */
    private JLabel[] sequenceLabel, unlockLabel, resetLabel, programLabel, eraseLabel;

    /** Ok button closing table.
      */
    private JButton okButton;


    /**
     * Create table of command sets.
     *
     * @param commandSet Command set nr
     */
    public Sequences(int commandSet) {
        // Must run before FillInCommands, because the fill step calls setText on array elements
        // that only exist once initComponents has created them.
        initComponents();
        FillInCommands(commandSet);
    }	// End Sequences(int)



    /**
     * Builds the grid so that, in every row, the label at array index i sits in grid column i; the
     * fill step depends on this match. Column 0 of each row carries the row's name, and each later
     * pair of cells is one address/data write. The erase row is the widest, at 13 cells (name plus
     * six pairs); unlock has three pairs, reset two and program four.
     */
    private void initComponents()
    {
        titleLabel = new JLabel();
        // 13 header cells: one "Sequence" cell plus six Addr/Data pairs, the same width as the
        // erase row.
        sequenceLabel  = new JLabel[13];
        // Row name plus three address/data pairs.
        unlockLabel  = new JLabel[7];
        // Row name plus two address/data pairs.
        resetLabel   = new JLabel[5];
        // Row name plus four pairs; some command sets use only the first two pairs and blank the
        // rest.
        programLabel = new JLabel[9];
        // Row name plus six address/data pairs.
        eraseLabel   = new JLabel[13];
        okButton = new JButton();

        // Class.getResource resolves the name relative to this class's package, so the image is
        // looked up beside Sequences.class in the jalrenia package.
        ImageIcon ico = new ImageIcon(this.getClass().getResource("uploader.GIF"));
        setIconImage(ico.getImage());

        // This first constraints object is replaced before every add, so settings from one cell
        // never carry over into the next.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        getContentPane().setLayout(new GridBagLayout());

        // Fixed size of 700 by 300 pixels is set directly instead of being computed from the
        // components.
        setSize(new Dimension(700, 300));
        setTitle("Flash Command Set");
        // Routes the window's close button to closeDialog so that closing the window also disposes
        // it.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                okButton_actionPerformed(e);
            }
        });
        // Setting the same size as maximum, minimum and preferred keeps the button at 90 by 27
        // pixels under GridBagLayout.
        okButton.setMaximumSize(new Dimension(90, 27));
        okButton.setMinimumSize(new Dimension(90, 27));
        okButton.setPreferredSize(new Dimension(90, 27));
        // Sets the button's text.
        okButton.setLabel("OK");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        // Spans 12 columns starting at column 0, so the button sits centered under most of the
        // table's width.
        gridBagConstraints.gridwidth = 12;
        // Larger top and bottom insets separate the button from the last sequence row.
        gridBagConstraints.insets = new Insets(25, 5, 25, 5);
        getContentPane().add(okButton, gridBagConstraints);

        titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        gridBagConstraints = new GridBagConstraints();
        // The title also spans 12 columns of row 0, above the header.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 12;
        gridBagConstraints.insets = new Insets(25, 5, 25, 5);
        getContentPane().add(titleLabel, gridBagConstraints);

        // Column 0 of the header row names the sequence column.
        sequenceLabel[0] = new JLabel();
        sequenceLabel[0].setFont(new Font("Dialog", Font.BOLD, 12));
        sequenceLabel[0].setText("Sequence");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(sequenceLabel[0], gridBagConstraints);

        // Each pass places one pair: i gives "Addr" at column 2i+1 and "Data" at column 2i+2. For
        // example, i = 2 puts Addr in column 5 and Data in column 6, and i = 5 reaches column 12,
        // the last erase cell.
        for (int i = 0; i < 6; i++) {
            sequenceLabel[i*2+1] = new JLabel();
            sequenceLabel[i*2+1].setFont(new Font("Dialog", Font.BOLD, 12));
            sequenceLabel[i*2+1].setText("Addr");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i*2+1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            getContentPane().add(sequenceLabel[i*2+1], gridBagConstraints);

            sequenceLabel[i*2+2] = new JLabel();
            sequenceLabel[i*2+2].setFont(new Font("Dialog", Font.BOLD, 12));
            sequenceLabel[i*2+2].setText("Data");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i*2+2;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            getContentPane().add(sequenceLabel[i*2+2], gridBagConstraints);
        }

        // Creates every unlock cell empty at column i of row 2; only cell 0 gets text and a bold
        // font here, and the data cells keep the default font and get their text in
        // FillInCommands.
        for (int i = 0; i < unlockLabel.length; i++) {
            unlockLabel[i] = new JLabel();
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            getContentPane().add(unlockLabel[i], gridBagConstraints);
        }
        unlockLabel[0].setFont(new Font("Dialog", Font.BOLD, 12));
        unlockLabel[0].setText("Unlock");

        // Reset cells go in row 3, with the same index-to-column rule.
        for (int i = 0; i < resetLabel.length; i++) {
            resetLabel[i] = new JLabel();
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            getContentPane().add(resetLabel[i], gridBagConstraints);
        }
        resetLabel[0].setFont(new Font("Dialog", Font.BOLD, 12));
        resetLabel[0].setText("Reset");

        // Program cells go in row 4.
        for (int i = 0; i < programLabel.length; i++) {
            programLabel[i] = new JLabel();
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            getContentPane().add(programLabel[i], gridBagConstraints);
        }
        programLabel[0].setFont(new Font("Dialog", Font.BOLD, 12));
        programLabel[0].setText("Program");

        // Chip erase cells go in row 5; its 13 cells fill every header column.
        for (int i = 0; i < eraseLabel.length; i++) {
            eraseLabel[i] = new JLabel();
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i;
            gridBagConstraints.gridy = 5;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            getContentPane().add(eraseLabel[i], gridBagConstraints);
        }
        eraseLabel[0].setFont(new Font("Dialog", Font.BOLD, 12));
        eraseLabel[0].setText("Chip erase");
    }

    /** Called when the dialog has been requested to be closed.
      * Closes the dialog.
      * @param evt Calling event
      */
    final void closeDialog(WindowEvent evt)
    {
        // Hides the window, then dispose releases its native window resources; the same steps as
        // the OK button.
        setVisible(false);
        dispose();
    }  // End closeDialog(WindowEvent)



    /** Called when Ok button has been pressed.
      * Closes the dialog.
      * @param e Calling action event
      */
    void okButton_actionPerformed(ActionEvent e)
    {
        // Same two steps as closeDialog, so pressing OK and closing the window end the same way.
        setVisible(false);
        dispose();
    }  // End okButton_actionPerformed(ActionEvent)


    /**
     * Fill in commands, depending command set.
     *
     * @param commandSet Command set nr
     */
    private void FillInCommands(int commandSet)
    {
        // Every case writes each data cell of all four rows (indices 1 to the array end) and uses
        // an empty string where a set has no step there. No default branch exists, so any other
        // value leaves the title and data cells with no text.
        switch (commandSet)
        {
            // Three-write unlock sequence here; program then needs only one fixed pair before the
            // target, and its last four cells are blanked.
            case 0: // Standard unlock bypass command set
                titleLabel.setText("Standard unlock bypass command set");
                unlockLabel[1].setText("0x555");
                unlockLabel[2].setText("0xAA");
                unlockLabel[3].setText("0x2AA");
                unlockLabel[4].setText("0x55");
                unlockLabel[5].setText("0x555");
                unlockLabel[6].setText("0x20");
                // Reset is two fixed writes, filling all four reset data cells.
                resetLabel[1].setText("0x000");
                resetLabel[2].setText("0x90");
                resetLabel[3].setText("0x000");
                resetLabel[4].setText("0x00");
                programLabel[1].setText("0x000");
                programLabel[2].setText("0xA0");
                // "Addr" and "Data" are written literally as placeholders for the target location
                // and value, under the matching header columns.
                programLabel[3].setText("Addr");
                programLabel[4].setText("Data");
                programLabel[5].setText("");
                programLabel[6].setText("");
                programLabel[7].setText("");
                programLabel[8].setText("");
                // Erase uses all six pairs, written the same way in each case of this switch
                // except for the address widths.
                eraseLabel[1].setText("0x555");
                eraseLabel[2].setText("0xAA");
                eraseLabel[3].setText("0x2AA");
                eraseLabel[4].setText("0x55");
                eraseLabel[5].setText("0x555");
                eraseLabel[6].setText("0x80");
                eraseLabel[7].setText("0x555");
                eraseLabel[8].setText("0xAA");
                eraseLabel[9].setText("0x2AA");
                eraseLabel[10].setText("0x55");
                eraseLabel[11].setText("0x555");
                eraseLabel[12].setText("0x10");
                break;

            // No unlock step: all six unlock cells are blanked, and the program row carries three
            // fixed writes before the Addr/Data placeholders in cells 7 and 8.
            case 1: // Standard normal command set
                titleLabel.setText("Standard normal command set");
                unlockLabel[1].setText("");
                unlockLabel[2].setText("");
                unlockLabel[3].setText("");
                unlockLabel[4].setText("");
                unlockLabel[5].setText("");
                unlockLabel[6].setText("");
                // One reset write; the second reset pair is blanked.
                resetLabel[1].setText("0x000");
                resetLabel[2].setText("0xF0");
                resetLabel[3].setText("");
                resetLabel[4].setText("");
                programLabel[1].setText("0x555");
                programLabel[2].setText("0xAA");
                programLabel[3].setText("0x2AA");
                programLabel[4].setText("0x55");
                programLabel[5].setText("0x555");
                programLabel[6].setText("0xA0");
                programLabel[7].setText("Addr");
                programLabel[8].setText("Data");
                eraseLabel[1].setText("0x555");
                eraseLabel[2].setText("0xAA");
                eraseLabel[3].setText("0x2AA");
                eraseLabel[4].setText("0x55");
                eraseLabel[5].setText("0x555");
                eraseLabel[6].setText("0x80");
                eraseLabel[7].setText("0x555");
                eraseLabel[8].setText("0xAA");
                eraseLabel[9].setText("0x2AA");
                eraseLabel[10].setText("0x55");
                eraseLabel[11].setText("0x555");
                eraseLabel[12].setText("0x10");
                break;

            // Unlock and reset rows are entirely blank; program and erase follow the same step
            // pattern as case 1 but use four-digit addresses.
            case 2: // Extended address normal command set
                titleLabel.setText("Extended address normal command set");
                unlockLabel[1].setText("");
                unlockLabel[2].setText("");
                unlockLabel[3].setText("");
                unlockLabel[4].setText("");
                unlockLabel[5].setText("");
                unlockLabel[6].setText("");
                resetLabel[1].setText("");
                resetLabel[2].setText("");
                resetLabel[3].setText("");
                resetLabel[4].setText("");
                programLabel[1].setText("0x5555");
                programLabel[2].setText("0xAA");
                programLabel[3].setText("0x2AAA");
                programLabel[4].setText("0x55");
                programLabel[5].setText("0x5555");
                programLabel[6].setText("0xA0");
                programLabel[7].setText("Addr");
                programLabel[8].setText("Data");
                eraseLabel[1].setText("0x5555");
                eraseLabel[2].setText("0xAA");
                eraseLabel[3].setText("0x2AAA");
                eraseLabel[4].setText("0x55");
                eraseLabel[5].setText("0x5555");
                eraseLabel[6].setText("0x80");
                eraseLabel[7].setText("0x5555");
                eraseLabel[8].setText("0xAA");
                eraseLabel[9].setText("0x2AAA");
                eraseLabel[10].setText("0x55");
                eraseLabel[11].setText("0x5555");
                eraseLabel[12].setText("0x10");
                break;

            // Same step pattern as case 2, but the first and third address columns use different
            // values, and a single reset write is shown.
            case 3: // Extended address normal command set (8 bit ST)
                titleLabel.setText("Extended address normal command set (8 bit ST)");
                unlockLabel[1].setText("");
                unlockLabel[2].setText("");
                unlockLabel[3].setText("");
                unlockLabel[4].setText("");
                unlockLabel[5].setText("");
                unlockLabel[6].setText("");
                resetLabel[1].setText("0x0000");
                resetLabel[2].setText("0xF0");
                resetLabel[3].setText("");
                resetLabel[4].setText("");
                programLabel[1].setText("0xAAAA");
                programLabel[2].setText("0xAA");
                programLabel[3].setText("0x5555");
                programLabel[4].setText("0x55");
                programLabel[5].setText("0xAAAA");
                programLabel[6].setText("0xA0");
                programLabel[7].setText("Addr");
                programLabel[8].setText("Data");
                eraseLabel[1].setText("0xAAAA");
                eraseLabel[2].setText("0xAA");
                eraseLabel[3].setText("0x5555");
                eraseLabel[4].setText("0x55");
                eraseLabel[5].setText("0xAAAA");
                eraseLabel[6].setText("0x80");
                eraseLabel[7].setText("0xAAAA");
                eraseLabel[8].setText("0xAA");
                eraseLabel[9].setText("0x5555");
                eraseLabel[10].setText("0x55");
                eraseLabel[11].setText("0xAAAA");
                eraseLabel[12].setText("0x10");
                break;

            // Same addresses as case 2, with the single reset write that case 2 leaves blank.
            case 4: // Extended address normal command set (16 bit ST)
                titleLabel.setText("Extended address normal command set (16 bit ST)");
                unlockLabel[1].setText("");
                unlockLabel[2].setText("");
                unlockLabel[3].setText("");
                unlockLabel[4].setText("");
                unlockLabel[5].setText("");
                unlockLabel[6].setText("");
                resetLabel[1].setText("0x0000");
                resetLabel[2].setText("0xF0");
                resetLabel[3].setText("");
                resetLabel[4].setText("");
                programLabel[1].setText("0x5555");
                programLabel[2].setText("0xAA");
                programLabel[3].setText("0x2AAA");
                programLabel[4].setText("0x55");
                programLabel[5].setText("0x5555");
                programLabel[6].setText("0xA0");
                programLabel[7].setText("Addr");
                programLabel[8].setText("Data");
                eraseLabel[1].setText("0x5555");
                eraseLabel[2].setText("0xAA");
                eraseLabel[3].setText("0x2AAA");
                eraseLabel[4].setText("0x55");
                eraseLabel[5].setText("0x5555");
                eraseLabel[6].setText("0x80");
                eraseLabel[7].setText("0x5555");
                eraseLabel[8].setText("0xAA");
                eraseLabel[9].setText("0x2AAA");
                eraseLabel[10].setText("0x55");
                eraseLabel[11].setText("0x5555");
                eraseLabel[12].setText("0x10");
                break;

            // Follows the layout of case 0 (unlock row filled, program as one fixed pair plus
            // placeholders), but with four-digit addresses throughout.
            case 5: // Unlock bypass command set (8 bit ST)
                titleLabel.setText("Unlock bypass command set (8 bit ST)");
                unlockLabel[1].setText("0x0AAA");
                unlockLabel[2].setText("0xAA");
                unlockLabel[3].setText("0x0555");
                unlockLabel[4].setText("0x55");
                unlockLabel[5].setText("0x0AAA");
                unlockLabel[6].setText("0x20");
                resetLabel[1].setText("0x0000");
                resetLabel[2].setText("0x90");
                resetLabel[3].setText("0x0000");
                resetLabel[4].setText("0x00");
                programLabel[1].setText("0x0000");
                programLabel[2].setText("0xA0");
                programLabel[3].setText("Addr");
                programLabel[4].setText("Data");
                // Program cells after the placeholders are blanked, as in case 0.
                programLabel[5].setText("");
                programLabel[6].setText("");
                programLabel[7].setText("");
                programLabel[8].setText("");
                eraseLabel[1].setText("0x0AAA");
                eraseLabel[2].setText("0xAA");
                eraseLabel[3].setText("0x0555");
                eraseLabel[4].setText("0x55");
                eraseLabel[5].setText("0x0AAA");
                eraseLabel[6].setText("0x80");
                eraseLabel[7].setText("0x0AAA");
                eraseLabel[8].setText("0xAA");
                eraseLabel[9].setText("0x0555");
                eraseLabel[10].setText("0x55");
                eraseLabel[11].setText("0x0AAA");
                eraseLabel[12].setText("0x10");
                break;

        }  // End switch()
    }	// End FillInCommands(int)


}	// End class Sequences
