/*
 * Abstract base for Dalvik channels that makes every subclass define its own equals and hashCode.
 */
package rifl.spec.dalvik;

import rifl.spec.Channel;

public abstract class DalvikChannel implements Channel {

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();

}
