/*
 * Stand-in for the photo-template model of the vendor's collage library, which can't be had here: the app
 * only takes the number style a custom password screen starts with from it.
 */
package com.instamag.model;

public class TemplateInfo {
    public int styleId;
}
