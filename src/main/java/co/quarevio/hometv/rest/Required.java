package co.quarevio.hometv.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a request parameter the server needs (documentation only).
 */
@Target(ElementType.PARAMETER)
public @interface Required {
}
