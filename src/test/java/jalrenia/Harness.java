package jalrenia;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the program on the test's own bus folder and copy of data/, and acts on its windows as a user does. */
class Harness
{
  /**
   * UPLOADER_BUS must be set; without it new File(null) throws and the class fails to load.
   */
  static final File BUS = new File(System.getenv("UPLOADER_BUS"));
  static final File DATA = new File("data").getAbsoluteFile();
  static final String[] CONFIGURED = { "Chip=OXFW911", "Flash=Am29LV800BB", "FlashSpeed=70", "Manufacturer=Acme",
    "VendorID=0030E0", "ChipID=12345678", "HardwareVersion=000001", "HardwareID=Acme Drive", "MasterName=Acme Disk",
    "MasterType=14" };
  /**
   * Stays -1 until an exit is caught by blockExit.
   */
  static volatile int exitStatus = -1;

  /** Empties the bus folder and lays down a fresh copy of data/. */
  static void reset() throws IOException
  {
    clearBus();
    DATA.mkdirs();
    // Copies from basedir's data/, so each test class starts from the same files.
    for (String name : new String[] { "flash.txt", "uploader.ini" })
      Files.copy(new File(System.getProperty("basedir"), "data/" + name).toPath(), file(name).toPath(),
        StandardCopyOption.REPLACE_EXISTING);
  }

  static void clearBus()
  {
    BUS.mkdirs();
    // The folder is created first, since listFiles gives null for a missing folder.
    for (File f : BUS.listFiles())
      f.delete();
  }

  static File file(String name)
  {
    return new File(DATA, name);
  }

  static File write(File f, String text) throws IOException
  {
    // ISO-8859-1 maps each char to one byte, so NULs and raw bytes survive a write and read back.
    Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    return f;
  }

  /** The file's text, or "" while it does not exist. */
  static String read(File f)
  {
    try
    {
      return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }
    catch (IOException e)
    {
      // A missing file reads as "", so waitFor can poll until it appears.
      return "";
    }
  }

  static String[] plus(String[] lines, String... more)
  {
    List<String> all = new ArrayList<>(Arrays.asList(lines));
    all.addAll(Arrays.asList(more));
    return all.toArray(new String[0]);
  }

  /** Puts a device on the bus: NAME.dev with these key=value lines. */
  static File device(String name, String... lines) throws IOException
  {
    // Every line ends in "\n", which the tests rely on when matching "key=value\n".
    return write(new File(BUS, name + ".dev"), String.join("\n", lines) + "\n");
  }

  /** A firmware file of this size in data/. */
  static File firmware(String name, int size) throws IOException
  {
    byte[] bytes = new byte[size];
    for (int i = 0; i < size; i++)
      bytes[i] = (byte) (i * 7);
    Files.write(file(name).toPath(), bytes);
    return file(name);
  }

  static String checksum(File f) throws IOException
  {
    long sum = 0;
    for (byte b : Files.readAllBytes(f.toPath()))
      sum += b & 0xFF;
    return String.format("%08X", sum);
  }

  /** Starts the program as its start class does. */
  static MainWin start(String... args)
  {
    Uploader.main(args);
    MainWin main = MainWin.instance(false);
    waitFor("the main window", main::isShowing);
    return main;
  }

  /** Presses Rescan bus and waits until the bus status shows this text. */
  static void rescan(String shown)
  {
    click(MainWin.instance(false), "Rescan bus");
    waitFor("the bus status to show " + shown, () -> MainWin.busStatusArea.getText().contains(shown));
  }

  /** Stops the bus timer and waits until its last run has ended. */
  static void pauseBusTimer()
  {
    // Cancelling stops later runs but not one in progress.
    MainWin.instance(false).task.cancel();
    CountDownLatch idle = new CountDownLatch(1);
    // The Timer runs its tasks one at a time, so this task runs only after any scan in progress
    // has ended.
    MainWin.timer.schedule(new TimerTask()
    {
      public void run()
      {
        idle.countDown();
      }
    }, 0);
    waitFor("the bus timer to stop", () -> idle.getCount() == 0);
  }

  static void resumeBusTimer()
  {
    // A cancelled TimerTask cannot be scheduled again, hence a fresh ScanFirewire, run at once and
    // then every 500 ms.
    MainWin.timer.schedule(MainWin.instance(false).task = new ScanFirewire(), 0, 500);
  }

  static void waitFor(String what, BooleanSupplier done)
  {
    // Polls every 50 ms and fails the test after 15 seconds.
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        fail("Timed out waiting for " + what);
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  static void onEdt(Runnable r)
  {
    try
    {
      // Must not be called on the event thread, where invokeAndWait throws an Error.
      SwingUtilities.invokeAndWait(r);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** Clicks the button with this text once it is enabled; returns when it is handled or waits in a dialog. */
  static void click(Container c, String text)
  {
    AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
    waitFor(text + " to be enabled", b::isEnabled);
    // Posted rather than waited for, since the click may open a modal dialog and block until it is
    // answered.
    SwingUtilities.invokeLater(b::doClick);
    // Returns once the click is handled, or once a modal dialog it opened pumps events again.
    onEdt(() -> { });
  }

  static <T extends Component> List<T> all(Container c, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child))
        found.add(type.cast(child));
      // Recurses, since Swing components are themselves containers.
      if (child instanceof Container)
        found.addAll(all((Container) child, type));
    }
    return found;
  }

  static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p)
  {
    for (T t : all(c, type))
      if (p.test(t))
        return t;
    throw new AssertionError("No such " + type.getSimpleName());
  }

  /** The showing window of this class, or the first such component in a showing window, or null. */
  static <T extends Component> T showing(Class<T> type)
  {
    for (Window w : Window.getWindows())
    {
      if (!w.isShowing())
        continue;
      if (type.isInstance(w))
        return type.cast(w);
      List<T> inside = all(w, type);
      if (!inside.isEmpty())
        return inside.get(0);
    }
    return null;
  }

  static <T extends Component> T window(Class<T> type)
  {
    // Also waits for modal loops, so a dialog that is visible but not yet waiting is not acted on.
    waitFor("a " + type.getSimpleName(), () -> showing(type) != null && modalLoopsEntered());
    return showing(type);
  }

  /**
   * Whether every thread that shows a modal dialog waits in its loop: one that the bus timer shows is visible a moment
   * before, and closing it then would leave the timer waiting for good.
   */
  static boolean modalLoopsEntered()
  {
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
    {
      boolean entered = false;
      for (StackTraceElement e : stack)
      {
        // Frames run from the top of the stack down, so a Dialog.show with no
        // WaitDispatchSupport.enter above it has not yet entered its loop.
        if (e.getClassName().equals("java.awt.WaitDispatchSupport") && e.getMethodName().equals("enter"))
          entered = true;
        if (e.getClassName().equals("java.awt.Dialog") && e.getMethodName().equals("show") && !entered)
          return false;
      }
    }
    return true;
  }

  /** Waits for a message or question, answers it with this value and returns its text once the program goes on. */
  static String answer(Object value)
  {
    JOptionPane pane = window(JOptionPane.class);
    // Setting the value closes the option pane's dialog.
    onEdt(() -> pane.setValue(value));
    onEdt(() -> { });
    // valueOf, since a message need not be a String.
    return String.valueOf(pane.getMessage());
  }

  static String answer()
  {
    return answer(JOptionPane.OK_OPTION);
  }

  /** Waits for a file chooser, approves this file or cancels for null, lets the program go on; returns the file offered. */
  static File choose(File f)
  {
    JFileChooser chooser = window(JFileChooser.class);
    // Read before the selection is changed, so the caller sees the file the program offered.
    File offered = chooser.getSelectedFile();
    onEdt(() ->
    {
      if (f == null)
        chooser.cancelSelection();
      else
      {
        chooser.setSelectedFile(f);
        chooser.approveSelection();
      }
    });
    // Lets the program go on from the chooser before returning.
    onEdt(() -> { });
    return offered;
  }

  /** Keeps System.exit from ending the test's JVM, noting its status instead. */
  static void blockExit()
  {
    System.setSecurityManager(new SecurityManager()
    {
      // Empty, so every other permission is granted and only exit is intercepted.
      public void checkPermission(Permission p)
      {
      }

      public void checkExit(int status)
      {
        exitStatus = status;
        // Throwing keeps the JVM running; the caller of System.exit gets this exception.
        throw new SecurityException("exit " + status);
      }
    });
  }
}
