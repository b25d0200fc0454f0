/*
 * A plain bean for one achievement. DatabaseHelper.getAchievement builds it and setAchievement
 * writes it back, as the tests use them.
 */
package com.ixvovel.ronald.cessationnation.games;

/**
 * One row of the achievements table; id is the app's own achievement number (cn_id).
 */
public class CessationNationAchievement {
    /**
     * Looked up by this number, e.g. getAchievement(1001).
     */
    private int id;
    private String name;
    private String description;
    /**
     * When set, the achievements screen shows the row's summary; unachieved rows get no
     * description.
     */
    private boolean achieved;
    private int type;
    private int condition;
    /**
     * Becomes true once the achievement is posted to Facebook, as FacebookTest checks.
     */
    private boolean shared;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
