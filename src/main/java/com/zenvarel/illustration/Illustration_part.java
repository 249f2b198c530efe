/*
 * Plain data holder for an illustration part: its id, name and image, plus linked models and
 * catalogues.
 */
package com.zenvarel.illustration;

import com.zenvarel.model.Model;

import java.util.ArrayList;

public class Illustration_part {


	public int id;
	public ArrayList<Model> model_id;
	public ArrayList<Catalogue> catalogue_id;
	public String image;
	public String name;

	public Illustration_part() {
	}


	/**
	 * Returns the name, printing "null" when the name is unset.
	 */
	@Override
	public String toString() {
		return ""+name;
	}
}
