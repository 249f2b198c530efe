/*
 * Wraps the spare parts of one response in a single list field.
 */
package com.zenvarel.illustration;

import java.util.ArrayList;

public class SparePartResponse  {

    public ArrayList<Spareparts> parts;
}
