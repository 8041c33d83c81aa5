/*
 * Prompts with a 15-column text field filled from the owner's cell, and apply writes the typed
 * text back to that row and column.
 */
package unnamed;

/**
* An action to enter a value.
*/
public class NameEntryAction extends PromptAction
{
    public NameEntryAction(ValueTable owner, int prompt, int row,
        int column, GameSeat.Handler s)
    {
        super(StringTable.getString(prompt),
            new TextField(owner.getValue(row, column), 15), s);
        this.owner = owner;
        text = (TextField)getComponent(1);
        this.row = row;
        this.column = column;
    }

    public void apply()
    { ValueTable.applyValue(owner, row, column, text.getText()); }

    private final TextField text;
    private final ValueTable owner;
    private final int row;
    private final int column;
}
