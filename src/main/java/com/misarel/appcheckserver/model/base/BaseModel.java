/*
 * Serializable base type that carries only a fixed serialVersionUID for subclasses.
 */
package com.misarel.appcheckserver.model.base;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
