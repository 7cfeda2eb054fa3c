// Stand-in for JBox2D 2.0's API over dyn4j 3.4.0: only the members this game calls (see README).
package org.jbox2d.dynamics;

import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.contacts.ContactResult;

public interface ContactListener {
	void add(ContactPoint point);

	void persist(ContactPoint point);

	void remove(ContactPoint point);

	void result(ContactResult point);
}
