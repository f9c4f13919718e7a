/*
 * Generic interface with type parameter T and no members.
 */
package com.elroza.andlib.x.engine.image;

public interface IImageLoaderOption<T> {
}
