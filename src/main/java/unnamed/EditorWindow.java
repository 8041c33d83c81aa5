/*
 * A panel for editing the game tree of an SgfDocument, with menus and a toolbar for cutting,
 * pasting, reordering variations, printing, saving and importing. The constructor wires the tree,
 * menus and toolbar, and a GameListener recomputes which of the cut, previous and next items are
 * enabled after each tree event. Saving goes through saveFile, through chooseFile then saveTo, or
 * through the dialog in requestClose; each reports an IOException in an ErrorDialog. The
 * closeAfterSave flag ties a close request to the outcome of a save-as. importFile reads another
 * document, checks its board size, and pastes the children of its root under either the root or a
 * new node that holds the differing root properties.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The window for editing game trees.
 */
public class EditorWindow extends BasePanel {
  /**
   * The document being edited; a null file name means it has never been saved and must go through
   * chooseFile.
   */
  private SgfDocument document;
  /**
   * Holds the node popup window, which is closed whenever this window finishes closing after a
   * discard or a save.
   */
  private final WindowTracker popupTracker = new WindowTracker();
  private final WindowTracker pickerTracker = new WindowTracker();
  /**
   * Set by chooseFile and read by saveTo, which resets it to false once the save attempt is over,
   * whether it succeeded or failed.
   */
  private boolean closeAfterSave = false;
  /**
   * Assigned in addButtons, not here; the constructor dereferences it right after createMenus, so
   * addButtons must have run by then.
   */
  private JButton saveButton;
  private boolean autoSave = true;
  private final Toolbar toolbar;
  private WindowTracker shortcutTracker = new WindowTracker();
  private final JMenuItem cutItem = new JMenuItem(StringTable.getString(1096335311));
  private final JMenuItem pasteItem =
    new JMenuItem(StringTable.getString(1096335324));
  private final JMenuItem previousItem =
    new JMenuItem(StringTable.getString(1096335337));
  private final JMenuItem nextItem =
    new JMenuItem(StringTable.getString(1096335312));
  /**
   * Last node cut; it is not cleared after a paste, so pasting again passes the same node.
   */
  private GameNode cutNode = null;


  /**
   * Ignores its event argument and reads only the current node. Example: if the parent has three
   * children and the current node is child 0, previous is disabled and next is enabled. At the
   * root, where the parent is null, cut, previous and next are all disabled.
   */
  private final GameListener listener = new GameListener() {
    public void onEvent(GameEvent evt) {
      GameNode last = getTreeHolder().getCurrentNode();
      GameNode parent = last.parent;

      cutItem.setEnabled(parent != null);
      previousItem.setEnabled(parent != null && parent.getChildCount() > 1 &&
        last != parent.getChild(0));
      nextItem.setEnabled(parent != null && parent.getChildCount() > 1 &&
        last != parent.getChild(parent.getChildCount() - 1));
    }
  };

  public EditorWindow(SgfDocument doc) {
    super();

    initialize(doc.tree, new TreeLayout(this));
    document = doc;

    createMenus();
    setEditable(true);
    // An untitled document cannot be saved in place, so plain save starts disabled until saveTo
    // gives the document a file.
    saveButton.setEnabled(document.getFileName() != null);

    cutItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The assignment inside the argument runs first, so cutNode holds the current node before
        // it is cut.
        getTreeHolder().cutNode(
          cutNode = getTreeHolder().getCurrentNode());
        pasteItem.setEnabled(true);
      }
    });

    pasteItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        getTreeHolder().pasteNode(cutNode);
      }
    });
    // Nothing has been cut yet, so there is nothing to paste. The cut item's handler enables this.
    pasteItem.setEnabled(false);

    previousItem.addActionListener(new ActionListener() {
      private final int step = -1;

      public void actionPerformed(ActionEvent evt) {
        // Dereferences parent without a check, relying on the listener to disable this item when
        // the current node has no parent.
        getTreeHolder().getCurrentNode().parent.moveVariation(step);
      }
    });

    nextItem.addActionListener(new ActionListener() {
      private final int step = 1;

      public void actionPerformed(ActionEvent evt) {
        getTreeHolder().getCurrentNode().parent.moveVariation(step);
      }
    });

    getTreeHolder().addListener(listener);
    // Primes the enabled states before any tree event arrives; passing null is fine because
    // onEvent never reads its argument.
    listener.onEvent(null);

    toolbar = new Toolbar(this);

    toolbar.buildMenu(new JComponent[] {
      null,
      cutItem,
      pasteItem,
      null,
      previousItem,
      nextItem,
    });

    toolbar.createComponent();
    toolbar.setSelectedTool(0);
  }

  public void showNode(GameNode n) {
    getTreeHolder().setCurrentNode(n);
  }

  /**
   * Commits pending edits in the view first, so that isModified also sees edits that are still
   * open.
   */
  public void requestClose() {
    ((EditableView)getView()).commitEdits();

    if (document.isModified()) {
      final String saveLabel = StringTable.getString(1436228521);
      final String discardLabel = StringTable.getString(1436228522);
      final String cancelLabel = StringTable.getString(720104027);

      new MessageDialog(StringTable.getString(1096335307),
        (document.getFileName() == null) ?
          StringTable.getString(1096335335) :
          StringTable.getFormattedValue(1096335334,
            document.getFileName()), 2,
            this, new String[] {saveLabel, discardLabel, cancelLabel},
              new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          String command = evt.getActionCommand();

          // The dialog reports the label of the chosen button as its action command; choosing
          // cancel leaves everything untouched.
          if (!command.equals(cancelLabel)) {
            if (command.equals(discardLabel)) {
              notifyFrame(2);
              popupTracker.close();
            } else if (document.getFileName() == null) {
              // Passing true makes saveTo finish the close once the save-as succeeds.
              chooseFile(true);
            } else {
              try {
                document.save();
                notifyFrame(2);
                popupTracker.close();
              } catch (IOException e) {
                String msg = e.getMessage();

                // Some IOExceptions carry no message, so the exception's own string is shown
                // instead.
                if (msg == null)
                  msg = e.toString();

                new ErrorDialog(
                  StringTable.getFormattedArray(1096335306,
                    new Object[] {document.getFileName(), msg}));
              }
            }
          }
        }
      });
    } else {
      notifyFrame(2);
      popupTracker.close();
    }
  }

  public void showNodeWindow() {
    // bringToFront returns false when no popup is showing; the new one is placed against this
    // panel's right edge, e.g. a panel at screen x 100 and width 500 puts it at x 600.
    if (!popupTracker.bringToFront())
      popupTracker.setWindow(new NodePopupWindow(getTreeHolder(),
        getLocationOnScreen().x + getSize().width,
        getLocationOnScreen().y));
  }

  public void saveFile() {
    try {
      ((EditableView)getView()).commitEdits();
      document.save();
    } catch (IOException e) {
      String msg = e.getMessage();

      if (msg == null)
        msg = e.toString();

      new ErrorDialog(
        StringTable.getFormattedArray(1096335306,
          new Object[] {document.getFileName(), msg}));
    }
  }

  /**
   * If "choose file" comes from File->Close, we want to exit
   * when we're done.
   */
  public void chooseFile(boolean closing) {
    closeAfterSave = closing;

    File file = FileDialogs.chooseFile(this,
      StringTable.getString(1096335309),
      document.getFileName(), true);

    if (file != null)
      saveTo(file);
  }

  public void saveTo(File file) {
    if (file != null) {
      try {
        document.saveAs(file);
        // The document now has a file name, so plain save becomes usable.
        saveButton.setEnabled(true);

        if (closeAfterSave) {
          notifyFrame(2);
          popupTracker.close();
        }
      } catch (IOException e) {
        closeAfterSave = false;
        new ErrorDialog(
          StringTable.getFormattedArray(1096335306,
            new Object[] {file, e.toString()}));
      }
    }

    // The flag covers only one save attempt, so it is reset here whatever happened.
    closeAfterSave = false;
  }

  public String getHelpPage() {
    return "app/editor.html#goban";
  }

  public void addButtons(ArrayList toolbarList) {
    saveButton =
      new JButton(StringTable.getString(1096335330));
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        saveFile();
      }
    });

    JButton saveAsButton =
      new JButton(StringTable.getString(1096335332));
    saveAsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chooseFile(false);
      }
    });

    // newButton, openButton and helpButton are inherited fields; this order is the order of the
    // toolbar.
    toolbarList.add(newButton);
    toolbarList.add(openButton);
    toolbarList.add(getControls().panel);
    toolbarList.add(saveButton);
    toolbarList.add(saveAsButton);
    toolbarList.add(helpButton);

    // The superclass adds its own entries after these.
    super.addButtons(toolbarList);
  }

  /**
   * Create the menu items.
   */
  private void createMenus() {
    JMenuItem printItem = new JMenuItem(StringTable.getString(1096335326));

    printItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        PrinterJob prnJob = PrinterJob.getPrinterJob();

        prnJob.setPageable(new BoardPrinter(document));
        prnJob.setJobName(getTitleText());

        if (prnJob.printDialog()) {
          try {
            prnJob.print();
          } catch (PrinterException e) {
            new ErrorDialog(
              StringTable.getFormattedArray(1096335327,
                new Object[] {e.toString()}));
          }
        }
      }
    });

    closeMenuItem.setText(StringTable.getString(1096335316));

    JMenuItem itemPickerItem = new JMenuItem(StringTable.getString(1096335319));

    itemPickerItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Reuses an open picker dialog instead of creating a second one.
        if (!pickerTracker.bringToFront()) {
          pickerTracker.setWindow(
            new ItemPickerDialog(getTreeHolder(), EditorWindow.this));
        }
      }
    });

    JMenuItem importItem = new JMenuItem(StringTable.getString(1096335339));
    importItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        importFile();
      }
    });

    setMenuItems(new JMenuItem[] {
      closeMenuItem, exportMenuItem, itemPickerItem, numberMenuItem, null,
      printItem, importItem, null, ZoomMenuFactory.createMenu(this),
      ToolMenuFactory.createMenu(this)
    });
  }

  /**
   * Add a property to a node, creating new nodes as necessary.
   */
  public void addProperty(GameNode n, NodeProperty prop) {
    // A null node means the current node. A type-14 property always goes onto a new child of n. A
    // type-17 property goes onto a new child only when n already has a type-14 property; any other
    // property is added to n itself. If n was the current node, the new child becomes current.
    if (n == null)
      n = getTreeHolder().getCurrentNode();

    if (prop.type == 14 || prop.type == 17) {
      getTreeHolder().getCurrentNode();

      if (prop.type == 14 ||
          (n.getProperty(14) != null)) {
        GameNode newNode = getTreeHolder().addNode(n);

        if (n == getTreeHolder().getCurrentNode())
          getTreeHolder().setCurrentNode(newNode);

        n = newNode;
      }
    }

    n.addProperty(prop);
  }

  /**
   * Remove an existing property from a node
   */
  public void removeProperty(GameNode n, NodeProperty prop) {
    n.removeProperty(prop);
  }

  /**
   * Insert a new node after the given one, and optionally move to it.
   */
  public void insertNode(GameNode prop, boolean gotoNew) {
    GameNode nextMove = getTreeHolder().addNode(prop);

    if (gotoNew)
      getTreeHolder().setCurrentNode(nextMove);
  }

  /**
   * Set the number property on the current node.
   */
  public boolean setNumber(int num) {
    // A locked board leaves the node unchanged and returns false.
    if (getBoard().isLocked())
      return false;

    // Every existing type-26 property is removed first, so at most one number is left on the node.
    getTreeHolder().getCurrentNode().removeProperties(26);

    NodeProperty prop = new NodeProperty(26, num);

    if (!getTreeHolder().getCurrentNode().hasProperty(prop))
      getTreeHolder().addProperty(prop);

    getBoard().showNumber(num);

    return true;
  }

  /**
   * Removes the mark properties of the current node, or resets the mark color.
   */
  public void clearLabels(boolean all) {
    // Each loop fetches one matching property per pass and removes it from the node captured here,
    // stopping once none of that type is left.
    Delegate t = getTreeHolder();
    GameNode n = t.getCurrentNode();

    if (all) {
      // Remove all such properties on the current node.
      NodeProperty prop;

      while ((prop = t.getCurrentNode().getProperty(23)) != null)
        n.removeProperty(prop);

      while ((prop = t.getCurrentNode().getProperty(22)) != null)
        n.removeProperty(prop);
    } else {
      // Set the mark color back to the default.
      toolbar.setStoneColorMarks(Point2.NONE, false);
    }
  }

  /**
   * Ask for a filename and import some moves from it.
   */
  private void importFile() {
    File file = FileDialogs.chooseFile(this,
      StringTable.getString(1096335339), null, false);

    if (file == null)
      return;

    SgfDocument doc = null;
    String msg = null;

    // An IOException is shown through its toString, and a CodedException through its message.
    try {
      doc = new SgfDocument(file);
    } catch (IOException e) {
      msg = e.toString();
    } catch (CodedException e) {
      msg = e.getMessage();
    }

    if (msg != null) {
      new ErrorDialog(
        StringTable.getFormattedArray(1096335340,
          new Object[] {file, msg}), this);
    } else {
      // The board size comes from the rules in property 0 of the file's root; a mismatch is shown
      // as the current size followed by the file's size.
      int size = doc.tree.root.getProperty(0).getRules().getSize();

      if (size != getBoard().size) {
        new ErrorDialog(
          StringTable.getFormattedArray(1096335341,
            new Object[] {new Integer(getBoard().size), new Integer(size)}), this);
      } else {
        Delegate mainTree = getTreeHolder();
        ArrayList originalProps = collectProperties(mainTree);

        ArrayList fileProps = collectProperties(doc.tree);

        GameNode addHere = mainTree.root;

        // Equal property lists mean the file's children can be pasted straight under the existing
        // root.
        if (!originalProps.equals(fileProps)) {
          /*
           * The properties differ, so add a node under the root that
           * replaces the old ones with those of the file.
           */
          addHere = mainTree.addNode(mainTree.root);
          Iterator iter = originalProps.iterator();

          while (iter.hasNext()) {
            NodeProperty prop = (NodeProperty)iter.next();

            // Each original property is re-added as type 17 with value 2 and the same data, before
            // the file's own properties are added to the same node.
            addHere.addProperty(new NodeProperty(17,
              2, prop.getData()));
          }

          iter = fileProps.iterator();

          while (iter.hasNext()) {
            NodeProperty prop = (NodeProperty)iter.next();

            if (prop.type == 17) {
              System.err.println("Adding " + prop);
              addHere.addProperty(prop);
            } else {
              // The file's root moves stay moves.
              addHere.addProperty(prop);
            }
          }
        }

        // Now paste the nodes of the file.
        GameNode last = mainTree.getCurrentNode();
        Iterator iter = doc.tree.root.getChildren().iterator();

        while (iter.hasNext()) {
          // The current node is reset before every paste so that each child of the file's root is
          // pasted under the same node.
          mainTree.setCurrentNode(addHere);
          mainTree.pasteNode((GameNode)iter.next());
        }

        // Restores the node the user was on before the import.
        mainTree.setCurrentNode(last);
      }
    }
  }

  /**
   * Collects the root properties of type 14, and those of type 17 whose
   * value is not 2.
   */
  private static ArrayList collectProperties(Delegate tree) {
    // The list keeps the root's iteration order, so the equals check in importFile is sensitive to
    // order. Example: a type-17 property with value 2 is skipped, while one with value 1 is kept.
    ArrayList list = new ArrayList();

    Iterator iter = tree.root.properties();

    while (iter.hasNext()) {
      NodeProperty prop = (NodeProperty)iter.next();

      if ((prop.type == 17 &&
           prop.getIntValue() != 2) ||
          prop.type == 14) {
        list.add(prop);
      }
    }

    return list;
  }
}
