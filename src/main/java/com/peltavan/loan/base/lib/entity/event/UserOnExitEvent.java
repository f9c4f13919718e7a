/*
 * Field-free serializable marker type, identified solely by its class when received.
 */
package com.peltavan.loan.base.lib.entity.event;

import java.io.Serializable;

public class UserOnExitEvent implements Serializable {


    private static final long serialVersionUID = -8319958140224286494L;
}
