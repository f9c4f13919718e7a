/*
 * Contract for turning the image at a path into a compressed output file, driven by a
 * BuilderOption.
 */
package com.elroza.andlib.x.compressor.strategy;

import android.content.Context;

import com.elroza.andlib.x.compressor.BuilderOption;

import java.io.File;
import java.io.IOException;

public interface CompressStrategy {
    File compress(Context context, String path, BuilderOption option) throws IOException;
}
