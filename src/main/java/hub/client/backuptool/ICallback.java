/*
 * Single hook that a Downloader calls once its run finishes.
 */
package hub.client.backuptool;

public interface ICallback {

	public void done();
}
