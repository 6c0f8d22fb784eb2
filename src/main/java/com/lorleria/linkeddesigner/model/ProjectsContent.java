/*
 * One page of projects, where last tells whether this page is the final one.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * One page of projects.
 */
public class ProjectsContent {
    private ArrayList<NewProjectModel> content;
    private boolean last;

    public ArrayList<NewProjectModel> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
