/*
 * Callback that AppList calls when its list, errors or icons change.
 */
package cassandra.client.model;

public interface AppListObserver {
	/**
	 * Also called from AppList's background loader threads, not only the caller's thread.
	 */
	public void update();
}
