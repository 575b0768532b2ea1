// Stand-in for the photo picker library: selection mode.
package com.library.photopicker;

public enum SelectMode { SINGLE, MULTI }
