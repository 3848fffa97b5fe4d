package com.drasatro.javafx.view;

import javafx.scene.control.CheckBox;

/**
 * 复选框
 */
public class MixunCheckBox extends CheckBox {
}
