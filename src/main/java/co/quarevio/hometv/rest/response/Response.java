package co.quarevio.hometv.rest.response;

import java.util.List;

/**
 * A parsed XML answer holding a list; null when the list element was absent.
 */
public interface Response<T> {
    List<T> getData();
}
