package com.drasara.mybox.sb_objects;

/**
 * An image of the grid (the type of Utility's grid list).
 */
public class GridImages {
}
