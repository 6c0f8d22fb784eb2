/*
 * Carries two lists of FieldValueModel entries, level1 and level2, behind plain accessors. The
 * getters return the stored lists themselves, and both lists stay null until set.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class PermissionsAllModel
{

    private ArrayList<FieldValueModel> level1;
    private ArrayList<FieldValueModel> level2;


    public ArrayList<FieldValueModel> getLevel1()
    {
        return this.level1;
    }

    public void setLevel1(ArrayList<FieldValueModel> level1)
    {
        this.level1 = level1;
    }

    public ArrayList<FieldValueModel> getLevel2()
    {
        return this.level2;
    }

    public void setLevel2(ArrayList<FieldValueModel> level2)
    {
        this.level2 = level2;
    }


}
