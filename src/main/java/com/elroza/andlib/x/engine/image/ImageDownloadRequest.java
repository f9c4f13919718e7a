/*
 * Class without members; it holds no state and defines no behaviour.
 */
package com.elroza.andlib.x.engine.image;

public class ImageDownloadRequest {
}
