// Stand-in for the photo picker library: selection mode (the later name).
package com.library.photopicker;

public enum SelectModel { SINGLE, MULTI }
