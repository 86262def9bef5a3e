/*
 * Constants for a line kind and seven numbered shape kinds.
 */
package me.alnerix.imaging.model;

public enum ShapeType {
    LINE, SHAPE1, SHAPE2, SHAPE3, SHAPE4, SHAPE5, SHAPE6, SHAPE7
}
