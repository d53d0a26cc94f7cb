package com.norvefen.tools.thermo;

/**
 * The header of an infrared thermometer. The library only tells the device kind from it
 * (CommandDetectDevice reports one user with at most 10 records); it carries no values.
 */
public class IrHeader {

    public IrHeader() {
    }
}
