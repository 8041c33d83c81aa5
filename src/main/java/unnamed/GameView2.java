package unnamed;

public class GameView2 extends InputValidator
{
    public GameView2(GameManager dm, AppWindow parent,
            AppContext ch)
    {
        super(dm, parent, ch);
    }


    public CellRenderer createState()
    {
        return new PlainState();
    }
}
