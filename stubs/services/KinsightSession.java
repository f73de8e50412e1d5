/*
 * Stand-in for the analytics service's session, which is not rebuilt here: it keeps every event
 * the app adds, in order, with its values.
 */
package services;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KinsightSession
{
	/** One event the app added. */
	public static final class Event
	{
		public final String name;
		public final Map<String, Object> values;

		Event(String name, Map<String, Object> values)
		{
			this.name = name;
			this.values = values;
		}
	}

	private final List<Event> m_Events = new ArrayList<Event>();

	public KinsightSession(Context context)
	{
	}

	public synchronized void addEvent(String name, Map<String, Object> values)
	{
		m_Events.add(new Event(name, new HashMap<String, Object>(values)));
	}

	public synchronized List<Event> getEvents()
	{
		return new ArrayList<Event>(m_Events);
	}
}
