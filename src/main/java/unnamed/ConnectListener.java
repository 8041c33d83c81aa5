/*
 * Closes the ad dialog that the welcome window opens for connecting. Unless the command is
 * "Cancel" or no user name is present, it marks the window as connecting and starts a game session
 * with the dialog's user name and password and the window's default connection. A listener on that
 * session clears the flag and re-enables the connect button. The dialog is disposed on every path.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ConnectListener implements ActionListener {

  private final AdDialog dialog;
  private final WelcomeWindow window;

  public ConnectListener(WelcomeWindow window, AdDialog dialog) {
    this.window = window;
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    // A cancel, or no valid user name, re-enables the connect button at once.
    if (!cmd.equals("Cancel") && dialog.loginPanel.getUser() != null) {
      // This is set before the dispose below, so the welcome window's close listener sees an
      // attempt running and leaves the connect button disabled.
      window.setConnecting(true);
      GameSession gs = new GameSession(dialog.loginPanel.getUser(), dialog.loginPanel.getPassword(),
        ResourceLoader.isAvailable() ? (short) 0 : (short) 1,
        WelcomeWindow.defaultConnection()) {
          public GameListeners createDialogs(AppContext gc) {
            return new GameHandler((GameContext) gc);
          }
        };

      gs.getListeners().addListener(new GameListener() {
        public void onEvent(GameEvent ev) {
          // Only an event of kind 87 ends the connecting state; every other event is ignored.
          if (ev.kind == 87) {
            window.setConnecting(false);
            window.getConnectButton().setEnabled(true);
          }
        }
      });
      gs.start();
    } else {
      window.getConnectButton().setEnabled(true);
    }

    dialog.dispose();
  }
}
