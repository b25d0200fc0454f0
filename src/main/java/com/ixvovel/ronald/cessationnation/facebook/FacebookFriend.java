package com.ixvovel.ronald.cessationnation.facebook;

/**
 * A Facebook user the quit is tracked for; the id "me" stands for the user themself.
 */
public class FacebookFriend implements Comparable<FacebookFriend> {
    private String name = "";
    private String id = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes "", so compareTo never sees a null name.
        this.name = name == null ? "" : name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    @Override
    public int compareTo(FacebookFriend another) {
        // String order compares character codes, so "Zed" sorts before "amy".
        return name.compareTo(another.name);
    }
}
