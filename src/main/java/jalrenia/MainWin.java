/*
 * Main window of a device firmware uploader, driven by a native library that owns the device and
 * bus state while this class only shows and relays it. Construction loads the library, initialises
 * it with the data folder and starts a 500 ms scan task before building the window, because both
 * layout and the first refresh call native methods. The static updateGUI reads a flag word from
 * the native side, enables buttons to match, refreshes the bus, firmware and flash text, and can
 * itself start an upload or image build when the flags ask for it. Button handlers open file
 * choosers or helper windows, call native actions and report native errors through
 * checkForExceptions. Uploads run on a separate thread, with a fresh timer polling progress every
 * 500 ms.
 */
package jalrenia;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class MainWin extends JFrame
{
  /**
   * Message bundle loaded when the class loads; getBundle throws MissingResourceException if no
   * bundle by this name is on the classpath.
   */
  static ResourceBundle res = ResourceBundle.getBundle("jalrenia.Res");

  public int returnVal;
  public int retVal;
  
  /**
   * Replaced by createNewUploadTimer before each upload or image read, so it is null until the
   * first of those runs.
   */
  public static Timer uploadTimer;
  public static TimerTask progress;
  public File file;
  /**
   * Set to the full path of the firmware file chosen in doFirmwareUpload; it keeps the last chosen
   * path when the native side already knows the file.
   */
  public static String publicFile;
  public String path;
  /**
   * Records whether the configuration editor was opened from an imported file (true) or from a
   * device that already holds configuration (false).
   */
  public static boolean deviceBlank = false;
  /**
   * Last flag word returned by statusUpdate; it is cached so flagsDLL can read it without another
   * native call.
   */
  public static int flagsFromdll = 0;

	boolean updateMode = false;
	boolean clonerMode = false;

  /**
   * Shared by every instance and used as the lock in the upload handlers; it runs the bus scan
   * task every 500 ms once startTimer schedules it.
   */
  static Timer timer = new Timer();
  TimerTask task = new ScanFirewire();
	/**
	 * Bit set read from the native side by SetMode; it stays 0 until SetMode runs, so the
	 * updateGUI call made during jbInit sees it as 0.
	 */
	private static int modeOfOperation;
	private static MainWin _instance = null;
  static JPanel contentPane;

  private native int init(String dataPath);
  static private native int enableRadioButtons();  
  public static native String getCurrentBusStatus();
  static private native String getCurrentFirmware();
  static private native String getCurrentFlash();
  static private native int    statusUpdate();

  private native void   selectDeviceButton();
  private native void   scanUSBButton();
  private native void   selectRadioButton1();
  private native void   selectRadioButton2();
  private native void   selectRadioButton3();
  private native void   selectRadioButton4();
  private native void   onSelectFlashButton();
  private native boolean configFileRequired();
  private native String getLastConfigFileName();
  static public native int loadConfigFile(String fileName);
  private native String getLastFirmwareFileName();
  static public native int uploadFirmware(String fileName);
  static public native int OnModifyConfigOpen();
  static public native void resetProgress();
  static public native boolean configInfoPresent();
  private native int getEditableConfig(String fileName);
  private native int saveIniFile();
  static public native String getExceptionMessage();
  static public native boolean exceptionCaught();
  private native boolean flashRequiredForImage();
  private native void getConfigForImage(String fileName);
  private native void createFlashImage(String fileName);
  private native void OnOpenAddFlash();
  static private native boolean uncontrolledFlash();
  private native int GetModeOfOperation();
  private native void SetUpdateModeInDll(boolean mode);
	private native void clearUploadInfo();
  private native void onGetImageFromDevice();
	private native void SetCloneModeInDll(boolean mode);
  private native String GetCloningName();
  static public native int GetCloningChipId();
  static public native void SetCloningChipId(int newId);
	private native void PerformBusReset();
	private native int GetInternalVersion();
	
	/**
	 * Lazy singleton: the cloner argument matters only on the first call, and later calls return
	 * the existing window unchanged, which is how the static updateGUI reaches this instance.
	 */
	public static MainWin instance(boolean cloner)
	{
		if (null == _instance) {
			_instance = new MainWin(cloner);
		}

		return _instance;
	}

	/**
	 * Only a true argument changes anything on screen: it locks the window down to firmware
	 * upgrade by disabling image, flash, configuration, settings and device buttons and tells the
	 * native side. A false argument just stores the flag.
	 */
	public void InUpdateMode(boolean mode)
	{
		updateMode = mode;

		if (updateMode)
		{
			setTitle("Updater");
			imageButton.setEnabled(false);
			addFlashButton.setEnabled(false);

			radio900.setEnabled(false);
			radio911.setEnabled(false);
			radio922.setEnabled(false);
			radio940.setEnabled(false);

			configButton.setEnabled(false);
			flashButton.setEnabled(false);
			uploadButton.setLabel("Upgrade Firmware");
			settingsButton.setEnabled(false);

			SetUpdateModeInDll(true);
		}

		return;
	}

	/**
	 * Must run before jbInit, because jbInit checks clonerMode to call MorphToCloner; the native
	 * side is always told to enter clone mode here.
	 */
	public void ClonerMode(boolean mode)
	{
		clonerMode = mode;
		SetCloneModeInDll(true);

		return;
	}

	/**
	 * Maps bits of the native mode word onto buttons: bit 2 enables the image button, bit 4
	 * enables it and relabels it "Get Image", bit 1 enables the add-flash button. For example mode
	 * 6 gives an enabled "Get Image" button and a disabled add-flash button, and mode 3 gives
	 * "Write Image" plus add-flash, both enabled.
	 */
	private void SetMode()
	{
		modeOfOperation = GetModeOfOperation();

		if ((modeOfOperation & 2) != 0)
			imageButton.setEnabled(true);
		else
			imageButton.setEnabled(false);

		if ((modeOfOperation & 4) != 0)
		{
			imageButton.setEnabled(true);
			imageButton.setText("Get Image");
		}
		else
		{
			// Without bit 4 this repeats the bit 2 result, so the label stays "Write Image" from
			// the field initialiser.
			imageButton.setEnabled((modeOfOperation & 2) != 0);
		}

		if ((modeOfOperation & 1) != 0)
			addFlashButton.setEnabled(true);
		else
			addFlashButton.setEnabled(false);

		return;
	}

  /**
   * Shares the chooser with chooseBinFile, so the filter and title are reset each time. An empty
   * hint starts in the "data" folder under the working directory, and any other hint preselects
   * that file. Returns null when the dialog is cancelled or closed.
   */
  public File chooseTextFile(String fileToSelect)
  {
    choose.setFileFilter(tff);
    choose.setDialogTitle("Select Configuration File");
    if ("".equals(fileToSelect)) {
    	
      choose.setCurrentDirectory(new File(System.getProperty("user.dir"), "data"));
    } else {
      File fileName = new File(fileToSelect);
      choose.setSelectedFile(fileName);
    }
    if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      return choose.getSelectedFile();
    }
    return null;
  }

  public File chooseBinFile(String fileToSelect)
  {
    choose.setFileFilter(ef);
    choose.setDialogTitle("Select Firmware File");
    if ("".equals(fileToSelect)) {
      choose.setCurrentDirectory(new File(System.getProperty("user.dir"), "data"));
    } else {
      File fileName = new File(fileToSelect);
      choose.setSelectedFile(fileName);
    }
    if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      return choose.getSelectedFile();
    }
    return null;
  }

  /**
   * Asks the native side whether an error was recorded and shows its message in a modal error box.
   * Returns true when a message was shown so callers can stop the current action.
   */
  public boolean checkForExceptions() {
    if (exceptionCaught() == true) {
        // Throwaway frame used only to carry the application icon as the dialog parent; a missing
        // icon resource is ignored.
        JFrame frame0 = new JFrame();
          try{Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
        frame0.setIconImage(icon);}
      catch(Exception ee){}			


      JOptionPane.showMessageDialog(frame0, getExceptionMessage(),"Uploader Error",
      JOptionPane.ERROR_MESSAGE);
      frame0.dispose();
      return true;
    }
    return false;
  }

  /**
   * A TimerTask can be scheduled only once and a cancelled Timer cannot take new tasks, so each
   * upload gets a new Timer and a new ProgressThread; call this before startUploadTimer.
   */
  public static void createNewUploadTimer()
  {
    uploadTimer = new Timer();
    progress = new ProgressThread();
  }

  /**
   * Layout parameters and a flag that picks pack over validate when the helper windows open;
   * packFrame is false here, so those windows keep their own set sizes.
   */
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  final boolean shouldFill = true;
  final boolean shouldWeightX = true;
  boolean packFrame = false;
  
  /**
   * Components are static so that the static updateGUI and SetMode can change them without an
   * instance reference.
   */
  static JRadioButton radio900 = new JRadioButton();
  static JRadioButton radio911 = new JRadioButton();
  static JRadioButton radio922 = new JRadioButton();
  static JRadioButton radio940 = new JRadioButton();
  static JButton      imageButton = new JButton("Write Image");
  JButton      flashButton = new JButton("Select Flash");
  JButton      addFlashButton = new JButton("Add Flash");
  JButton      exitButton = new JButton("Exit");
  JButton      aboutButton = new JButton("About");
  public static JButton      configButton = new JButton("Modify Configuration Information");
  public static JButton      uploadButton = new JButton("Upload/Upgrade Firmware");
  JButton      settingsButton = new JButton("Settings");
  JButton      infoButton = new JButton("View log");

  public static JButton      rescanButton = new JButton("Rescan bus");

  static JTextArea    busStatusArea = new JTextArea();
  static JTextArea    flashArea = new JTextArea();
  static JTextArea    firmwareArea = new JTextArea();
  static JProgressBar progressBar = new JProgressBar(0,100);
  static JLabel       busStatusLabel = new JLabel();
  static JLabel       progressLabel = new JLabel();
  static JLabel       identityLabel = new JLabel();
  static JLabel       selectedDeviceLabel = new JLabel();
  static JLabel       internalLabel = new JLabel();
  JFileChooser        choose = new JFileChooser();
  JFileChooser        config = new JFileChooser();
  ExtensionFilter     ef = new ExtensionFilter();
  TextFileFilter      tff = new TextFileFilter();

  //Construct the frame
  protected MainWin(boolean cloner)
  {
    // Turns on window events so processWindowEvent sees WINDOW_CLOSING and can save settings
    // before exiting.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
    	// Library loading and native init come first, because jbInit calls GetInternalVersion and
    	// updateGUI, which need the library. Any exception is only printed, leaving a part-built
    	// window.
    	startUp();

			if (cloner)
				ClonerMode(true);

      jbInit();
      SetMode();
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
      // getResource returns null when the icon is not packaged, which makes ImageIcon throw the
      // NullPointerException caught below; the window then uses the default icon.
      Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
      setIconImage(icon);
		}
		catch(NullPointerException e)
		{
		}

    contentPane = (JPanel) this.getContentPane();
    contentPane.setAutoscrolls(true);
    contentPane.setLayout(gridBagLayout1);
    // Initial size; MorphToCloner later shrinks the height to 500 in cloner mode.
    this.setSize(new Dimension(520, 600));
    this.setTitle("Uploader");

    imageButton.setToolTipText("Create Flash Image");
    imageButton.setMaximumSize(new Dimension(200,30));
    imageButton.setMinimumSize(new Dimension(200,30));
    imageButton.setPreferredSize(new Dimension(200,30));
    imageButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        imageButton_actionPerformed(e);
      }
    });

    flashButton.setToolTipText("Select Flash");
    flashButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        flashButton_actionPerformed(e);
      }
    });

    flashButton.setMaximumSize(new Dimension(200,30));
    flashButton.setMinimumSize(new Dimension(200,30));
    flashButton.setPreferredSize(new Dimension(200,30));

    addFlashButton.setToolTipText("Add Flash");
    addFlashButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addFlashButton_actionPerformed(e);
      }
    });

    addFlashButton.setMaximumSize(new Dimension(200,30));
    addFlashButton.setMinimumSize(new Dimension(200,30));
    addFlashButton.setPreferredSize(new Dimension(200,30));

    exitButton.setToolTipText("Exit");
    exitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        exitButton_actionPerformed(e);
      }
    });

    exitButton.setMaximumSize(new Dimension(100,30));
    exitButton.setMinimumSize(new Dimension(100,30));
    exitButton.setPreferredSize(new Dimension(100,30));
    aboutButton.setToolTipText("About");
    aboutButton.setMaximumSize(new Dimension(100,30));
    aboutButton.setMinimumSize(new Dimension(100,30));
    aboutButton.setPreferredSize(new Dimension(100,30));
    aboutButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        aboutButton_actionPerformed(e);
      }
    });
    configButton.setToolTipText("Modify Configuration Information");
    configButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        configButton_actionPerformed(e);
      }
    });
    configButton.setMaximumSize(new Dimension(200,30));
    configButton.setMinimumSize(new Dimension(200,30));
    configButton.setPreferredSize(new Dimension(200,30));
    uploadButton.setToolTipText("Upload/Upgrade Firmware");
    uploadButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        uploadButton_actionPerformed(e);
      }
    });
    uploadButton.setMaximumSize(new Dimension(200,30));
    uploadButton.setMinimumSize(new Dimension(200,30));
    uploadButton.setPreferredSize(new Dimension(200,30));
    settingsButton.setToolTipText("Edit the settings");
    settingsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        settingsButton_actionPerformed(e);
      }
    });
    settingsButton.setMaximumSize(new Dimension(100,30));
    settingsButton.setMinimumSize(new Dimension(100,30));
    settingsButton.setPreferredSize(new Dimension(100,30));
    infoButton.setToolTipText("Edit the settings");
    infoButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        infoButton_actionPerformed(e);
      }
    });

    infoButton.setMaximumSize(new Dimension(100,30));
    infoButton.setMinimumSize(new Dimension(100,30));
    infoButton.setPreferredSize(new Dimension(100,30));
    rescanButton.setToolTipText("Rescan the 1394 bus");
    rescanButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        rescanButton_actionPerformed(e);
      }
    });
    rescanButton.setMaximumSize(new Dimension(100,30));
    rescanButton.setMinimumSize(new Dimension(100,30));
    rescanButton.setPreferredSize(new Dimension(100,30));
    radio900.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        radio900_actionPerformed(e);
      }
    });
    radio911.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        radio911_actionPerformed(e);
      }
    });
    radio922.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        radio922_actionPerformed(e);
      }
    });
    radio940.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        radio940_actionPerformed(e);
      }
    });

    // Rows run from the top: identity label 1, device radios 2, rescan 3, internal label 4, bus
    // status 7 and 8, selected device 10, flash and firmware text 11 and 12, button rows 13 to 15,
    // progress 24 and 25, bottom buttons 28. Empty rows take no space in GridBagLayout, so the
    // gaps only fix the order.
    contentPane.add(busStatusLabel,  new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0
      ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(20, 0, 2, 0), 0, 0));
    contentPane.add(flashArea,  new GridBagConstraints(0, 11, 4, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));
    contentPane.add(firmwareArea,  new GridBagConstraints(0, 12, 4, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 20, 0), 0, 0));
    contentPane.add(progressBar,  new GridBagConstraints(0, 25, 4, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 10, 0), 0, 0));
    contentPane.add(progressLabel,  new GridBagConstraints(0, 24, 4, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 2, 0), 0, 0));
    contentPane.add(busStatusArea ,  new GridBagConstraints(0, 8, 4, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));
    contentPane.add(uploadButton,  new GridBagConstraints(2, 14, 2, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(configButton,  new GridBagConstraints(0, 14, 2, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(aboutButton,  new GridBagConstraints(2, 28, 1, 1, 0.0, 0.0
                                                        ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(exitButton,  new GridBagConstraints(3, 28, 1, 1, 0.0, 0.0
                                                        ,GridBagConstraints.EAST, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(addFlashButton,  new GridBagConstraints(2, 13, 2, 1, 0.0, 0.0
                                                            ,GridBagConstraints.EAST, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(flashButton,  new GridBagConstraints(0, 13, 2, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(imageButton,  new GridBagConstraints(0, 15, 2, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(radio900,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(radio911,  new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(radio922,  new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(radio940,  new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(rescanButton,  new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(internalLabel,  new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(identityLabel,  new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
      ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(20, 0, 2, 0), 13, 0));
    contentPane.add(selectedDeviceLabel,  new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0
      ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(20, 0, 2, 0), 0, 0));
    contentPane.add(settingsButton,  new GridBagConstraints(1, 28, 1, 1, 0.0, 0.0
                                                            ,GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.add(infoButton,  new GridBagConstraints(0, 28, 1, 1, 0.0, 0.0
                                                        ,GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(2, 2, 2, 2), 0, 0));
    contentPane.setMinimumSize(new Dimension(500, 350));
    contentPane.setPreferredSize(new Dimension(500, 350));
    radio900.setToolTipText("Blank OXFW900");
    radio900.setText("OXFW900");
    radio900.setMaximumSize(new Dimension(100,25));
    radio900.setMinimumSize(new Dimension(100,25));
    radio900.setPreferredSize(new Dimension(100,25));
    radio911.setToolTipText("Blank OXFW911");
    radio911.setText("OXFW911");
    radio911.setMaximumSize(new Dimension(100,25));
    radio911.setMinimumSize(new Dimension(100,25));
    radio911.setPreferredSize(new Dimension(100,25));
    radio922.setMaximumSize(new Dimension(100,25));
    radio922.setMinimumSize(new Dimension(100,25));
    radio922.setPreferredSize(new Dimension(100,25));
    radio922.setText("OXUF922");
    radio922.setToolTipText("Blank OXUF922");
    radio940.setMaximumSize(new Dimension(100,25));
    radio940.setMinimumSize(new Dimension(100,25));
    radio940.setPreferredSize(new Dimension(100,25));
    radio940.setText("OXAV940");
    radio940.setToolTipText("Blank OXAV940");
    
    // The group makes the four device radios mutually exclusive, so selecting one from updateGUI
    // clears the others.
    ButtonGroup blankDevice = new ButtonGroup();
    blankDevice.add(radio900);
    blankDevice.add(radio911);
    blankDevice.add(radio922);
    blankDevice.add(radio940);
    busStatusLabel.setText("Current Bus Status");
    busStatusLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    identityLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    identityLabel.setText("Identity of unidentifiable or blank devices");
    selectedDeviceLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    selectedDeviceLabel.setText("Current Selected Device");
    internalLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    busStatusArea.setBackground(SystemColor.control);
    busStatusArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    busStatusArea.setBorder(BorderFactory.createLoweredBevelBorder());
    busStatusArea.setMaximumSize(new Dimension(60, 60));
    busStatusArea.setMinimumSize(new Dimension(60, 60));
    busStatusArea.setPreferredSize(new Dimension(60, 60));
    busStatusArea.setEditable(false);
    flashArea.setBackground(SystemColor.control);
    flashArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    flashArea.setBorder(BorderFactory.createLoweredBevelBorder());
    flashArea.setEditable(false);
    firmwareArea.setBackground(SystemColor.control);
    firmwareArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    firmwareArea.setBorder(BorderFactory.createLoweredBevelBorder());
    firmwareArea.setEditable(false);
    progressBar.setMaximumSize(new Dimension(32767, 32));
    progressBar.setMinimumSize(new Dimension(150, 32));
    progressBar.setPreferredSize(new Dimension(150, 32));
    progressBar.setToolTipText("Progress");
    progressBar.setStringPainted(false);

    // A zero internal version hides the label entirely; any other value is shown as a beta notice,
    // for example 7 gives "Internal Beta Version 7     Do not distribute".
    int internal = GetInternalVersion();
    if (internal == 0)
      internalLabel.setVisible(false);
    else
    {
      internalLabel.setText("Internal Beta Version " + internal + "     Do not distribute");
    }
    
		// Runs after layout so that it can hide components that are already added and relabel the
		// others.
		if (clonerMode)
			MorphToCloner();

    // command to call to update the GUI according to the state of the DLL.
    updateGUI(false);
  }

	/**
	 * Changes the layout for cloner mode: hides the image, flash, device-radio and settings
	 * controls, renames the configuration and upload buttons for chip ID and device programming,
	 * and shows the cloning name from the native side in the identity label.
	 */
	private void MorphToCloner()
	{
		imageButton.setVisible(false);
		flashButton.setVisible(false);
		addFlashButton.setVisible(false);
		identityLabel.setText("Cloning " + GetCloningName() + " devices");
		radio900.setVisible(false);
		radio911.setVisible(false);
		radio922.setVisible(false);
		radio940.setVisible(false);
		selectedDeviceLabel.setText("Cloning Firmware in use");
		configButton.setText("Set New Chip ID");
		uploadButton.setText("Program Devices");
		settingsButton.setVisible(false);
		this.setSize(new Dimension(520, 500));
		this.setTitle("Cloner");

		return;
	}

  /**
   * Starts the scan task with no delay and a 500 ms period. The same TimerTask object cannot be
   * scheduled twice, so a second call throws IllegalStateException.
   */
  public void startTimer()
  {
    timer.schedule(task,0,500);
  }

  /**
   * Reports a failure to start the scan timer in an error dialog instead of aborting construction;
   * unlike the other dialogs, a missing icon resource is not caught here.
   */
  void startMainTimer()
  {
    try
    {
      startTimer();
    }
    catch(Exception te)
    {
      JFrame frame = new JFrame();
      Image icon2 = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
      frame.setIconImage(icon2);

      JOptionPane.showMessageDialog(frame,"Error starting timer.\n" + te,"Uploader Error",
      JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Only yields the calling thread; the scan task keeps its schedule.
   */
  public void stopTimer()
  {
    Thread.yield();
  }

  /**
   * Holds both this window's monitor and uploadTimer's monitor, then wakes one thread waiting on
   * this window. uploadTimer must already exist, or the synchronized block throws
   * NullPointerException.
   */
  public synchronized void notifyUploadTimer()
  {
    synchronized(uploadTimer)
    {
      notify();
    }
  }

  /**
   * Polls progress every 500 ms from the start; this needs createNewUploadTimer first, because a
   * task already scheduled cannot be scheduled again.
   */
  public static void startUploadTimer()
  {
    uploadTimer.schedule(progress,0,500);
  }

  /**
   * Runs the upload off the event thread so the window and progress bar keep repainting while the
   * native upload works.
   */
  void startUploadThread()
  {
    uploadThread ut = new uploadThread();
    ut.start();
  }

  /**
   * Order matters: the library must be loaded before init can be called, and init must run before
   * the scan task starts querying the native side.
   */
  public void startUp()
  {
    loadLibrary();
    initialise();
    startMainTimer();
  }

  void loadLibrary()
  {
    try
    {
      // Loads the native library by name from java.library.path. On failure the search path is
      // shown and the process exits with status 1, since nothing else can work without it.
      System.loadLibrary("win_uploader_dll");
    }
    catch(UnsatisfiedLinkError e)
    {
      JFrame frame = new JFrame();
      Image icon2 = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
      frame.setIconImage(icon2);

      JOptionPane.showMessageDialog(frame,"Error loading library.\n" + e + "\nLooking in:\n " + System.getProperty("java.library.path"),"Uploader Error",
      JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
  }

  void initialise()
  {
    // Builds the data folder path with a trailing separator, for example working directory
    // /opt/app gives /opt/app/data/.
    String cwd = System.getProperty("user.dir").concat(System.getProperty("file.separator"));
    String dataFilePath = "data".concat(System.getProperty("file.separator"));
    path = cwd.concat(dataFilePath);

    int initErrors = 0;

    // Don't put exception checking here - app is in shutdown stage if UnsatisfiedLinkError is caught
    try
    {
      // A missing native entry point means the library does not match this class, so the app exits
      // with status 1 rather than running without it.
      initErrors = init(path);
    }
    catch(UnsatisfiedLinkError error)
    {
      JFrame frame = new JFrame();
      JOptionPane.showMessageDialog(frame,"Error calling MainWin_Init()\n","Uploader Error",
      JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }

    // Return codes 1 and 2 both show the stored native error message; any other value, including
    // 0, continues silently.
    switch (initErrors)
    {
      case 1 :
        checkForExceptions();
        break;
      case 2 :
        checkForExceptions();
        break;
      default:
        break;
    }
  }

  /**
   * Returns the flags from the last updateGUI call without asking the native side again.
   */
  public static int flagsDLL()
  {
    return flagsFromdll;
  }

  // a method to update all values associated with the GUI.
  public static void updateGUI(boolean reset)
  {
    try
    {
      flagsFromdll = statusUpdate();
    }
    catch(UnsatisfiedLinkError error)
    {
    }

    // Flag bits: 0x01 enables upload and 0x02 enables configuration. For example flags 0x03 enable
    // both buttons, disable the image button and disable the four radios.
    if ((flagsFromdll & 0x01) != 0)
      uploadButton.setEnabled(true);
    else
      uploadButton.setEnabled(false);

    if ((flagsFromdll & 0x02) != 0)
      configButton.setEnabled(true);
    else
      configButton.setEnabled(false);

    // Bit 0x40 enables the image button only when mode bit 4 is set; otherwise it leaves the
    // button as SetMode left it. Clearing 0x40 always disables it.
    if ((flagsFromdll & 0x40) != 0)
    {
			if ((modeOfOperation & 4) != 0)
				imageButton.setEnabled(true);
    }
    else
      imageButton.setEnabled(false);

    // Bit 0x80 enables all four device radios together, and a clear bit disables them all.
    if ((flagsFromdll & 0x80) != 0)
    {
      radio900.setEnabled(true);
      radio911.setEnabled(true);
      radio922.setEnabled(true);
      radio940.setEnabled(true);
    }
    else
    {
      radio900.setEnabled(false);
      radio911.setEnabled(false);
      radio922.setEnabled(false);
      radio940.setEnabled(false);
    }

    // bus status
    try
    {
      String busStatus = getCurrentBusStatus();
      if (busStatus != null) {
        // The leading space is part of the stored text, so the comparison with the area's text is
        // made after adding it, and the text is replaced only when it changed.
        busStatus = " " + busStatus;
        if (busStatus.compareTo(busStatusArea.getText()) != 0)
          busStatusArea.setText(busStatus);
      } else {
        busStatusArea.setText("Unable to detect Bus Status");
      }
    } 
    catch (UnsatisfiedLinkError er) { }

   /**
     * find and display the current firmware on the device
     */
    try
    {
      String cf = getCurrentFirmware();
       
      if (cf != null) {
         cf = " " + cf;
         // An empty firmware string from the native side becomes a single space after prefixing,
         // which is what selects the "No firmware was found." text.
         if (cf.compareTo(" ") == 0)
           firmwareArea.setText("No firmware was found.");
         else if (cf.compareTo(firmwareArea.getText()) != 0)
           firmwareArea.setText(cf);
      } else {
         firmwareArea.setText("Unable to detect firmware");
      }
    }
    catch (UnsatisfiedLinkError x) { }

    if (reset)
    {
      progressLabel.setText("..");
      progressLabel.invalidate();
      progressLabel.repaint();

      // The reset refresh warns when the native side reports an uncontrolled flash type on the
      // device.
      if (uncontrolledFlash())
      {
        JFrame frame0 = new JFrame();
        JOptionPane.showMessageDialog(frame0, "The current device has been programmed with a uncontrolled flash type."
        + " Verify that the reported flash device is correct before continuing.", "Uploader", JOptionPane.WARNING_MESSAGE);
      }
    }

    /**
     * display the current flash device reported by the DLL.
     */
    try
    {
      String flash = getCurrentFlash();

	   // The unknown flash warning appears only on a reset refresh, so the periodic refreshes do
	   // not repeat it.
	   if ("Unknown Flash Device".equals(flash) && (reset == true))
      {
        JFrame frame0 = new JFrame();
		  JOptionPane.showMessageDialog(frame0, "The current device has been programmed with a flash type with an unknown index."
		   + " You must either add this flash device to the database or select a different flash.", "Uploader", JOptionPane.WARNING_MESSAGE);
	   }

      if (flash != null) {
         flash = " " + flash;
         if (flash.compareTo("") == 0)
           flashArea.setText("");
         else if (flash.compareTo(flashArea.getText()) != 0) {
           flashArea.setText(flash);
         }
      } else {
		   flashArea.setText("No devices detected");
      }
    }
    catch (UnsatisfiedLinkError e) {}

    /**
     * select the radio button reported by the DLL.
     */
    try
    {
      // The native side returns the index of the device radio to select: 0 to 3 pick the four
      // buttons in order, and any other value falls back to the first one. Errors are ignored and
      // leave the selection as it was.
      int activeButtons = enableRadioButtons();
      switch (activeButtons)
      {
        case 0 :
          radio900.setSelected(true);
          break;

        case 1 :
          radio911.setSelected(true);
          break;

        case 2 :
          radio922.setSelected(true);
          break;

        case 3 :
          radio940.setSelected(true);
          break;

        default :
          radio900.setSelected(true);
          break;
      }
    }
    catch (Exception exc) {}

    // Bit 0x10 makes the refresh start a firmware upload, and bit 0x20 makes it continue building
    // a flash image; both go through the singleton because this method is static.
    if ((flagsFromdll & 0x10) != 0)
      instance(false).doFirmwareUpload();

    if ((flagsFromdll & 0x20) != 0)
      instance(false).continueFlashImage();
  }

  /**
   * Saves the settings file through the native side, then exits with status 0 on success or 5 on
   * failure.
   */
  void exitButton_actionPerformed(ActionEvent e)
  {
    if (saveIniFile() == 0)
      System.exit(0);
    else
      System.exit(5);
  }

  /**
   * Returns the progress bar to zero, hides its percentage text and clears the progress label.
   */
  void uploadCompleted()
  {
    progressBar.setValue(0);
    progressBar.setStringPainted(false);
    progressBar.invalidate();
    progressBar.repaint();
    progressLabel.setText("");
    progressLabel.invalidate();
    progressLabel.repaint();
  }

  /**
   * Passes a mode code to the about box: 0 normal, 1 update mode, 2 cloner mode. Cloner wins when
   * both flags are set because it is checked last.
   */
  void aboutButton_actionPerformed(ActionEvent e)
  {
    int theMode = 0;

    if (updateMode)
			theMode = 1;

    if (clonerMode)
			theMode = 2;

    AboutBox frame = new AboutBox(theMode);

    if (packFrame)
      frame.pack();
    else
      frame.validate();

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the box after clamping its size to the screen. For example a 400x300 box on a
    // 1920x1080 screen is placed at (760, 390), and a box larger than the screen is placed at 0.
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    frame.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
    // Disables the main window while the about box is shown, so its buttons cannot be used
    // meanwhile.
    setEnabled(false);
    frame.setVisible(true);
  }

  void settingsButton_actionPerformed(ActionEvent e)
  {
    // Opens the settings window centred on screen with the main window disabled, the same way the
    // about box is opened.
    SettingsBox frame = new SettingsBox();

    if (packFrame)
      frame.pack();
    else
      frame.validate();

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    frame.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
    setEnabled(false);
    frame.setVisible(true);
  }

  void infoButton_actionPerformed(ActionEvent e)
  {
    // Opens the log window centred on screen with the main window disabled.
    UploadInfoBox frame = new UploadInfoBox();

    if (packFrame)
      frame.pack();
    else
      frame.validate();

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    frame.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
    setEnabled(false);
    frame.setVisible(true);
  }

  void rescanButton_actionPerformed(ActionEvent e)
  {
    // Asks the native side to reset the bus; the new bus state shows up on a later updateGUI
    // refresh.
    PerformBusReset();
  }

  /**
   * Centres the flash selection window and disables the main window; callers first call
   * onSelectFlashButton to prepare the native side.
   */
  public void openFlashSelect()
  {
    FlashSelect frame = new FlashSelect();

    if (packFrame)
      frame.pack();
    else
      frame.validate();

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;
    frame.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
    setEnabled(false);
    frame.setVisible(true);
  }

  /**
   * Three cases: no devices gives an error box, a device with no flash goes straight to flash
   * selection, and a device that already has a flash asks for confirmation before selection opens.
   */
  void flashButton_actionPerformed(ActionEvent e)
  {
    if ("No devices were found.".equals(getCurrentBusStatus())) {
      JFrame frame = new JFrame();
      try{Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
        frame.setIconImage(icon);}
      catch(Exception ee){}
      
      JOptionPane.showMessageDialog(frame,"No devices were found.\nYou must connect a device to continue"
      ,"Uploader Error",JOptionPane.ERROR_MESSAGE);

    } else if (getCurrentFlash() == null || getCurrentFlash().compareTo("") == 0) {
      onSelectFlashButton();
      openFlashSelect();

    } else {
      final JOptionPane optionPane = new JOptionPane("A flash type has already been selected for this device.\n"
      + "Are you sure you want to change it?\n",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION);

      JFrame frame = new JFrame();
      
      try
      {
        Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
        frame.setIconImage(icon);
      }
      catch(Exception ee){}

      // Modal dialog wrapped around the option pane so the window close button can be ignored; the
      // user must answer Yes or No.
      final JDialog dialog = new JDialog(frame,"Select New Flash?",true);
      dialog.setContentPane(optionPane);
      dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener(new IgnoreCloseAdapter());

      optionPane.addPropertyChangeListener(new PropertyChangeListener()
      {
	    	public void propertyChange(PropertyChangeEvent e)
	    	{
	      		String prop = e.getPropertyName();
	      		// Hides the dialog when the pane's value changes, which ends the blocking
	      		// setVisible call below.
	      		if (dialog.isVisible() && (e.getSource() == optionPane) && (prop.equals(JOptionPane.VALUE_PROPERTY)
	        		|| prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
	      		{
	        		dialog.setVisible(false);
	      		}
	    	}
      });

      dialog.pack();
      dialog.setLocationRelativeTo(frame);
      dialog.setVisible(true);

      // Because closing is ignored, the value is always the Integer of the button pressed, so the
      // cast is reached only after a Yes or No.
      int value = ((Integer)optionPane.getValue()).intValue();
      if (value == JOptionPane.YES_OPTION)
      {
         JFrame frame0 = new JFrame();
         try{Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
            frame0.setIconImage(icon);}
         catch(Exception ee){}

         // Warns that the new flash choice is written to the device only on the next firmware or
         // configuration upload.
         JOptionPane.showMessageDialog(frame0, "The flash settings in the device itself will only be changed when\n"
         + "you upload either firmware or configuration information to it.", "Uploader", JOptionPane.WARNING_MESSAGE);

         onSelectFlashButton();
         openFlashSelect();
      }
    }
  }

  void configButton_actionPerformed(ActionEvent e)
  {
		// In cloner mode this button sets a new chip ID through its own window; otherwise it opens
		// the configuration editor.
		if (clonerMode)
		{
			ChipIdBox frame = new ChipIdBox();

			if (packFrame)
				frame.pack();
			else
				frame.validate();

			//Center the window
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = frame.getSize();
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;

			frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
			setEnabled(false);
			frame.setVisible(true);
		}
    else
    {
      // The presence check is read before checkForExceptions so that a native error raised by the
      // check is reported and stops the action.
      boolean infoPresent = configInfoPresent();
  
      if (checkForExceptions()) return;
  
      if (infoPresent == false)
      {
        JFrame frame = new JFrame();
        try
        {
          Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
          frame.setIconImage(icon);
        }
        catch(Exception ee){}
  
        JOptionPane.showMessageDialog(frame,"No device with configuration information is attached. \n"
          + "Select a configuration file to import." ,"Uploader",JOptionPane.WARNING_MESSAGE);
  
        // With no configuration on the device, the user imports a file, preselecting the last one
        // the native side used; a cancelled choice does nothing.
        File file = chooseTextFile(getLastConfigFileName());
  
        if (file != null) {
          // A nonzero result means the file could not be loaded for editing, and the native error
          // is shown instead of opening the editor.
          if (getEditableConfig(file.toString()) != 0) {
            checkForExceptions();
  
          } else {
            deviceBlank = true;
            // The editor singleton is fetched with false for an imported file here and with true
            // below for a device that already holds configuration.
            ConfigUpdate cup = ConfigUpdate.instance(false);
  
            if (packFrame)
              cup.pack();
            else
              cup.validate();
  
            //Center the window
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = cup.getSize();
            if (frameSize.height > screenSize.height)
              frameSize.height = screenSize.height;
            if (frameSize.width > screenSize.width)
              frameSize.width = screenSize.width;
            cup.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
            setEnabled(false);
            cup.setVisible(true);
          }
        }
      } else {
        deviceBlank = false;
        ConfigUpdate frame = ConfigUpdate.instance(true);
  
        if (packFrame)
          frame.pack();
        else
          frame.validate();
  
        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height)
          frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
          frameSize.width = screenSize.width;
        frame.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
        setEnabled(false);
        frame.setVisible(true);
      }
    }
  }

  /**
   * Closing the window saves settings like the Exit button and exits with status 0 or 5, after the
   * superclass has handled the event.
   */
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      if (saveIniFile() == 0)
        System.exit(0);
      else
        System.exit(5);
    }
  }

  /**
   * With mode bit 4 the button reads an image from the device, with the same progress setup as an
   * upload. Otherwise it builds an image, first opening flash selection if the native side says
   * one is needed.
   */
  void imageButton_actionPerformed(ActionEvent e)
  {
		if ((modeOfOperation & 4) != 0)
		{
      // Takes the shared timer's lock around the yield, the same pattern the upload path uses.
      synchronized(timer)
      {
        stopTimer();
      }
  
      createNewUploadTimer();
      progressLabel.setText("");
      progressLabel.invalidate();
      progressLabel.repaint();
      progressBar.setValue(0);
      progressBar.setStringPainted(true);
      progressBar.invalidate();
      progressBar.repaint();
      // Progress is reset on the native side before the polling task starts, so the first poll
      // does not show the previous run's value.
      resetProgress();
      startUploadTimer();
      onGetImageFromDevice();
      checkForExceptions();
    } 
    else  
    {
      // When a flash must be chosen first, the image is not built here; updateGUI calls
      // continueFlashImage when status bit 0x20 is set.
      if (flashRequiredForImage())
      {
        onSelectFlashButton();
        openFlashSelect();
  
      } else
        continueFlashImage();
    }
  }

  /**
   * Builds a flash image in two steps: choose and load a configuration file, then choose a
   * firmware file and create the image. A cancel at either chooser stops, and a native error after
   * loading the configuration stops before the firmware step.
   */
  private void continueFlashImage()
  {
    file = chooseTextFile(getLastConfigFileName());
    if (file == null)
      return;
    getConfigForImage(file.toString());
    if (checkForExceptions())
      return;
  
    file = chooseBinFile(getLastFirmwareFileName());
  
    if (file != null)
    {
      createFlashImage(file.toString());
      checkForExceptions();
    }
  }

  void addFlashButton_actionPerformed(ActionEvent e)
  {
    // Prepares the native side before the add-flash window opens, then centres that window and
    // disables the main one.
    OnOpenAddFlash();

    FlashAdder frame = new FlashAdder();
    if (packFrame)
      frame.pack();
    else
      frame.validate();

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;

    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;

    frame.setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
    setEnabled(false);
    frame.setVisible(true);
  }

  /**
   * Turns all four device radios on or off together.
   */
  void EnableRadioButtons(boolean turnOn)
  {
    radio900.setEnabled(turnOn);
    radio911.setEnabled(turnOn);
    radio922.setEnabled(turnOn);
    radio940.setEnabled(turnOn);
  }

  void radio900_actionPerformed(ActionEvent e)
  {
    // Disables the radios while the native selection runs so no second choice starts before it
    // finishes, and re-enables them afterwards even when the native method is missing.
    EnableRadioButtons(false);

    try
    {
      selectRadioButton1();
    }
    catch(UnsatisfiedLinkError err)
    {
    }
    EnableRadioButtons(true);
  }

  void radio911_actionPerformed(ActionEvent e)
  {
    EnableRadioButtons(false);

    try
    {
      selectRadioButton2();
    }
    catch(UnsatisfiedLinkError err)
    {
    }

    EnableRadioButtons(true);
  }

  void radio922_actionPerformed(ActionEvent e)
  {
    EnableRadioButtons(false);

    try
    {
      selectRadioButton3();
    }
    catch(UnsatisfiedLinkError err)
    {
    }

    EnableRadioButtons(true);
  }

  void radio940_actionPerformed(ActionEvent e)
  {
    EnableRadioButtons(false);

    try
    {
      selectRadioButton4();
    }
    catch(UnsatisfiedLinkError err)
    {
    }

    EnableRadioButtons(true);
  }

  /**
   * Clears the native upload log before a button-started upload; uploads started from updateGUI by
   * flag 0x10 skip this step.
   */
  void uploadButton_actionPerformed(ActionEvent e)
  {
		clearUploadInfo();
    doFirmwareUpload();
  }

  /**
   * Checks run in order: a device must be present and a flash selected, then an optional
   * configuration file is loaded, then the firmware file is chosen unless the native side already
   * knows it. Only then do the progress timer and the upload thread start.
   */
  private void doFirmwareUpload()
  {
    boolean keepGoing = true;
    boolean fileNameKnown = false;
    // valueOf turns a null status into the text "null", so the comparison below cannot throw.
    String busStatus = String.valueOf(getCurrentBusStatus());

    // Flag 0x08 means the native side already has the firmware file name, so no firmware chooser
    // is shown.
    if ((flagsDLL() & 0x08) != 0)
      fileNameKnown = true;
  
    if (busStatus.compareTo("No devices were found.") == 0)
    {
      JFrame frame0 = new JFrame();
      try{Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
        frame0.setIconImage(icon);}
      catch(Exception ee){}
      
      JOptionPane.showMessageDialog(frame0, "No devices were found.\nYou must connect a device to continue."
      ,"Uploader Error",JOptionPane.ERROR_MESSAGE);
      return;
    }
  
    // A null or empty flash name means no flash is selected, and the upload is refused.
    if (getCurrentFlash() == null || getCurrentFlash().compareTo("") == 0)
    {
      JFrame frame1 = new JFrame();
      try
      {
        Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
        frame1.setIconImage(icon);
      }
      catch(Exception ee){}

      JOptionPane.showMessageDialog(frame1,"No flash has been selected.\nYou must select a flash to continue.",
      "Uploader Error",JOptionPane.ERROR_MESSAGE);
    } else
    {
      synchronized(timer)
      {
        stopTimer();
      }
  
      createNewUploadTimer();
      progressLabel.setText("");
      progressLabel.invalidate();
      progressLabel.repaint();
      progressBar.setValue(0);
      progressBar.setStringPainted(true);
      progressBar.invalidate();
      progressBar.repaint();
  
      // A cancelled configuration chooser or a nonzero load result clears keepGoing, which stops
      // the upload before the firmware step.
      if (configFileRequired())
      {
        try
        {
          file = chooseTextFile(getLastConfigFileName());
        }
        catch(Exception err)
        {
          JFrame frame0 = new JFrame();
          JOptionPane.showMessageDialog(frame0, "Caught Exception while trying to choose Config file", "Uploader Error", JOptionPane.ERROR_MESSAGE);
        }
  
        if (file != null)
        {
          try
          {
            if (loadConfigFile(file.toString()) != 0)
            {
              checkForExceptions();
              keepGoing = false;
            }
          } catch(Exception err) { }
        } else
          keepGoing = false;
      }
  
      if (keepGoing)
      {
        try
        {
          getLastFirmwareFileName();
        }
        catch(UnsatisfiedLinkError except){}
  
        // Reuses the file field, so after this block it holds the firmware choice, or null if that
        // chooser was cancelled.
        if (!fileNameKnown)
        {
          file = chooseBinFile(getLastFirmwareFileName());
          if (file != null)
            publicFile = file.toString();
        }
  
        // A cancelled firmware choice aborts only when the native side does not already know the
        // file name.
        if (file == null && !fileNameKnown)
        {
          JFrame frame = new JFrame();
          try{Image icon = new javax.swing.ImageIcon(getClass().getResource("uploader.GIF")).getImage();
            frame.setIconImage(icon);}
          catch(Exception ee){}

          JOptionPane.showMessageDialog(frame, "No firmware file was selected - Programming aborted."
          ,"Uploader", JOptionPane.INFORMATION_MESSAGE);

          synchronized(timer)
          {
            // Wakes one thread waiting on the shared timer; notify must be called while holding
            // that lock, which the synchronized block provides.
            timer.notify();
            progressBar.setStringPainted(false);
            progressBar.invalidate();
            progressBar.repaint();
          }
        } else
        {
          try
          {
            // Native progress is reset and the polling timer started before the upload thread, so
            // polling is already running when the upload begins.
            resetProgress();
            startUploadTimer();
            startUploadThread();
          }
          catch (Exception bigException)
          {
            // If starting fails, the stack trace is printed, any native error is shown, a waiter
            // on the timer is woken and the progress bar goes back to its idle look.
            bigException.printStackTrace();
            checkForExceptions();

            synchronized(timer)
            {
              timer.notify();
            }
            progressBar.setStringPainted(false);
            progressBar.invalidate();
            progressBar.repaint();
          }
        }
      }
    }
  }
}
