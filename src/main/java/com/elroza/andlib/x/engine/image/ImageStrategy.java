/*
 * Interface with no members; implementing it requires no methods.
 */
package com.elroza.andlib.x.engine.image;

public interface ImageStrategy {
}
