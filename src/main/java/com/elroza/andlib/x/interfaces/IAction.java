/*
 * Single callback contract with no arguments and no result.
 */
package com.elroza.andlib.x.interfaces;

public interface IAction {

    void run();
}
