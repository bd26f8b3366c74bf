package co.quarevio.hometv.utilities;

import java.util.ArrayList;

/**
 * List without duplicates: add returns false and adds nothing when the element is present.
 */
public class UniqueList<E> extends ArrayList<E> {

    @Override
    public boolean add(E e) {
        if (contains(e)) {
            return false;
        }
        return super.add(e);
    }
}
