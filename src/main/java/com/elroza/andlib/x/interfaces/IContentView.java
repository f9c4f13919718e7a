/*
 * Contract for an object that can hand out its Android Context.
 */
package com.elroza.andlib.x.interfaces;

import android.content.Context;

public interface IContentView {

    Context context();
}
