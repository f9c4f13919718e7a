/*
 * Callback that takes a Resp of any result type and returns a Resp of the same type.
 */
package com.elroza.andlib.x.api;

import com.elroza.andlib.x.entity.Resp;

public interface RespInterceptor {
    /**
     * 用于拦截正常的Resp返回
     */
    <T> Resp<T> intercept(Resp<T> resp);
}
