/*
 * Empty serializable marker type; receivers can tell it apart only by its class.
 */
package com.peltavan.loan.base.lib.entity.event;

import java.io.Serializable;

public class CommunityRefreshEvent  implements Serializable {
}
