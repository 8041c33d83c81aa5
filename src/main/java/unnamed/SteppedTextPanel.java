/*
 * A text field with previous and next buttons whose values and enabled states come from a
 * FieldValidator. Each button asks the validator for a neighbouring value and shows it with
 * setText. Pressing the field's action runs commit, which validates the text. A
 * ValidationException from a step or a commit is passed to the error listener, with its message as
 * the action command. After each change, the buttons are enabled only when the panel is enabled
 * and the validator allows a step in that direction.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SteppedTextPanel extends JPanel
{
  /**
   * Receives validation failures as ActionEvents whose command is the exception message.
   */
  private ActionListener errorListener;
  private final TextField textField;
  private final JButton nextButton;
  private final JButton prevButton;
  public final FieldValidator validator;

  public SteppedTextPanel(FieldValidator validator,
      String defaultValue, int columns, ActionListener errorListener)
  {
    super(new BorderLayout());
    this.validator = validator;
    this.errorListener = errorListener;

    prevButton = createButton(1436228507, new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        try { setText(validator.previousValue(SteppedTextPanel.this)); }
        catch (ValidationException ve)
        {
          errorListener.actionPerformed(new ActionEvent(
            SteppedTextPanel.this, ActionEvent.ACTION_PERFORMED,
            ve.getMessage()));
        }
      }
    });
    // "Before" and "After" are BorderLayout's line-start and line-end names, so the buttons sit on
    // either side of the field.
    add("Before", prevButton);

    nextButton = createButton(1436228508, new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        try { setText(validator.nextValue(SteppedTextPanel.this)); }
        catch (ValidationException ve)
        {
          errorListener.actionPerformed(new ActionEvent(
            SteppedTextPanel.this, ActionEvent.ACTION_PERFORMED,
            ve.getMessage()));
        }
      }
    });
    add("After", nextButton);

    /* Make the buttons the same size */
    Dimension size = nextButton.getPreferredSize();
    // Gives both buttons the larger of the two preferred widths and heights, so their labels do
    // not make them differ in size.
    Dimension pSize = prevButton.getPreferredSize();
    if (pSize.width > size.width) size.width = pSize.width;
    if (pSize.height > size.height) size.height = pSize.height;
    nextButton.setPreferredSize(size);
    prevButton.setPreferredSize(size);

    textField = new TextField(defaultValue, columns, new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        commit(true);
        // Button states are recomputed whether or not the commit succeeded.
        nextButton.setEnabled(isEnabled() && validator.canGoNext
          (SteppedTextPanel.this));
        prevButton.setEnabled(isEnabled() && validator.canGoPrevious
          (SteppedTextPanel.this));
      }
    });
    add(textField);
  }
  

  /**
   * Causes "listener" to be notified whenever the text field changes.
   */
  public void addTextListener(final ActionListener listener)
  { 
    // Each call adds a separate listener that cannot be removed later. Inserts, removals and
    // attribute changes all fire an ActionEvent with an empty command.
    textField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void changedUpdate(DocumentEvent event)
      { listener.actionPerformed(new ActionEvent(SteppedTextPanel.this,
          ActionEvent.ACTION_PERFORMED, "")); }
      public void insertUpdate(DocumentEvent event) { changedUpdate(null); }
      public void removeUpdate(DocumentEvent event) { changedUpdate(null); }
    });
  }

  /**
   * Creates a button with the specified string key and listener.
   */
  private JButton createButton(int key, ActionListener listener)
  {
    JButton rval = new JButton(StringTable.getString(key));
    rval.addActionListener(listener);
    rval.setMargin(new Insets(2, 2, 2, 2));
    return rval;
  }

  public final void setText(String text)
  {
    // Setting text equal to the current value is a no-op, so it fires no document events and
    // leaves the button states alone; a null text throws.
    if (!text.equals(textField.getText()))
    {
      textField.setText(text);
      nextButton.setEnabled(isEnabled() && validator.canGoNext(this));
      prevButton.setEnabled(isEnabled() && validator.canGoPrevious(this));
    }
  }

  /**
   * Returns the current value in the text field.
   */
  public final String getText() { return textField.getText(); }

  /**
   * Enables or disables the widget.
   */
  public void setEnabled(boolean enabled)
  {
    textField.setEnabled(enabled);
    // Enabling the panel still leaves a button disabled if the validator forbids that step.
    nextButton.setEnabled(enabled && validator.canGoNext(this));
    prevButton.setEnabled(enabled && validator.canGoPrevious(this));
  }

  /**
   * Gets whether the widget is enabled.
   */
  public boolean isEnabled() { return textField.isEnabled(); }

  /**
   * Commits the current value by validating it.
   *
   * @param fireEvent Whether to fire an error event
   */
  public boolean commit(boolean fireEvent)
  {
    boolean rval = true;
    // Returns false when validation throws; the error is reported only if fireEvent is true, but
    // the button states are refreshed either way.
    try { validator.validate(this); }
    catch (ValidationException ve)
    {
      rval = false;
      if (fireEvent)
      {
        errorListener.actionPerformed(new ActionEvent(
          this, ActionEvent.ACTION_PERFORMED, ve.getMessage()));
      }
    }
    nextButton.setEnabled(isEnabled() && validator.canGoNext(this));
    prevButton.setEnabled(isEnabled() && validator.canGoPrevious(this));
    return rval;
  }

  // Accessors ===============================================================
  public FieldValidator getValidator() { return validator; }
  public TextField getTextField() { return textField; }
}
