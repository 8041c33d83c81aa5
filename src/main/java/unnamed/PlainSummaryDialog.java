package unnamed;

/**
 * The dialog's only change is that createState gives a PlainState.
 */
public class PlainSummaryDialog extends InputValidator
{
    public PlainSummaryDialog(GameManager dm, AppWindow parent,
            AppContext ch)
    {
        super(dm, parent, ch);
    }


    public CellRenderer createState()
    {
        return new PlainState();
    }
}
