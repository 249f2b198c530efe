/*
 * Illustration data with its image value and the brands, models and catalogues it is linked to.
 */
package com.zenvarel.illustration;

import com.zenvarel.brand.Brand;
import com.zenvarel.model.Model;

import java.util.ArrayList;

public class Illustration {
    public int id;
    public String name;
    public String image;
    public ArrayList<Brand> brand_id;
    public ArrayList<Model> model_id;
    public ArrayList<Catalogue> catalogue;

    @Override
    public String toString() {
        // Concatenating with an empty string gives the text "null" instead of throwing when name
        // is unset, so logging a list prints names safely.
        return ""+name;
    }
}
