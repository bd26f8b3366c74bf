/*
 * Holds a shared programme row and programme in static fields that any class can read or replace.
 */
package co.quarevio.hometv.adapter;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.ProgrammeRow;

public class StaticsHelper {
    
    public static ProgrammeRow usedView = null;
    public static ProgrammeItem activeProgramme = null;
    
}
