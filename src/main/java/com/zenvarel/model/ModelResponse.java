/*
 * One api page of models, years and the next paging cursor.
 */
package com.zenvarel.model;

import java.util.ArrayList;

public class ModelResponse {
    public ArrayList<Model> model;
    public ArrayList<String> year;
    public int last_id = 0;
}
