package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A game set-up as a proposal (GroupItem) carries it: its type, whether it is private, and its
 * seats, each a node of its own that may hold a user (its key). Stream: u8 type ; u8 flags (bit 0
 * private) ; s16 n ; n seats (bool taken ; [user]).
 */
public class BaseNode extends Target {
	private NodeType type;
	private int flags;
	private NameValidator key;
	private final ArrayList children = new ArrayList();
	private PacketWriter packet;

	public BaseNode(NodeType type) {
		this.type = type;
	}

	/** A copy, seats included, to be edited without changing the original. */
	public BaseNode(BaseNode copy) {
		type = copy.type;
		flags = copy.flags;
		key = copy.key;
		for (Iterator i = copy.children.iterator(); i.hasNext();)
			children.add(new BaseNode((BaseNode) i.next()));
	}

	public BaseNode(DataInputStream in, ItemReader reader) throws IOException {
		type = NodeType.read(in);
		flags = in.readUnsignedByte();
		for (int n = in.readShort(); n > 0; n--) {
			BaseNode seat = new BaseNode(type);
			if (in.readBoolean())
				seat.key = reader.readName(in);
			children.add(seat);
		}
	}

	public NodeType getType() {
		return type;
	}

	public boolean isPrivate() {
		return (flags & 1) != 0;
	}

	public Stats getStats() {
		return new Stats();
	}

	public boolean isKeyed() {
		for (int i = 0; i < children.size(); i++)
			if (getChild(i).getKey() != null)
				return true;
		return false;
	}

	public List getChildren() {
		return children;
	}

	public Target getChild(int index) {
		return (Target) children.get(index);
	}

	public NameValidator getKey() {
		return key;
	}

	public void addKey(NameValidator key) {
		this.key = key;
	}

	public PacketWriter getPacket(int index) {
		return index == 0 ? packet : null;
	}

	public void setPacket(PacketWriter out) {
		out.write(type.index);
		out.write(flags);
		out.writeShort(children.size());
		for (int i = 0; i < children.size(); i++) {
			NameValidator user = getChild(i).getKey();
			out.writeBoolean(user != null);
			if (user != null)
				out.writeUTF(user.getText());
		}
		packet = out;
	}

	/** What the lists tell of the set-up: the seats taken and who took them. */
	public class Stats {
		public int getCount() {
			int count = 0;
			for (int i = 0; i < children.size(); i++)
				if (getChild(i).getKey() != null)
					count++;
			return count;
		}

		public String getSummary() {
			StringBuffer names = new StringBuffer();
			for (int i = 0; i < children.size(); i++) {
				NameValidator user = getChild(i).getKey();
				if (user != null)
					names.append(names.length() == 0 ? "" : ", ").append(user.toText(Messages.getInstance()));
			}
			return names.toString();
		}
	}
}
