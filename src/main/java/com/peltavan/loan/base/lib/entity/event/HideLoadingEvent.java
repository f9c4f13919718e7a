/*
 * Data-free serializable marker whose fixed serialVersionUID keeps its serialized form stable.
 */
package com.peltavan.loan.base.lib.entity.event;

import java.io.Serializable;

public class HideLoadingEvent implements Serializable {
    private static final long serialVersionUID = -7287978493206423771L;
}
