/*
 * Holds one state's id and name under a parent country id, with setters that return this for
 * chaining, for example new StateData(1).setStateId(7).setStateName(name); stateId stays 0 and the
 * name null until set.
 */
package com.quavodor.modules.purchase.model.data;

public class StateData  {
    private int countryId;
    private int stateId;
    private String StateName;

    public StateData(int countryId) {
        this.countryId = countryId;
    }

    public int getStateId() {
        return stateId;
    }

    public StateData setStateId(int stateId) {
        this.stateId = stateId;
        return this;
    }

    public String getStateName() {
        return StateName;
    }

    public StateData setStateName(String stateName) {
        StateName = stateName;
        return this;
    }

    public int getCountryId() {
        return countryId;
    }

    public StateData setCountryId(int countryId) {
        this.countryId = countryId;
        return this;
    }
}
