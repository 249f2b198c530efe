/*
 * Builds a fixed map from three part-group headings to lists of item names, as data for an
 * expandable list. Each call creates a new HashMap and new lists, so a caller may change the
 * result without affecting later calls. A HashMap keeps no insertion order, so the three headings
 * can be iterated in any order. Lookups must use the exact heading strings passed to put.
 */
package com.zenvarel.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataPump {
    public static HashMap<String, List<String>> getData(){
        HashMap<String, List<String>> expandableListDetail=new HashMap<>();


        List<String> cableParts=new ArrayList<String>();
        cableParts.add("Brake Cable");
        cableParts.add("Clutch Cable");
        cableParts.add("Throttle Cable");
        cableParts.add("Speedometer Cable");
        cableParts.add("Choke Cable");


        List<String> brakeParts=new ArrayList<String>();
        brakeParts.add("Brake Shoes");
        brakeParts.add("Brake Pads");
        brakeParts.add("Brake Lever");
        brakeParts.add("Padle Brake");
        brakeParts.add("Other");

        List<String> bodyParts=new ArrayList<String>();
        bodyParts.add("Plastic Cover");
        bodyParts.add(" Headlight");
        bodyParts.add("Taillight");
        bodyParts.add("Winker Light");
        bodyParts.add("Mirror");
        bodyParts.add("Child seat");
        bodyParts.add("Mirror");
        bodyParts.add("Side & Center Stand");
        bodyParts.add("Footpegs");
        bodyParts.add("Lever Gear Change");
        bodyParts.add("Lever Kick Starter");

        expandableListDetail.put("Cable Parts", cableParts);
        expandableListDetail.put("Brake Parts",brakeParts);
        expandableListDetail.put("Body Parts",bodyParts);
        return expandableListDetail;
    }
}
