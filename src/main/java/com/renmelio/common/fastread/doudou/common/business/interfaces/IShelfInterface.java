/*
 * Lets a caller switch an implementer's edit state on or off, passing an isRecommend flag along.
 */
package com.renmelio.common.fastread.doudou.common.business.interfaces;

public interface IShelfInterface {

    void setEditable(boolean shouldEdit, boolean isRecommend);
}
