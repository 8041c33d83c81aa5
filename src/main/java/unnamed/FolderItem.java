/*
 * Keeps a tree of Target nodes in step with packets arriving on a Connection. The header supplies
 * the root node. Incoming packets update the last node, the named nodes and the key list, and each
 * update is passed on with sendMessage. attachNode records a pending node and either sends a fresh
 * packet for it or replays the packet the node already stores through readPacket. findNode and
 * ensureKeyOn pick the node for a key and give the key to the first keyless child. Subclasses
 * supply readItem, wrapNode and readString.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class FolderItem extends Item {
    private Target rootNode;
    private Target lastNode;
    private Target pendingNode;
    /**
     * Maps key names to nodes; filled by attachNode and putNode and read by findNode.
     */
    private HashMap nodeByKey = new HashMap();
    private HashMap namedNodes;
    /**
     * Keys accepted from -84 packets, in arrival order; the same key arriving twice is listed
     * twice.
     */
    private final ArrayList keyList = new ArrayList();

    public FolderItem(Connection conn, int id, DataInputStream in) throws IOException {
        super(conn, NodeType.NONE, id, in);
        // namedNodes exists only for START moves; the -84 message, putNode, getNamedNode, removeKey
        // and findNode skip it when it is null.
        if(this.getMove() == Move.START) this.namedNodes = new HashMap();
    }

    public void readHeader(DataInputStream in) throws IOException {
        super.readHeader(in);
        this.rootNode = this.readItem(in, this.connection);
    }

    public void readPacket(short code, DataInputStream in) throws IOException {
        switch(code) {
            case -90:
                // Removes the children whose key is the very object returned by getLocalName
                // (reference comparison, not equals), then sends code 2.
                Iterator iterator = this.getChildren().iterator();

                while(iterator.hasNext()) {
                    NodeEntry entry = (NodeEntry)iterator.next();
                    if(entry.key == this.connection.getLocalName()) iterator.remove();
                }

                this.sendCode(2);
                break;
            case -84:
                NameValidator key = this.connection.readName(in);
                // Names already in nameLists[1] are ignored: nothing is stored, listed or announced
                // for them.
                if(!this.connection.nameLists[1].contains(key.name)) {
                    if(this.namedNodes != null) this.namedNodes.put(key.name, this.readItem(in, this.connection));
                    this.keyList.add(key);
                    this.sendMessage(75, key);
                }
                break;
            case -56:
                // An unknown id leaves file null, but the node is still read and message 70 still
                // goes out. A non-FileItem under that id throws ClassCastException.
                FileItem file = (FileItem)this.connection.itemsById.get(new Integer(in.readInt()));
                Target node = this.readItem(in, this.connection);
                this.sendMessage(70, node);
                if(file != null) file.sendTarget(node);
                break;
            case -39:
                this.lastNode = this.readItem(in, this.connection);
                // In level6 mode, a node equal to the pending one is attached with code 61 before
                // message 69 goes out; attachNode also sets pendingNode again.
                if(this.getViewMode() == ViewMode.level6 && this.lastNode.equals(this.pendingNode)) {
                    this.attachNode((short)61, this.lastNode);
                }

                this.sendMessage(69, this.lastNode);
                break;
            case -35:
                // The base readString returns null, so message 71 carries null unless a subclass
                // overrides it.
                this.sendMessage(71, this.readString(in));
                break;
            default:
                super.readPacket(code, in);
        }

    }

    public Target getRootNode() {
        return this.rootNode;
    }

    public boolean attachNode(short code, Target node) {
        this.pendingNode = node;
        // A keyed node is indexed only when exactly one non-local key is found; a keyless node is
        // accepted only with code 62, and any other code throws.
        if(node.isKeyed()) {
            NameValidator key = this.findSoleKey(node);
            if(key != null) this.nodeByKey.put(key.name, node);
        } else if(code != 62) {
            throw new IllegalArgumentException();
        }

        // Only final node types can reuse their stored packet 0. Otherwise a new packet is built,
        // kept on the node and sent, and the method returns true; a replay returns false.
        PacketWriter target = node.getType().isFinal()?node.getPacket(0):null;
        if(target == null) {
            PacketWriter packet = this.createPacket(code);
            node.setPacket(packet);
            this.connection.send(packet);
            return true;
        } else {
            // Replay the stored packet body, skipping its 8-byte header
            try {
                // The replay goes through case -35, so it ends as message 71 with readString's
                // result.
                this.readPacket((short)-35, new DataInputStream(new ByteArrayInputStream(target.getData(), 8, target.size() - 8)));
                return false;
            } catch (IOException e) {
                // Any IOException from the replay, such as an EOFException on a short buffer,
                // becomes an unchecked RuntimeException without a cause.
                throw new RuntimeException();
            }
        }
    }

    public void initRoot() {
        this.connection.send(this.createPacket((short)41));
    }

    public abstract Target readItem(DataInputStream in, ItemReader reader) throws IOException;

    public abstract Target wrapNode(Target node);

    public String readString(DataInputStream in) throws IOException {
        return null;
    }

    public Target getCurrentNode() {
        // Level7 gives the pending node, which can be null; other modes give the last node
        // received, or the root before any -39 packet.
        return this.getViewMode() == ViewMode.level7?this.pendingNode:(this.lastNode == null?this.rootNode:this.lastNode);
    }

    public Target getLastNode() {
        return this.lastNode;
    }

    public void putNode(String key, Target node) {
        if(this.namedNodes != null) this.namedNodes.put(key, node);

        this.nodeByKey.put(key, node);
    }

    public Target getNamedNode(String key) {
        return this.namedNodes == null?null:(Target)this.namedNodes.get(key);
    }

    public void removeKey(NameValidator key) {
        if(this.namedNodes != null) this.namedNodes.remove(key.name);

        this.keyList.remove(key);
        super.removeKey(key);
    }

    public List getKeyList() {
        return this.keyList;
    }

    public void sendKey(NameValidator key) {
        PacketWriter message = this.createPacket((short)64);
        message.writeUTF(key.getText());
        this.connection.send(message);
    }

    public Target resolveNode(Target node) {
        return this.findNode(this.findSoleKey(node));
    }

    public Target findNode(NameValidator key) {
        if(this.namedNodes != null && key != null) {
            // With named nodes and a key, the keyed index is used first, and the root is the
            // fallback. Otherwise the search starts from the pending node, or from the root.
            Target node = (Target)this.nodeByKey.get(key.name);
            return node == null?this.ensureKeyOn(this.rootNode, key):node;
        } else {
            return this.ensureKeyOn(this.pendingNode == null?this.rootNode:this.pendingNode, key);
        }
    }

    public Target ensureKeyOn(Target node, NameValidator key) {
        // The returned node is always the wrapped one. A child already holding this exact key
        // object ends the search; otherwise the key goes on the first keyless child, or nowhere if
        // no child is keyless.
        node = this.wrapNode(node);
        if(key == null) return node;
        Target firstChild = null;

        for(int i = 0; i < node.getChildren().size(); ++i) {
            Target child = node.getChild(i);
            NameValidator childKey = child.getKey();
            if(childKey == key) return node;
            if(firstChild == null && childKey == null) firstChild = child;
        }

        if(firstChild != null) firstChild.addKey(key);

        return node;
    }

    // Returns the only key on the node besides the local one, or null if there are several
    private NameValidator findSoleKey(Target node) {
        // Scans the children from last to first, skipping null keys and the local name (reference
        // comparison). Keys [local, A, null] give A; keys [A, B] give null.
        NameValidator key = null;
        NameValidator skipName = this.connection.getLocalName();

        for(int i = node.getChildren().size() - 1; i >= 0; --i) {
            NameValidator k = node.getChild(i).getKey();
            if(k != skipName && k != null) {
                if(key != null) return null;
                key = k;
            }
        }

        return key;
    }
}
