/*
 * Empty callbacks for task start, end and percent progress.
 */
package co.quarevio.hometv.epg;

public class AsyncTaskObserver {
    public void onPreExecute() {}
    public void onPostExecute() {}
    public void onProgressUpdate(float percentDone) {}
}
