package unnamed;

/**
 * The owner that opens a list of game summaries (InputValidator); the list keeps it and asks
 * nothing of it.
 */
public class GameManager {
}
