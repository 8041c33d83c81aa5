/*
 * Tracks objects that the connection reports, and is joined only while it has listeners. The first
 * addListener publishes and joins, creating the map; removing the last listener leaves. Message
 * -19 updates object states and fires 83 for new entries; -86 removes an entry and fires 84.
 * Public join and leave are disabled, so membership follows listeners and reset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ObservedObjects extends Openable
{
	private boolean published = false;
	public final int id;
	private IntHashMap map;
	
	public ObservedObjects(Connection client, int serial, int id)
	{
		super(client, serial);
		this.id = id;
		// Registers itself in the connection's registry under its serial.
		client.registry.put(new Integer(serial), this);
	}
	
	public void handleMessage(short cmd, DataInputStream in) throws IOException
	{
		switch (cmd)
		{
			case -19: // Objects added or updated
			{
				// An update that arrives while not joined is dropped with a leave if unpublished;
				// if published, the object marks itself joined.
				if (!isJoined())
				{
					if (!published)
					{
						super.leave();
						return;
					}
					
					setJoined(null);
				}
				
				PacketWriter out = null;
				// Each record is an int key, two shorts and a byte, read until the stream is
				// empty. Records for objects that aren't EventAction are still consumed.
				while (in.available() > 0)
				{
					Object obj = conn.registry.get(new Integer(in.readInt()));
					short users = in.readShort();
					short games = in.readShort();
					byte state = in.readByte();
					if (obj instanceof EventAction)
					{
						EventAction room = (EventAction) obj;
						// Ids of rooms that don't accept the new state are gathered into one
						// type-6 packet, sent once after the loop.
						if (!room.acceptsState(state))
						{
							if (out == null)
								out = new PacketWriter((short) 6);
							out.writeInt(room.id);
						}
						
						room.setState(users, games, state);
						
						// Fires 83 only when the id was not in the map before; updates to known
						// ids stay silent.
						if (map.putInt(room.id, room) == null)
							fire(83, room);
					}
				}
				if (out != null)
					conn.send(out);
				break;
			}
			case -86: // Object removed
			{
				Object obj = conn.registry.get(new Integer(in.readInt()));
				if (obj instanceof EventAction)
				{
					EventAction room = (EventAction) obj;
					if (map != null && map.removeInt(room.id) != null)
						fire(84, room);
				}
				break;
			}
			default:
				super.handleMessage(cmd, in);
				return;
		}
	}
	
	/**
	 * Drops the map, then rejoins with a fresh one if listeners still want updates.
	 */
	public void reset()
	{
		super.reset();
		map = null;
		if (published)
		{
			super.join();
			map = new IntHashMap();
		}
	}
	
	public void addListener(GameListener l)
	{
		// Checked before adding, so only the first listener triggers the join.
		if (!hasListeners())
		{
			published = true;
			if (!isJoined())
			{
				super.join();
				map = new IntHashMap();
			}
		}
		super.addListener(l);
		// A new listener hears 83 for every known object.
		for (Object v : map.values())
			l.onEvent(createEvent(83, v));
	}

	public void removeListener(GameListener l)
	{
		super.removeListener(l);
		if (!hasListeners())
		{
			published = false;
			if (isJoined())
				super.leave();
		}
	}
	
	public IntHashMap getObjects()
	{
		// Callers get an empty map rather than null when nothing is tracked.
		return map == null ? new IntHashMap () : map;
	}
	
	public void join() { throw new UnsupportedOperationException(); }
	public void leave() { throw new UnsupportedOperationException(); }
}
