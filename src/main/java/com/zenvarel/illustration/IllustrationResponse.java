/*
 * Carries a list of illustrations together with a last_id that defaults to 0.
 */
package com.zenvarel.illustration;

import java.util.ArrayList;

public class IllustrationResponse {

    public ArrayList<Illustration> illustration_data;
    public int last_id=0;
}
