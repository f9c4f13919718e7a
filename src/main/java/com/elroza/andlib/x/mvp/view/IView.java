package com.elroza.andlib.x.mvp.view;

/**
 * MVP中的view接口,用于继承已封装的view接口
 *
 */

public interface IView {

}
