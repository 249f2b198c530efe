/*
 * Same shape as ModelResponse; getModel reads only its model list.
 */
package com.zenvarel.model;

import java.util.ArrayList;

public class ModelResponseVehicle {
    public ArrayList<Model> model;
    public ArrayList<String> year;
    public int last_id = 0;
}
