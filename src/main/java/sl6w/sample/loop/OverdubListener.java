/*
 * Receives a loop's new contents and the frame range that changed.
 */
package sl6w.sample.loop;

public interface OverdubListener
{
    void overdubbed(short[] newTableData, int startChangedFrame, int endChangedFrame);
}
