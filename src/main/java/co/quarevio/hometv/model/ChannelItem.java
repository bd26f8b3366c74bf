/*
 * A channel that also carries its programme entries in insertion order and an index of the first
 * entry that is visible.
 */
package co.quarevio.hometv.model;

import java.util.ArrayList;
import java.util.List;

public class ChannelItem extends Channel {
	public List<ProgrammeItem> programmes = new ArrayList<ProgrammeItem>();
    public int firstVisible = 0;

	public void addProgrammeItem(ProgrammeItem progItem) {
		programmes.add(progItem);
	}

}
