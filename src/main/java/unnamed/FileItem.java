/*
 * Extends Item with per-move slots, a layout read from the stream, a numeric state and a parent
 * link, and turns incoming packet codes into value notifications or outgoing packets. readBody
 * builds the slot array from the type's required moves before readSlots fills each one from the
 * stream. Layout and slots are set only once a body has been read, and slots is null again after
 * release. Each outgoing request is built with createPacket, filled with fields in a fixed order
 * and handed to the connection. Codes not handled here fall through to Item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Item with a slot per move, a layout and an optional parent item.
 */

public abstract class FileItem extends Item {

   private int state = 0;
   private boolean ready = false;
   private int cachedCount;
   private GameClock[] slots;
   private FileItem parent;
   private PacketSink layout;

   public FileItem(
         Connection conn, NodeType type, int id,
         DataInputStream in)
      throws IOException
   {
      super(conn, type, id, in);
   }

   /**
    * Each recognised code reads exactly the fields that follow it before breaking, so the stream
    * stays aligned for the next packet; unknown codes go to Item.
    */
   public void readPacket(short code, DataInputStream in)
      throws IOException
   {
      switch (code) {
         case -45:
            state = in.readByte();
            sendValue(60, new Integer(state));
            break;
         case -96:
            // A zero byte means no integer follows and only a change notice is sent; any other
            // byte is followed by an int that is passed on as value 68.
            if (in.readByte() == 0)
               notifyChange(67);
            else
               sendValue(68, new Integer(in.readInt()));
            break;
         case -89:
            sendValue(64, in.readUTF());
            break;
         case -42:
            readExtra(in);
            break;
         case -43:
            sendValue(61, Move.read(in));
            break;
         case -88:
            sendValue(66, in.readUTF());
            break;
         case -46:
            // This code carries no fields and is answered at once with a packet of type 36.
            connection.send(createPacket((short) 36));
            break;
         case -62:
            sendValue(14, StringTable.getString(2031923646));
            break;
         default:
            super.readPacket(code, in);
      }
   }

   /**
    * While attached, starts from the size of the slot map and subtracts one for each move the type
    * allows whose slot name is a key in that map; while detached it returns the count read in
    * readHeader. For example, 5 map entries and 2 allowed moves whose names are both present give
    * 3.
    */
   public int getVisibleCount() {
      if (isAttached()) {
         int count = getSlotMap().size();
         for (int ix = 0; ix < Move.count(); ix++) {
            Move move = Move.at(ix);
            if (type.allows(move)) {
               NameValidator slot = getSlotName(Move.at(ix));
               if (slot != null && getSlotMap().containsKey(slot.name))
                  count--;
            }
         }
         return count;
      }
      return cachedCount;
   }

   public void requestSync() {
      sendFlag((short) 512, true);
   }

   public void writeRaw(short code, byte[] bytes, int ofs, int len) {
      PacketWriter out = createPacket((short) 43);
      out.writeShort(code);
      out.write(bytes, ofs, len);
      connection.send(out);
   }

   public int getState() {
      return state;
   }

   public boolean isSelectable() {
      // Only state 2 restricts selection, and then only to items whose type allows the current
      // move.
      return state != 2 ||
             type.allows(getCurrentMove());
   }

   public void readHeader(DataInputStream in)
      throws IOException
   {
      super.readHeader(in);
      // Read as a short right after the base header; getVisibleCount falls back to it while
      // detached.
      cachedCount = in.readShort();
   }

   public void readBody(DataInputStream in)
      throws IOException
   {
      layout = readLayout(in);
      // One entry per move, indexed by Move.index; moves the type does not require stay null, so
      // getSlot returns null for them.
      slots = new GameClock[Move.count()];
      for (int ix = 0; ix < Move.count(); ix++) {
         Move move = Move.at(ix);
         slots[ix] = type.requires(move) ?
               createSlot(move) : null;
      }
      // The slots must exist before readSlots runs, since it reads into them; the base body
      // follows them in the stream.
      readSlots(in);
      super.readBody(in);
      // A freshly read body drops any earlier parent link before listeners are told with change
      // 40.
      parent = null;
      notifyChange(40);
   }

   public GameClock getSlot(Move move) {
      // Valid only between readBody and release, because release sets slots to null.
      return slots[move.index];
   }

   public void release() {
      slots = null;
      super.release();
   }

   public abstract GameClock createSlot(Move move);

   public boolean readSlots(DataInputStream in)
      throws IOException
   {
      // The base slots come first, then one record per move the type requires, in move-index order.
      boolean primary = super.readSlots(in);
      for (int ix = 0; ix < slots.length; ix++)
         if (type.requires(Move.at(ix)))
            slots[ix].read(in);
      return primary;
   }

   public abstract void readExtra(DataInputStream in)
      throws IOException;

   public void sendMoveUp() {
      connection.send(createPacket((short) 33));
   }

   public void sendMoveDown() {
      connection.send(createPacket((short) 31));
   }

   public void sendMoveSide() {
      connection.send(createPacket((short) 32));
   }

   public final void sendCode(int evtcode) {
      // Passes the local user's name as detail; sendMessage writes it only when the code is 2.
      sendMessage(evtcode, connection.getLocalName().name);
   }

   public void sendMessage(int evtcode, String detail) {
      PacketWriter out = createPacket((short) 35);
      out.write(evtcode);
      // Only code 2 carries a normalized string after the code; other codes send the code alone.
      if (evtcode == 2)
         out.writeUTF(NameValidator.normalize(detail));
      connection.send(out);
   }

   public void sendSlotValue(Move move, int value) {
      PacketWriter out = createPacket((short) 37);
      out.write(move.index);
      out.writeInt(value);
      connection.send(out);
   }

   public void sendEnd() {
      connection.send(createPacket((short) 40));
   }

   public void setParent(FileItem parent) {
      // A detached parent is ignored and the old link kept; an attached one is stored and told of
      // this item through value 62.
      if (parent.isAttached()) {
         this.parent = parent;
         this.parent.sendValue(62, this);
      }
   }

   public FileItem getParent() {
      // A parent that has since detached reads as null, though the field still holds it.
      return parent != null && parent.isAttached() ?
            parent : null;
   }

   public final void sendNamedSlot(String slot, Move move) {
      sendSlots(new String[] { slot }, new Move[] { move });
   }

   /**
    * Pairs slots[ix] with moves[ix], so moves must be at least as long as slots; each pair is
    * written as a string followed by the move index.
    */
   public void sendSlots(String[] slots, Move[] moves) {
      PacketWriter out = createPacket((short) 39);
      for (int ix = 0; ix < slots.length; ix++) {
         out.writeUTF(slots[ix]);
         out.write(moves[ix].index);
      }
      connection.send(out);
   }

   public PacketSink getLayout() {
      return layout;
   }

   public abstract PacketSink readLayout(DataInputStream in)
      throws IOException;

   public void sendTarget(Target target) {
      sendValue(63, target);
   }

   public void sendNamedFlag(String name, boolean flag) {
      PacketWriter p = createPacket((short) 49);
      p.writeBoolean(flag);
      p.writeUTF(NameValidator.normalize(name));
      connection.send(p);
   }

   public abstract int getKind();

   /**
    * Copies Item's named slots into a new map so the base map is left unchanged, then adds the
    * layout's name for every allowed move, replacing any entry with the same name. It reads
    * layout, so it needs readBody to have run.
    */
   public HashMap getNamedSlots() {
      HashMap dst = new HashMap(super.getNamedSlots());
      for (int ix = 0; ix < Move.count(); ix++) {
         Move move = Move.at(ix);
         if (type.allows(move)) {
            NameValidator name = layout.getValue(move);
            dst.put(name.name, name);
         }
      }
      return dst;
   }

   public String getDisplayName() {
      // Before any body is read the layout is null and the base name is used.
      return layout == null ?
         super.getDisplayName() :
         layout.toText(Messages.getInstance());
   }

}
