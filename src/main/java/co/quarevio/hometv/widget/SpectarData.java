/*
 * Holds the static package list. PackagesList prints each entry as "name (code)", joined by ", ",
 * and prints an empty string when the list is empty.
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.rest.xml.ProfileResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class SpectarData {

    public static class PackagesList extends ArrayList<ProfileResponse.SpectarPackage> {

        @Override
        public String toString() {

            if (isEmpty()) {

                return "";
            }

            // Example: packages named A with code a1 and B with code b2 print as "A (a1), B (b2)".
            StringBuilder buffer = new StringBuilder();

            Iterator<ProfileResponse.SpectarPackage> iterator = iterator();
            while (iterator.hasNext()) {

                ProfileResponse.SpectarPackage pack = iterator.next();

                buffer.append(pack.name).append(" (").append(pack.code).append(")");

                // The separator goes only between items, so the text never ends with a comma.
                if (iterator.hasNext()) {

                    buffer.append(", ");
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Shared static list; it stays null until assigned.
     */
    public static PackagesList packages;

}
