/*
 * Result of a part-number search: the matching illustration parts, starting as an empty list.
 */
package com.zenvarel.illustration;

import java.util.ArrayList;

public class GetIllustrationPartNoResponse {
    public ArrayList<Illustration_part> illustrations = new ArrayList<>();
}
