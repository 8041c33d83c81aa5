package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class WelcomeWindow extends AppWindow {

  private final JButton connectButton;
  private final JButton hostButton;
  private NewGameWindow gameWindow = null;
  private boolean connecting = false;

  public WelcomeWindow() {
    super(StringTable.getString(-382651074));
    Container c = getContentPane();

    JPanel menu = new JPanel(new CellGridLayout());

    int ph = UIManager.getInt("org.igoweb.fontH");
    // Padding is the font height on three sides, with none at the bottom.
    menu.setBorder(BorderFactory.createEmptyBorder(ph, ph, 0, ph));
    menu.setOpaque(false);

    // The menu is laid over the background image.
    ((JPanel) c).setBorder(null);
    // OverlayLayout paints the first-added child on top, so the menu must be added before the
    // image.
    c.setLayout(new OverlayLayout(c));
    c.add(menu);
    // Static image
    c.add(new ImagePanel(TextWrap.loadImage("org/igoweb/cgoban/images/greeting.png")));

    // Spacers
    menu.add("xGrow=t,yGrow=t,xBorder=l,yBorder=l", new JLabel());
    menu.add("x=0", new JLabel());
    menu.add("x=0", new JLabel());

    menu.add("x=0", connectButton = new JButton(StringTable.getString(-382651057)));
    connectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        connect();
      }
    });

    JButton tempButton;

    menu.add(tempButton = new JButton(StringTable.getString(-382651065)));
    tempButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseAndOpenFile();
      }
    });

    menu.add(tempButton = new JButton(StringTable.getString(-382651066)));
    tempButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openGameWindow();
      }
    });

    // Host login button
    hostButton = new JButton(StringTable.getString(-382651069));
    hostButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openLoginDialog();
      }
    });
    menu.add("x=0,yBorder=0", hostButton);

    menu.add(tempButton = new JButton(StringTable.getString(1436228516)));
    tempButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TextWrap.openPage("app/main.html");
      }
    });

    menu.add(tempButton = new JButton(StringTable.getString(-382651051)));
    tempButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quit();
      }
    });

    // Version/copyright
    String beta = Config.getText("version.beta");
    // A version part that is not an integer throws NumberFormatException here. The beta suffix is
    // added only when that setting exists.
    JLabel version = new JLabel(StringTable.getFormattedArray(-382651056,
      new Object[] {
        new Integer(Config.getText("version.major")),
        new Integer(Config.getText("version.minor")),
        new Integer(Config.getText("version.bugfix"))}
      ) + (beta == null ? "" : ("beta" + beta)));
    Font newFont = version.getFont().deriveFont(Font.BOLD);
    version.setFont(newFont);

    JPanel bot = new JPanel(new BorderLayout());
    bot.setOpaque(false);
    menu.add("x=0,xSpan=3,yGrow=f", bot);

    bot.add(BorderLayout.BEFORE_LINE_BEGINS, version);
    JLabel copyright = new JLabel("\u00a9 2000-2006 Sam Example",
      SwingConstants.RIGHT);
    copyright.setFont(newFont);
    bot.add(BorderLayout.AFTER_LINE_ENDS, copyright);

    pack();
    setResizable(false);
    setVisible(true);
  }

  public Dimension getDefaultPreferredSize() {
    Dimension ret = super.getDefaultPreferredSize();

    // make this square
    Insets insets = getInsets();
    // Makes the content area square without shrinking it: 300 wide by 400 high becomes 400 by 400,
    // with the insets added back on each axis.
    int w = ret.width - insets.left - insets.right;
    int h = ret.height - insets.top - insets.bottom;
    if (w < h)
      w = h;
    ret.width = w + insets.left + insets.right;
    ret.height = w + insets.top + insets.bottom;

    return ret;
  }

  public void connect() {
    // Ignores repeat calls while an attempt is pending. Beta builds never disable the button, so
    // repeats are allowed there.
    if (!connectButton.isEnabled())
      return;

    // Don't allow multiple connections if this is a real release.
    if (Config.getText("version.beta") == null)
      connectButton.setEnabled(false); // never disable if this is a beta build!

    AdDialog ad_dialog = new AdDialog(this);

    ad_dialog.setCloseAction(new ConnectListener(this, ad_dialog));

    // Runs after the ad dialog is disposed. If a connection attempt started, the button stays
    // disabled until the session reports back.
    ad_dialog.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        // While a connection attempt runs, its own listener re-enables the button.
        if (!connecting)
          connectButton.setEnabled(true);
      }
    });
  }

  JButton getConnectButton() {
    return connectButton;
  }

  void setConnecting(boolean connecting) {
    this.connecting = connecting;
  }

  private void quit() {
    String exitMsg = Preferences.save();
    if (exitMsg != null)
      System.err.println(exitMsg);
    System.exit(0);
  }

  private void openLoginDialog() {
    // Stays disabled while the login dialog is open, so only one dialog can exist.
    hostButton.setEnabled(false);
    LoginDialog dialog = new LoginDialog(this);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        hostButton.setEnabled(true);
      }
    });
  }

  private void openGameWindow() {
    // Only one game window exists at a time. The old one is disposed before it is replaced.
    if (gameWindow != null) {
      gameWindow.dispose();
      gameWindow = null;
    }

    gameWindow = new NewGameWindow();
    gameWindow.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        // The window disposed by openGameWindow also fires this event, often after a newer window
        // is assigned. Events from any window but the current one are ignored.
        if (e.getSource() != gameWindow)
          return;
        // Only a window that produced content opens a game frame, with no parent window.
        if (gameWindow.getContent() != null) {
          new GameFrame(1096335315, null, new EditorWindow(new SgfDocument(gameWindow.getContent())));
        }
        gameWindow = null;
      }
    });
  }

  private void chooseAndOpenFile() {
    File f = FileDialogs.chooseFile(this, StringTable.getString(-382651075), null, false);
    if (f != null)
      loadFile(f, this);
  }

  public static GameFrame loadFile(File f, AppWindow parent) {
    String err;
    try {
      // The ".go" suffix check is case-sensitive. Those files go through SgfReader and show no
      // game info dialog.
      if (f.toString().endsWith(".go")) {
        return new GameFrame(1096335315, parent, new EditorWindow(new SgfDocument(SgfReader.read(f))));
      } else {
        SgfDocument sgf_doc = new SgfDocument(f);
        GameFrame frame = new GameFrame(1096335315, parent, new EditorWindow(sgf_doc));
        MessageDialog2.create(sgf_doc.getGameInfo(), frame);
        return frame;
      }
    } catch (CodedException ex) {
      err = ex.getMessage();
    } catch (IOException ex) {
      err = ex.toString();
    }

    // Reached only after a CodedException or IOException. Returning null tells the caller that
    // nothing was opened.
    new ErrorDialog(
      StringTable.getFormattedArray(1096335340, new Object[] {f, err}),
      parent);
    return null;
  }

  public static Connection defaultConnection() {
    // Host and port come from preferences, falling back to the configured defaults.
    return new SocketConnection(Preferences.get("n0&FI uj", Config.getText("defaultHost")),
      Preferences.get("ia9sW4oV", Config.getInt("defaultPort")));
  }
}
