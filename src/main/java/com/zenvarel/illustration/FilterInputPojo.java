/*
 * Filter criteria for the illustration list, all null until set; a non-empty partNo takes
 * precedence over illustration and model.
 */
package com.zenvarel.illustration;

import com.zenvarel.brand.Brand;
import com.zenvarel.model.Model;

public class FilterInputPojo {
    public Brand brand=null;
    public Model model=null;
    public Illustration illustration=null;
    public String partNo=null;
}
