/*
 * Plain data record pairing a catalogue's numeric id with its name.
 */
package com.zenvarel.illustration;

public class Catalogue {
    public int id;
    public String name;
}
