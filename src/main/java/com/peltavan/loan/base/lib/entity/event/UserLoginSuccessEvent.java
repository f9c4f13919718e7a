/*
 * Empty serializable marker; only its type carries meaning, with a fixed serialVersionUID.
 */
package com.peltavan.loan.base.lib.entity.event;

import java.io.Serializable;

public class UserLoginSuccessEvent implements Serializable {
    private static final long serialVersionUID = 2963306817607494587L;
}
