// Stand-in for XPopup's PopupAnimation (XPopup is not served by any registry).
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    /**
     * Only one constant; XPopup's enum defines many more animations.
     */
    ScrollAlphaFromTop
}
