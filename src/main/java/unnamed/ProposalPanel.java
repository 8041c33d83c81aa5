/*
 * Edits a proposed game in a proposal's editor, holding its rules in a RulesPanel beside the seats
 * the superclass manages. createGame builds and normalizes the game, syncSeat and cycleColours
 * change it as seats or colours change, and refreshControls and updateTypesEnabled set which rules
 * and node types can be used in each view mode. The fields panel, lastGame and firstUpdate are
 * shared across these methods. The panel is null until getEditPanel runs, and hasValidRules,
 * applyRules, refreshControls, setGame and setGameAt all use it, so getEditPanel must come first.
 */
package unnamed;

import java.awt.Component;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import org.igoweb.go.Rules;

public class ProposalPanel extends GameEditor
{
    public ProposalPanel(AppContext context, EventAction node,
        Component parent)
    {
        super(context, node, parent);
    }

    public ProposalPanel(AppContext context, GroupItem item, Component parent)
    {
        super(context, item, parent);
        // The user takes entry 1 and, unless the root game is FIXED, becomes owner; rebuild then
        // shows the result.
        currentGame().getEntry(1).setPlayer(context.getUser());
        if (item.getRootGame().getType() != GameType.FIXED)
        {
            currentGame().setOwner(context.getUser());
        }
        rebuild();
    }

    public Target createGame(byte[] data) throws IOException
    {
        // A null array gives a fresh INITIAL node; otherwise the node is decoded from the bytes.
        DeserializedNode game = data == null ? new DeserializedNode(GameType.INITIAL) :
            new DeserializedNode(data, null);
        // Ensure that game has a valid configuraton
        org.igoweb.go.Rules rules = game.getRules();
        // Any stored handicap and komi are dropped, so a new proposal always starts with handicap
        // 0 and the rules' default komi.
        rules.setHandicap(0);
        rules.setKomi(rules.getDefaultKomi());
        game.setMarked(false);

        // Figure out what kind of node we should use
        if (game.getType().isRestricted() &&
            !mayPlayRanked(context.getUser()))
        { game.setType(GameType.FALLBACK); }
        // By here a restricted type has become FALLBACK if the user may not play ranked; every
        // type but PLAIN is then marked defaulted, which makes applyRules reset handicap and komi
        // again.
        if (game.getType() != GameType.PLAIN)
            game.setDefaulted(true);

        ((GameSeat.Entry)game.getEntries().get(0)).
            setPlayer(context.getUser());
        // Entry 0 belongs to the user and every later entry starts empty, whatever the bytes held.
        for (int c = 1; c < game.getEntries().size(); c++)
        {
            ((GameSeat.Entry)game.getEntries().get(c)).setPlayer(null);
        }
        game.attach(null, context.getUser());
        return game;
    }

    public JComponent getEditPanel()
    {
        if (panel == null)
        {
            NodeType type = currentGame().getType();
            // Built once and reused; the flag is true when privileged or when the type is neither
            // FIXED nor LINKED.
            panel = new RulesPanel(currentGame().getRules(),
                privileged || (type != GameType.FIXED && type != GameType.LINKED));
        }
        return panel;
    }

    private boolean mayPlayRanked(NameValidator user)
    {
        // A null user passes; otherwise the user must be qualified and have a rank of at most 39,
        // so rank 40 fails.
        return user == null || (user.isQualified() && user.getRank() <= 39);
    }

    public boolean hasValidRules()
    { return panel.isValid(); }

    public void applyRules()
    {
        org.igoweb.go.Rules rules = panel.getRules();
        DeserializedNode game = ((DeserializedNode)currentGame());
        // For a defaulted game the panel's handicap and komi are ignored: handicap becomes 0 and
        // komi the default.
        if (game.isDefaulted())
        {
            rules.setHandicap(0);
            rules.setKomi(rules.getDefaultKomi());
        }
        game.setRules(rules);
    }

    public Target copyOf(Target ss)
    {
        return new DeserializedNode((DeserializedNode)ss);
    }

    public boolean syncSeat(Seat bv)
    {
        boolean gameTypeChanged =
            super.syncSeat(bv);
        // An empty seat keeps only the superclass's answer on whether the type changed.
        if (bv.getUser() == null)
            return gameTypeChanged;

        DeserializedNode editGame = (DeserializedNode)currentGame();
        // An unqualified player in a restricted type forces FALLBACK and reports a type change.
        if (!bv.getUser().isQualified() &&
            editGame.getType().isRestricted())
        {
            gameTypeChanged = true;
            editGame.setType(GameType.FALLBACK);
        }
        // The stored copy under the seat user's name; when there is none, nothing is synced.
        DeserializedNode oldGame =
            (DeserializedNode)getProposal().getNamedNode(
                bv.getUser().name);
        // Sync up with the stored copy of the game
        if (oldGame == null)
        { }
        else if (editGame.getType() == GameType.LINKED)
        {
            // Get the matching entry from the stored game
            GameSeat.Entry oldMove =
                (GameSeat.EditableEntry)oldGame.
                getEntry(1);
            // Values are copied only when the stored entry 1 holds the very same user object,
            // compared by identity. This branch sets lastGame but does not report a type change.
            if (oldMove.getPlayer() == bv.getUser())
            {
                // Copy that entry's values into the edit entry
                GameSeat.Entry editMove =
                    (GameSeat.EditableEntry)editGame.getEntry(
                    bv.index);
                editMove.setPrimary(oldMove.getPrimary());
                editMove.setSecondary(oldMove.getSecondary());
            }
            editGame = new DeserializedNode(editGame);
            editGame.setOwner(bv.getUser());
            lastGame = editGame;
        }
        else
        {
            if (editGame.getType() == GameType.FIXED)
            {
                // Do nothing
            }
            else
            {
                // For other non-FIXED types, handicap, komi, both entry kinds and the defaulted
                // flag come from the stored copy, and an ownerless copy becomes lastGame.
                editGame.getRules().setHandicap(oldGame.getRules().getHandicap());
                editGame.getRules().setKomi(oldGame.getRules().getKomi());
                editGame.getEntry(0).setKind(oldGame.getEntry(0).getKind());
                editGame.getEntry(1).setKind(oldGame.getEntry(1).getKind());
                editGame.setDefaulted(oldGame.isDefaulted());
                DeserializedNode copy = new DeserializedNode(editGame);
                copy.setOwner(null);
                if (copy.getRules().getHandicap() == 0 &&
                    copy.getRules().getKomi() != 0.5F)
                    copy.setDefaulted(editGame.isDefaulted());
                lastGame = copy;
                gameTypeChanged = true;
            }
        }
        return gameTypeChanged;
    }

    public void cycleColours(final Seat bv)
    {
        DeserializedNode game = ((DeserializedNode)currentGame());
        List moves = game.getEntries();
        // Get the current node settings from the game state
        if (((GameSeat.Entry)moves.get(0)).getKind() ==
            MoveKind.primaryA)
        {
            // Entry 0 primaryA and defaulted: this click only clears the flag and leaves kinds as
            // they are. The next click, with the flag clear, swaps the kinds.
            if (game.isDefaulted())
            {
                game.setDefaulted(false);
                rebuild();
                return;
            }
        }
        else
            game.setDefaulted(true);
        // Reached when entry 0 was not primaryA, which sets defaulted, or when it was primaryA and
        // not defaulted, which leaves the flag as it is.
        for (int c = 0; c < moves.size(); c++)
        {
            MoveKind state;
            // Kind indexes swap in pairs: 2 to secondaryA, 3 to secondaryB, 4 to primaryA, 5 to
            // primaryB. Any other kind throws.
            switch (((GameSeat.EditableEntry)moves.get(c)).getKind().index)
            {
                case 2:
                    state = MoveKind.secondaryA;
                    break;
                case 3:
                    state = MoveKind.secondaryB;
                    break;
                case 4:
                    state = MoveKind.primaryA;
                    break;
                case 5:
                    state = MoveKind.primaryB;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            ((GameSeat.Entry)moves.get(c)).setKind(state);
        }
        rebuild();
    }


    //
    // Updates which kinds of node may be chosen, based on this panel's state.
    //
    public void updateTypesEnabled()
    {
        DeserializedNode game = ((DeserializedNode)currentGame());
        DeserializedNode parent =
            ((DeserializedNode)parentGame());
        // Check first whether any entry's player fails mayPlayRanked
        boolean hasUnrankedPlayer = false;
        // Stops at the first entry whose player fails mayPlayRanked. Empty seats pass because
        // their player is null.
        for (int c = game.getEntries().size() - 1; c >= 0; c--)
        {
            GameSeat.Entry entry =
                game.getEntry(c);
            if (!mayPlayRanked(entry.getPlayer()))
            {
                hasUnrankedPlayer = true;
                break;
            }
        }
        // Go through each type of node and config the enabled state
        for (int c = 0; c < 11; c++)
        {
            // Indexes 0, 2, 3, 9 and 10 have no case, so their types are always disabled.
            NodeType m = NodeType.byIndex(c);
            boolean enabled = false;
            switch (c)
            {
                case 1:
                    enabled = getViewMode() == ViewMode.EDITING;
                    break;
                case 4:
                case 7:
                case 8:
                    // && binds before ||. A type is disabled outside editing when the parent is
                    // not PLAIN, FALLBACK or INITIAL. It is also disabled, even while editing,
                    // when it is INITIAL and there is an unranked player or the panel is busy or
                    // locked.
                    if (getViewMode() != ViewMode.EDITING &&
                        parent.getType() != GameType.PLAIN &&
                        parent.getType() != GameType.FALLBACK &&
                        parent.getType() != GameType.INITIAL ||
                        m == GameType.INITIAL &&
                        (hasUnrankedPlayer || isBusy() || isLocked()))
                    { break; }
                    enabled = true;
                    break;
                case 5:
                case 6:
                    // Enabled while editing, or when the parent already has this type.
                    if (getViewMode() != ViewMode.EDITING &&
                        parent.getType() != m)
                    { break; }
                    enabled = true;
                    break;
            }
            setTypeEnabled(m, enabled);
        }
    }

    public FolderItem castState(FolderItem u)
    {
        // Any FolderItem that is not a GroupItem throws ClassCastException.
        return (GroupItem)u;
    }

    public void refreshControls()
    {
        super.refreshControls();

        ViewMode viewMode = getViewMode();

        boolean showRules = false;
        boolean showRulesDisabled = false;
        boolean enableRules = false;
        DeserializedNode game = ((DeserializedNode)currentGame());
        panel.setRules(game.getRules());
        panel.showDefaulted(game.isDefaulted());
        NodeType type = game.getType();
        // A null view mode is treated as -1.
        switch (viewMode == null ? -1 : viewMode.index)
        {
            case -1:
                // With no view mode the rules are editable but stay hidden; they show as disabled
                // only for an unprivileged user on a type that is neither FIXED nor LINKED.
                enableRules = true;
                showRulesDisabled = !privileged &&
                    currentGame().getType() != GameType.FIXED &&
                    currentGame().getType() != GameType.LINKED;
                break;

            case 3:
                showRules = true;
                showRulesDisabled = type == GameType.OPEN;
                break;

            case 4:
                // Rules show only with details; they are disabled when the type is not LINKED and
                // the game can be edited.
                if (showsDetails())
                {
                    showRules = true;
                    showRulesDisabled = type != GameType.LINKED &&
                        game.canEdit();
                }
                break;

            case 6:
                showRules = privileged;
                showRulesDisabled = showRules;
                // The first refresh in this mode whose game equals the lastGame left by syncSeat
                // sends it as command 61 and commits. Clearing firstUpdate keeps this to once per
                // panel.
                if (game.equals(lastGame) && firstUpdate)
                {
                    firstUpdate = false;
                    getProposal().sendGame((short)61, game);
                    commit();
                }
                break;

            default:
                break;
        }

        // Update the rules panel
        panel.setShowRules(showRules);
        panel.setRulesDisabled(showRulesDisabled);
        panel.setRulesEnabled(enableRules);
    }

    public Seat createSeat(GameListener listener,
        Target parent, int index)
    {
        return new GameSeat(context, listener,
            privileged, (DeserializedNode)parent, index, getProposal());
    }
    public boolean isLinkChanged()
    {
        // True when the game's being LINKED disagrees with seat 1 existing and being selected; for
        // example, a LINKED game with one seat.
        return (currentGame().getType() == GameType.LINKED) !=
            (seatCount() > 1 && ((GameSeat)getSeat(1)).isSelected());
    }

    public void setGame(Target game0)
    {
        DeserializedNode game = ((DeserializedNode)game0);
        // The panel shows the new rules before the superclass switches games.
        panel.setRules(game.getRules());
        super.setGame(game);
    }

    public void resetGame()
    {
        // Unless the root game is FIXED, the user is put back as entry 1's player and owner before
        // the superclass resets.
        if (getProposal().getRootGame().getType() != GameType.FIXED)
        {
            currentGame().getEntry(1).setPlayer(context.getUser());
            currentGame().setOwner(context.getUser());
        }
        super.resetGame();
    }

    public void setGameAt(Target game0, int index)
    {
        DeserializedNode game = ((DeserializedNode)game0);
        super.setGameAt(game, index);
        // A null game clears the panel's base rules.
        panel.setBaseRules(game == null ? null : game.getRules());
    }


    /**
     * Set by syncSeat and compared with the current game in refreshControls.
     */
    private DeserializedNode lastGame;
    private boolean firstUpdate = true;
    private RulesPanel panel;
}
