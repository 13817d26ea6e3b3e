// Replacement for the Ada framework's Entity: a stored object with its row id (null until saved).
package com.mobandme.ada;

public abstract class Entity {
    Long ID;

    public Long getID() {
        return ID;
    }
}
