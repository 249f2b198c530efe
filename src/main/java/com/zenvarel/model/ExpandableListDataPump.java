package com.zenvarel.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataPump {
    /**
     * Builds a new map on every call. HashMap keeps no insertion order, so the group order is not
     * the order of the put calls. Each child list keeps the order its items were added in.
     */
    public static HashMap<String, List<String>> getData(){
        HashMap<String, List<String>> expandableListDetail=new HashMap<>();


        List<String> cardbrand=new ArrayList<String>();
        cardbrand.add("Brake Cable");
        cardbrand.add("Clutch Cable");
        cardbrand.add("Throttle Cable");
        cardbrand.add("Speedometer Cable");
        cardbrand.add("Choke Cable");


        List<String> onlineshop=new ArrayList<String>();
        onlineshop.add("Brake Shoes");
        onlineshop.add("Brake Pads");
        onlineshop.add("Brake Lever");
        onlineshop.add("Padle Brake");
        onlineshop.add("Other");

        List<String> ourdistributor=new ArrayList<String>();
        ourdistributor.add("Plastic Cover");
        ourdistributor.add(" Headlight");
        ourdistributor.add("Taillight");
        ourdistributor.add("Winker Light");
        ourdistributor.add("Mirror");
        ourdistributor.add("Child seat");
        ourdistributor.add("Mirror");
        ourdistributor.add("Side & Center Stand");
        ourdistributor.add("Footpegs");
        ourdistributor.add("Lever Gear Change");
        ourdistributor.add("Lever Kick Starter");

        // Each key is a group title and its list holds that group's children.
        expandableListDetail.put("Cable Parts", cardbrand);
        expandableListDetail.put("Brake Parts",onlineshop);
        expandableListDetail.put("Body Parts",ourdistributor);
        return expandableListDetail;
    }
}
