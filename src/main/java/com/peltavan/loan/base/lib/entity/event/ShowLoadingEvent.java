/*
 * Serializable marker with no fields; its type alone carries the signal.
 */
package com.peltavan.loan.base.lib.entity.event;

import java.io.Serializable;

public class ShowLoadingEvent implements Serializable {
    private static final long serialVersionUID = 5019182341833533132L;
}
