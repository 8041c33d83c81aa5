package unnamed;

import java.util.Comparator;

/**
 * A window that lists game summaries (PacketSink), painted by the row painter of createState. The
 * summaries come through handlePacket and handleEvent (ReplyEventListener, GameEventListener);
 * choosing one asks the server to open its game, unless the list is locked. Closing the window
 * (WindowCloseListener) drops the list.
 */
public abstract class InputValidator extends BaseDialog implements GameListener {
	protected final GameManager manager;
	protected final AppContext context;
	/**
	 * Newest first: b is compared to a.
	 */
	private final SelectionModel rows = new SelectionModel(new Comparator() {
		public int compare(Object a, Object b) {
			return Long.compare(((PacketSink) b).timestamp, ((PacketSink) a).timestamp);
		}
	});
	private boolean locked;

	public InputValidator(GameManager dm, AppWindow parent, AppContext ch) {
		super(StringTable.getString(-903340640), parent);
		manager = dm;
		context = ch;
		getContentPanel().add("xGrow=t,yGrow=t", new ListScrollPane(createState(), 10, this, rows, true));
		addWindowListener(new WindowCloseListener(this));
		GameListeners.register(ch, this);
		centerOn(parent);
		setVisible(true);
	}

	/** The painter of the rows. */
	public CellRenderer createState() {
		return new GameSummaryRenderer();
	}

	/** A summary was chosen in the list. */
	public void onEvent(GameEvent event) {
		// Ignored while locked or when the event carries no summary.
		if (!locked && event.detail != null)
			context.openStoredGame(((PacketSink) event.detail).target);
	}

	public void handlePacket(PacketSink sink) {
		rows.add(sink);
	}

	public static void handleEvent(InputValidator v, EventAction source, PacketSink sink, boolean added) {
		// Adds the summary when added is true and removes it otherwise.
		if (added)
			v.handlePacket(sink);
		else
			v.rows.remove(sink);
	}

	public static void setLocked(InputValidator v, boolean locked) {
		v.locked = locked;
	}

	public static void handleClose(InputValidator v) {
		// The rows are dropped before the window goes.
		v.rows.clear();
		v.dispose();
	}

	/**
	 * Checks a form's fields before it is sent: the name must be a valid user name. An invalid one
	 * is reported in an error dialog unless silent.
	 */
	public static boolean validate(String title, String name, String text, boolean silent) {
		// The trimmed name is what is checked and what the error shows.
		String n = name.trim();
		if (NameValidator.isValid(n))
			return true;
		if (!silent)
			new ErrorDialog(StringTable.getFormattedArray(-903340799,
					new Object[] { n, new Integer(NameValidator.MAX_LENGTH) }));
		return false;
	}
}
