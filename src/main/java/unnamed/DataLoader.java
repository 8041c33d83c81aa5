package unnamed;

/**
 * What feeds a game window a stored game's record to replay (BasePanel.configureLoader). A game
 * followed live on the server has none: its moves come from the server.
 */
public class DataLoader {
}
