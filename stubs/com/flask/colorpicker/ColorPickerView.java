// Stand-in for a colour picker library that no registry serves: the wheel type its builder is
// given.
package com.flask.colorpicker;

public final class ColorPickerView {
    public enum WHEEL_TYPE { FLOWER }
}
